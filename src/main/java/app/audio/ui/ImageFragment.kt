package app.audio.ui

import com.bumptech.glide.Glide
import screens.common.base.dialog.content.ContentDialogFragment
import app.databinding.ui.list.binding.AbstractImageBinding

class ImageFragment : ContentDialogFragment<AbstractImageBinding>() {

    companion object {
        fun newInstance(): ImageFragment {
            return ImageFragment()
        }
    }

    override fun provideLayoutId(): Int {
        return 2131427401
    }

    override fun onContentReady() {
        super.onContentReady()

        views?.imageRight?.setImageResource(2131558467)

        // Loading is skipped when the fragment has no attached context or the binding has no
        // imageView.
        attachedContext?.let {
            binding?.imageView?.let { imageView ->
                Glide.with(it).load(2131165340)
                    .into(imageView)
            }
        }
    }

}
