package app.audio.ui

import app.core.ui.common.base.ScaffoldFragment
import app.databinding.ui.list.binding.AbstractImageBinding
import app.image.loader.impl.ImageLoader

class ImageFragment : ScaffoldFragment<AbstractImageBinding>() {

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

        mainLayoutBinding()?.imageRight?.setImageResource(2131558467)

        // Loading is skipped when the fragment has no attached context or the binding has no
        // imageView.
        getAttachedContext()?.let {
            imageBinding()?.imageView?.let { imageView ->
                ImageLoader.load(it)
                    .options().placeholder(2131165340)
                    .into(imageView)
            }
        }
    }

}
