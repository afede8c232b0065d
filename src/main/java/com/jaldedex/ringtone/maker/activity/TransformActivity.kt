/*
 * Converts a batch of audio files to one chosen format with FFmpeg. The screen receives a list of
 * media items, shows them in a removable list and lets the user add more from a picker, which is
 * asked for at most 5 minus the current count. The target format is picked from a three-column
 * grid. Tapping save counts the items whose extension differs from the target, requests storage
 * permission and shows an ad. When the ad is closed, adCloseCallBack starts a sequential walk over
 * the shared list: continueConversion and the subscriber's onFinish hand control back and forth
 * through currentIndex, so only one FFmpeg command runs at a time.
 */
package com.jaldedex.ringtone.maker.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.adapter.BaseAdapterDataBinding
import com.jaldedex.ringtone.maker.adapter.TransformTypeAdapter
import com.jaldedex.ringtone.maker.entity.TransformTypeModel
import com.qmuiteam.qmui.arch.SwipeBackLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import app.permission.request.PermissionHelper
import app.core.ui.common.util.FileUtils
import kotlinx.android.synthetic.main.activity_transform.*
import java.util.Locale

@SuppressLint("SetTextI18n")
class TransformActivity : AdActivity() {
    /**
     * Shared by the list adapter, the picker result, the delete handler and the conversion walk,
     * so changes to it decide what gets converted.
     */
    private var list: ArrayList<MediaModel>? = null

    companion object {
        fun start(context: Context?,list:ArrayList<MediaModel>) {
            val intent = Intent(context, TransformActivity::class.java)
                .putParcelableArrayListExtra("List",list)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transform
    }

    override fun init() {
        topBar.setTitle("格式转换")
        topBar.addLeftBackImageButton().setOnClickListener {
            this.finish()
        }

        topBar.addRightImageButton(R.mipmap.ic_logo_white, R.id.top_bar_right_image)
            .setOnClickListener {
                // The picker's maximum shrinks as the list grows. For example, 3 items already
                // listed allow 2 more to be picked.
                pickerMedia.launch(
                    App.audioPickerParameter().max(5 - (list?.size ?: 0)).requestCode(2)
                )
            }


        tvSave.text = "开始转换"

        pickerMedia = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            if (result.isPicker) {
                val medias: ArrayList<MediaModel> = result.data
                if (medias.isNotEmpty()) {
                    list?.addAll(medias)
                    // After new items are added, the adapter is given a new list object rather
                    // than the one it already holds.
                    list = ArrayList(list?.toList())
                    mediaAdapter?.setList(list)
                }
            }

        }

        list = intent.getParcelableArrayListExtra("List")
        // An empty list closes the screen at once. A missing extra leaves list null, and the
        // screen still opens with nothing in it.
        if(null!= list&&list!!.size==0) {
            finish()
            return
        }

        initInfo()

        // 禁用底层SwipeBackLayout的滑动返回手势
        if (findViewById<View>(android.R.id.content) is ViewGroup && (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
                0
            ) is SwipeBackLayout
        ) {
            ((findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }

    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the start until the ad-close callback has returned.
        topBar.post {
            startTransform()
        }

    }

    var subscriber: RxFFmpegSubscriber?=null
    var mediaAdapter: BaseAdapterDataBinding<MediaModel, ViewDataBinding>? = null
    private var startTime: Int = 0

    private var endTime: Int = 0
    private lateinit var mTransformType: TransformTypeModel

    private fun initInfo() {

        // The list rows are bound through data binding from item_music_info.
        mediaAdapter = BaseAdapterDataBinding(R.layout.item_music_info, 1)
        rvMusic?.adapter = mediaAdapter
        rvMusic?.layoutManager = LinearLayoutManager(this)
        mediaAdapter?.setList(list)
        mediaAdapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>,
                                                     view: View, position: Int ->
            if (view.getId() == R.id.ivDel) {
                // The position matches the list index because the adapter is always given this
                // same list.
                list?.removeAt(position)
                mediaAdapter?.setList(list)
            }
        }
        mediaAdapter?.addChildClickViewIds(R.id.ivDel)

        val transformTypeAdapter = TransformTypeAdapter()
        // Starts with whatever type the adapter reports as checked, so a target exists before any
        // tap.
        mTransformType = transformTypeAdapter.checkData()

        transformTypeAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>,
                                                      view: View,
                                                      position: Int ->
            if (transformTypeAdapter.updateCheckPosition(
                    position
                )
            ) {
                mTransformType = transformTypeAdapter.getItem(position)
            }
        }


        recycler_transform.layoutManager = GridLayoutManager(this, 3)
        (recycler_transform.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_transform.adapter = transformTypeAdapter

        tvSave.setOnClickListener {
            if (list?.isNotEmpty()==true) {
                var noChange=true
                // Counted afresh on every tap, so an earlier tap does not add to this one.
                convertTotal = 0
                list?.forEach{
                    val path=it?.path
                    // The comparison ignores case, so "song.MP3" counts as already being in type
                    // "mp3".
                    if (!FileUtils.getFileExtension(path).equals(mTransformType.type,true)){
                        convertTotal++
                        noChange=false
                    }
                }

                if(noChange){
                    showTimedDialog4(topBar,"未改变格式，无需转换")
                    return@setOnClickListener
                }

                PermissionHelper.requestPermission(
                    this,  "用于保存音频",
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            // Conversion does not start here. It starts in adCloseCallBack once
                            // the ad is dismissed.
                            showAdImmediately()
                        }
                    },
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            }
        }
    }

