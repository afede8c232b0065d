/*
 * Binds a single-text row. setText stores a string in the base class's text field and sets bit
 * 0x1, and executeBindings copies that string into the text view. With a null id map, mapBindings
 * fills a two-slot array: slot 0 is the root ConstraintLayout and slot 1 is the text view. Flags
 * are read and cleared under the object's lock, which the setter and invalidateAll also take.
 */
package app.databinding.ui.list.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class TextItemBinding extends TextItemBindingBase {
    
    public static final SparseIntArray sViewsWithIds = null;
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // bit 0x1: text changed, bit 0x2: rebind everything
    public long mDirtyFlags = -1L;
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public TextItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public TextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Both tags are cleared after mapping, then setRootTag tags the root with this binding and
        // invalidateAll schedules the first pass.
        this.textView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means a setText that lands after this read sets a fresh bit
            // and triggers another pass.
            mDirtyFlags = 0;
        }
        java.lang.String text = this.text;
        // Mask 0x3 rebinds the text when it changed (0x1) or after invalidateAll (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.textView, text);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * The field is written before the flag is set, so the pass that sees bit 0x1 reads the new
     * string.
     */
    public void setText(String text) {
        this.text = text;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Id 1 is the text variable, and a value that is not a String fails the cast; any
            // other id returns false.
            if (1 == variableId) {
                setText((java.lang.String) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
