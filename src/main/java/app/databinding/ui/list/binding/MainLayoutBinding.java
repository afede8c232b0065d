/*
 * Abstract binding base for a layout with left and right images, a title text view, a relative
 * layout and a frame layout. A concrete binding passes these views in already looked up, and the
 * constructor stores the two images and the two layouts in final fields.
 */
package app.databinding.ui.list.binding;

public abstract class MainLayoutBinding extends androidx.databinding.ViewDataBinding  {
  public MainLayoutBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
    , android.widget.ImageView imageLeft, android.widget.ImageView imageRight
    , android.widget.TextView title, android.widget.RelativeLayout relativeLayout
    , android.widget.FrameLayout frameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.relativeLayout = relativeLayout;
  }
  public final android.widget.FrameLayout frameLayout;
  public final android.widget.ImageView imageLeft;
  public final android.widget.ImageView imageRight;
  public final android.widget.RelativeLayout relativeLayout;
}