    var convertTotal = 0;
    var currentIndex = 0

    private fun startTransform() {
        showMessageDialog("转换中")
        // Each run walks the list from the first item.
        currentIndex = 0
        continueConversion()
    }

    // 依次转换列表中格式与目标格式不同的音频
    private fun continueConversion() {

        // A null list counts as size 0, so the walk ends at once.
        if (currentIndex < list?.size ?: 0) {
            val mediaModel = list?.get(currentIndex)
            // Items already in the target format are skipped without running FFmpeg. When an item
            // is started, the method returns and waits for onFinish to advance the index.
            if (mediaModel != null && !FileUtils.getFileExtension(mediaModel.path).equals(mTransformType.type,true)) {
                convertMedia(mediaModel)
                return
            }
            currentIndex++
            continueConversion()
        }
    }

    private fun convertMedia(mediaModel: MediaModel) {
        // For example, type "MP3" gives "<audioPath>/<generated name>.mp3". Locale.CHINA keeps
        // the lowercasing independent of the device locale.
        val outputPath =   App.getInstance().audioPath + "/" + FileUtils.generateName() + "." +mTransformType.type.lowercase(Locale.CHINA)
        // The duration is used as the end time for the -t argument.
        endTime = mediaModel.duration.toInt()

        val commandBuilder = RxFFmpegCommandList()
        commandBuilder.append("-i")
        commandBuilder.append(mediaModel.path)
        commandBuilder.append("-ss")
        // startTime is never changed from 0, so this is always "-ss 0.0" and the whole file is
        // converted. Values are decimal seconds: a duration of 65400 ms gives "-t 65.4".
        commandBuilder.append((startTime / 1000.0).toString())
        commandBuilder.append("-t")
        commandBuilder.append(((endTime - startTime) / 1000.0).toString())
        // The format's extra options are split on single spaces, and each token becomes its own
        // argument. A null cmd adds nothing.
        mTransformType.cmd?.split(" ")?.forEach {
            commandBuilder.append(it)
        }
        commandBuilder.append(outputPath)
        subscriber=object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Transform-onFinish")
                 MediaUtils.refreshSystemMedia(context, outputPath)
                // Advancing before calling continueConversion means the walk starts at the next
                // item. Any matching items after it are skipped in the same call.
                currentIndex++
                continueConversion()
                println("---cmdIndex:$currentIndex    ---cmdTotal:$convertTotal")
                // currentIndex counts skipped items too, so the work is done only once the walk
                // has passed the end of the list, not after convertTotal items.
                if (currentIndex >= (list?.size ?: 0)) {
                    dismissMessageDialog()
                    Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()

                }
            }

            override fun onCancel() {
                println("Transform-onCancel")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Transform-progress: $progress")
            }

            override fun onError(message: String) {

                // The index is not advanced here, so after an error the walk stops and no later
                // item is converted.
                dismissMessageDialog()
                showTimedDialog3(topBar,"音频有误或已被处理过！")
            }


        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandBuilder.build())
            .subscribe(subscriber)
    }
    /**
     * Registered in init, before any tap on the top-bar button can launch it.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the subscription to any running conversion when the screen is destroyed.
        subscriber?.dispose()
    }
}
