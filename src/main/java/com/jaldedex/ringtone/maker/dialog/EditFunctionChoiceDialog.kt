/*
 * A two-column grid dialog that lists five editing functions. Tapping a tile passes its zero-based
 * position to the OnFunctionSelectedListener, and the dialog itself neither closes nor acts on the
 * choice. The listener is read only at click time, so a caller may attach it after showing the
 * dialog, as HomeFragment does.
 */
package com.jaldedex.ringtone.maker.dialog

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.adapter.BaseAdapterDataBinding
import com.jaldedex.ringtone.maker.base.BaseCommonCloseDialog
import com.jaldedex.ringtone.maker.databinding.DialogGridViewBinding

class EditFunctionChoiceDialog : BaseCommonCloseDialog<DialogGridViewBinding>() {

    private var adapter: BaseAdapterDataBinding<String,ViewDataBinding>? = null

    /**
     * Read on each click rather than captured in initViews; while it is null, taps are ignored.
     */
    var listener: OnFunctionSelectedListener? = null
        private set

    fun setOnFunctionSelectedListener(listener: OnFunctionSelectedListener) {
        this.listener = listener
    }

    override fun initViews() {
        super.initViews()

        adapter = BaseAdapterDataBinding(R.layout.item_audio_function_choice,1)
        getContentBinding()?.recyclerView?.adapter = adapter
        getContentBinding()?.recyclerView?.layoutManager = GridLayoutManager(context,2)

        // The order of these labels fixes the positions sent to the listener.
        // HomeFragment.launchPicker maps the same positions 0 to 4 onto picker requests, so
        // reordering or inserting labels changes which editor opens.
        val dataList = ArrayList<String>()
        dataList.add("音频剪裁")
        dataList.add("音频拼接")
        dataList.add("音频调节")
        dataList.add("音频提取")
        dataList.add("音频混音")

        adapter?.setList(dataList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                listener?.onItemSelected(position)
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_grid_view
    }

    interface OnFunctionSelectedListener{
        fun onItemSelected(position:Int)
    }

    companion object Factory{
        fun newInstance():EditFunctionChoiceDialog = EditFunctionChoiceDialog()
    }
}
