/*
 * Abstract binding base for layouts with title and subtitle text views. Subclasses pass both views
 * to the constructor, which keeps title as a final field.
 */
package app.databinding.ui.list.binding;

public abstract class TitleBinding extends androidx.databinding.ViewDataBinding  {
  public TitleBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
    , android.widget.TextView subTitle, android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }
  public final android.widget.TextView title;
}
