/*
 * Binds a media list row. setMedia stores a MediaModel and sets bit 0x1, and executeBindings then
 * reads the model's name, path, duration and size text to fill the name view and a combined info
 * line. mapBindings resolves a five-slot array: slots 3 and 4 come from the id map, and slots 0 to
 * 2 are the root and the two text views. The two ImageViews go to the base constructor and are not
 * bound here. Flags are read and cleared under the object's lock, which the setter and
 * invalidateAll also take.
 */
package app.databinding.ui.list.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.core.ui.common.util.FileUtils;
import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;

public class MediaItemBinding extends MediaItemBindingBase {
    
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 3 and 4 become the base constructor's second and first ImageView arguments.
        sViewsWithIds.put(R.id.ivDel, 3);
        sViewsWithIds.put(R.id.imageMusic, 4);
    }
    // bit 0x1: media changed, bit 0x2: rebind everything
    public long mDirtyFlags = -1L;
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public MediaItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    /**
     * The model is stored before bit 0x1 is set, so the pass that sees the bit reads the new
     * model. Property id 1 matches the id that setVariable accepts.
     */
    public void setMedia(MediaModel media) {
        this.media = media;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public MediaItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.infoView.setTag(null);
        this.nameView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Reading and clearing the flags under the lock means a setMedia that arrives mid-pass
        // sets a fresh bit and schedules another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MediaModel media = this.media;
        java.lang.String mediaDurationTransform = null;
        java.lang.String mediaName = null;
        java.lang.String mediaPath = null;
        java.lang.String mediaSizeTransform = null;
        java.lang.String fileTypeTransformMediaPath = null;

        // Example: duration '3:20', path 'a.mp3' and size '2MB' produce the length label with
        // '3:20', then the type label with FileUtils.getFileExtension of 'a.mp3', then the size
        // label with '2MB', joined in that order.
        if ((dirtyFlags & 0x3L) != 0) {

                // For a null model the four values stay null, and string concatenation writes
                // 'null' into each part of the info line.
                if (media != null) {
                    // read media.durationTransform
                    mediaDurationTransform = media.getDurationTransform();
                    // read media.name
                    mediaName = media.getName();
                    // read media.path
                    mediaPath = media.getPath();
                    // read media.sizeTransform
                    mediaSizeTransform = media.getSizeTransform();
                }

                // read (("长度:") + (media.durationTransform))
                mediaDurationTransform = ("长度:") + (mediaDurationTransform);

                // read FileUtils.getFileType(media.path)
                fileTypeTransformMediaPath = FileUtils.getFileExtension(mediaPath);

                // read ((("长度:") + (media.durationTransform)) + ("  类型:")) + (FileUtils.getFileType(media.path))
                mediaDurationTransform = ((((mediaDurationTransform)  + ("  类型:"))) + (fileTypeTransformMediaPath));

                // append ("  大小:") + (media.sizeTransform)
                mediaDurationTransform = ((((mediaDurationTransform)  + ("  大小:"))) + (mediaSizeTransform));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.infoView, mediaDurationTransform);
            TextViewBindingAdapter.setText(this.nameView, mediaName);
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
            // Replaces any pending bits with 0x2 alone; the 0x3 mask still rebuilds both texts.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Id 1 is the media model; any other id returns false.
            if (1 == variableId) {
                setMedia((MediaModel) variable);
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
