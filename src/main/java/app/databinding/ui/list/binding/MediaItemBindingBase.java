/*
 * Abstract base for media rows. It keeps the two text views and a public media field that the
 * subclass setter writes and executeBindings reads. The two ImageView parameters are accepted but
 * not stored.
 */
package app.databinding.ui.list.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.doris.media.picker.model.MediaModel;

public abstract class MediaItemBindingBase extends ViewDataBinding {

    public final TextView infoView;
    public final TextView nameView;
    public MediaModel media;

    public MediaItemBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView coverView
        , ImageView arrowView
        , TextView infoView
        , TextView nameView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.infoView = infoView;
        this.nameView = nameView;
    }

}
