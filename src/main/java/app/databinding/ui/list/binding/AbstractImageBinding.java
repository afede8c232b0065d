/*
 * Abstract data-binding base that keeps one ImageView passed in by a subclass constructor and
 * hands the other arguments to ViewDataBinding.
 */
package app.databinding.ui.list.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractImageBinding extends ViewDataBinding {

    public final ImageView imageView;

    public AbstractImageBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }
}
