/*
 * A dialog fragment that shows five fixed audio tool labels in a two-column grid and reports the
 * position of the tapped item to a registered listener. The grid is built in onContentReady.
 * setItemListener works whether it is called before or after that, because the click handler reads
 * the field at tap time.
 */
package app.audio.ui

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.ui.list.binding.RecyclerBinding
import screens.common.base.dialog.content.ContentDialogFragment
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.adapter.BaseAdapterDataBinding

class ToolListFragment : ContentDialogFragment<RecyclerBinding>() {

    private var adapter: BaseAdapterDataBinding<String, ViewDataBinding>? = null
    private var itemListener: ItemListener? = null

    interface ItemListener {
        fun onItemSelected(position: Int)
    }

    fun setItemListener(listener: ItemListener) {
        itemListener = listener
    }

    override fun provideLayoutId() = R.layout.dialog_grid_view

    override fun onContentReady() {
        super.onContentReady()
        adapter = BaseAdapterDataBinding(R.layout.item_function_choice, 1)
        binding?.recyclerView?.adapter = adapter
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 2)
        // The order of these entries sets the positions 0 through 4 that onItemSelected receives,
        // so reordering them changes what every caller's position handling means.
        adapter?.setList(mutableListOf<String>().apply {
            add("音频剪裁")
            add("音频拼接")
            add("音频调节")
            add("音频提取")
            add("音频混音")
        })
        // If no listener has been set, taps are ignored.
        adapter?.setOnItemClickListener { _, _, position ->
            itemListener?.onItemSelected(position)
        }
    }

    companion object {
        fun newInstance() = ToolListFragment()
    }
}
