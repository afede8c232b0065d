/*
 * Dialog fragment that shows a waiting layout and sets the right-hand image to a white icon. Once
 * content is ready, it loads a waiting drawable into the binding's image view with Glide.
 */
package app.audio.ui

import com.bumptech.glide.Glide
import com.jaldedex.ringtone.maker.R
import screens.common.base.dialog.content.ContentDialogFragment
import app.databinding.ui.list.binding.AbstractImageBinding

class ImageFragment : ContentDialogFragment<AbstractImageBinding>() {

    companion object {
        fun newInstance(): ImageFragment {
            return ImageFragment()
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.dialog_waiting
    }

    override fun onContentReady() {
        super.onContentReady()

        views?.imageRight?.setImageResource(R.mipmap.icon_x_white)

        // Skips the load when either the context or the image view is null.
        attachedContext?.let {
            binding?.imageView?.let { imageView ->
                Glide.with(it).load(R.drawable.img_waiting)
                    .into(imageView)
            }
        }
    }

}
