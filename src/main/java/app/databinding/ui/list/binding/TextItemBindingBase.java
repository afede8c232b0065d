/*
 * Abstract base for text rows. It holds the text view and the public text field that
 * TextItemBinding's setter writes and executeBindings reads.
 */
package app.databinding.ui.list.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextItemBindingBase extends ViewDataBinding {

    public final TextView textView;
    public String text;

    public TextItemBindingBase(Object bindingComponent, View root, int localFieldCount, TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }

}
