/*
 * Concrete TitleBinding for a ConstraintLayout root with two text views. mapBindings puts the root
 * in slot 0, the title view in slot 1 and the subTitle view in slot 2. The title variable is
 * accepted and ignored, and executeBindings only resets the dirty flags.
 */
package app.databinding.ui.list.binding;

import androidx.databinding.ViewDataBinding;

public class SubTitleBinding extends TitleBinding {

  public static final ViewDataBinding.IncludedLayouts includes;
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    includes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(com.jaldedex.ringtone.maker.R.id.title, 1);
    sViewsWithIds.put(com.jaldedex.ringtone.maker.R.id.subTitle, 2);
  }
  public final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public SubTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
    // The 3 slots cover the root and the two ids registered in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
  }
  public SubTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
    // Slot order differs from argument order: bindings[2] (subTitle) goes first and bindings[1]
    // (title) second, matching TitleBinding's parameter list.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // The flags are read under the same lock that invalidateAll and executeBindings hold when they
    // write them, so a rebind on another thread is seen consistently.
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setTitle((java.lang.String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setTitle(java.lang.String Title) {
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
