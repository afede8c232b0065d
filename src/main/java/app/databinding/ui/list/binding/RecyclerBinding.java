/*
 * Abstract binding base that keeps the RecyclerView found in its layout as a final field; a
 * concrete subclass's constructor hands the view over.
 */
package app.databinding.ui.list.binding;

public abstract class RecyclerBinding extends androidx.databinding.ViewDataBinding  {
  public RecyclerBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
    , androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
  public final androidx.recyclerview.widget.RecyclerView recyclerView;
}
