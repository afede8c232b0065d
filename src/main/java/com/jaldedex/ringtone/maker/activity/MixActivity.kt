/*
 * Lets the user trim, set the volume of and preview several audio clips, then mixes them into one
 * new MP3 with FFmpeg. Each picked clip gets a MergeModel and an inflated row with its own
 * MediaPlayer, crop view and volume bar, and row order matches mergeList order. Saving goes
 * through a length check, a permission request and an ad, and the ad's close callback starts the
 * work. The cutClip calls run one after another, each from the previous job's onFinish, and write
 * temp files that mixTracks then feeds to amix. The subscriber field holds whichever FFmpeg job is
 * current.
 */
package com.jaldedex.ringtone.maker.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import app.permission.request.PermissionHelper
import app.core.ui.common.util.FileUtils
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.entity.MergeModel
import com.jaldedex.ringtone.maker.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_mix.*
import kotlin.concurrent.thread

/**
 * 混合
 */
@SuppressLint("SetTextI18n")
class MixActivity : AdActivity() {
    private var mediaList = ArrayList<MediaModel>()
    /**
     * One entry per clip, in the same order as the rows in ll_music_list, so onPause and the play
     * buttons find a clip's row by its index.
     */
    private val mergeList = ArrayList<MergeModel>()
    /**
     * Each step of the cut-then-mix chain replaces this, so onDestroy disposes only the job that
     * is running at that moment.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    /**
     * Paths of the cut clips in the order they were cut; mixTracks uses them as inputs in that
     * order and deletes them when the mix finishes.
     */
    private val tempFiles = ArrayList<String>()

    companion object {
        fun start(context: Context?, list: ArrayList<MediaModel>) {
            val intent = Intent(context, MixActivity::class.java)
            intent.putParcelableArrayListExtra("List", list)
            // With a null context the safe call skips startActivity, so no screen opens.
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mix
    }

    override fun init() {
        topBar.setTitle("混合")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // When the content root is a SwipeBackLayout, swipe-back is turned off for this screen.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        tvSave.text = "混合音频"
        loadIntentMedia()
    }

    private fun loadIntentMedia() {
        mediaList = intent.getParcelableArrayListExtra<MediaModel>("List") as ArrayList<MediaModel>
        // An empty list closes the screen before any rows or players are built.
        if (mediaList.isEmpty()) {
            finish()
            return
        }
        mergeList.clear()
        mediaList.forEach {
            mergeList.add(MergeModel(it))
        }
        populateMusicList()

        tvSave.setOnClickListener {
            // Every clip must keep at least 1000 ms.
            val isValidCut = mergeList.all { it.endTime - it.startTime >= 1000 }
            if (isValidCut) {
                PermissionHelper.requestPermission(this,"用于保存音频",object : PermissionHelper.PermissionCallback {
                    // Mixing does not start here: the order is permission, then ad, then
                    // adCloseCallBack.
                    override fun onGranted() {
                        showAdImmediately()
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            } else {
                // A clip under one second blocks the whole save and only shows a message.
                showTimedDialog4(topBar, "裁剪时长最短1秒钟")
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting queues the mixing onto the main thread so it begins after this close callback
        // returns.
        topBar.post { startMixing() }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriber?.dispose()
        // Every row's player is released here, playing or not.
        mergeList.forEach { it.mediaPlayer?.release() }
    }

    override fun onPause() {
        super.onPause()
        // Only clips that are playing are paused, and each one's row icon is reset to play by the
        // shared index.
        mergeList.forEachIndexed { index, mergeModel ->
            if (mergeModel.mediaPlayer?.isPlaying() == true) {
                mergeModel.mediaPlayer?.pause()
                ll_music_list.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.drawable.base_ui_ic_play)
            }
        }
    }

    /**
     * Builds one row per MergeModel and stores its player on the model, so a second call would
     * replace the players without releasing the old ones.
     */
    private fun populateMusicList() {
        ll_music_list.removeAllViews()
        mergeList.forEach { mergeModel ->
            val view =
                LayoutInflater.from(this).inflate(R.layout.item_mix_audio, ll_music_list, false)
            // The crop view is refreshed in a posted task, after the row has been added to the
            // list.
            view.findViewById<CropView>(R.id.crop_view1).post {
                view.findViewById<CropView>(R.id.crop_view1).refreshView()
            }
            view.findViewById<TextView>(R.id.tv_title1).text = mergeModel.mediaModel.name
            val mediaPlayer: MediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(mergeModel.mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            mediaPlayer.setOnPreparedListener {
                // The isPrepared flag makes the row set up its labels and crop listener only once
                // per clip.
                if (!mergeModel.isPrepared) {
                    val duration = MediaUtils.formatTime(it.duration)

                    view.findViewById<TextView>(R.id.tvCheckStartTime).text = "00:00"
                    view.findViewById<TextView>(R.id.tvCropTime).text = duration
                    view.findViewById<TextView>(R.id.tvCheckEndTime).text = duration

                    view.findViewById<CropView>(R.id.crop_view1)
                        .setListener(it.duration) { startTime, endTime ->
                            if (mergeModel.startTime != startTime) {
                                mergeModel.startTime = startTime
                                mergeModel.mediaPlayer?.seekTo(mergeModel.startTime)
                            }
                            if (mergeModel.endTime != endTime) {
                                mergeModel.endTime = endTime
                            }
                            view.findViewById<TextView>(R.id.tvCheckStartTime).text =
                                MediaUtils.formatTime(startTime)
                            view.findViewById<TextView>(R.id.tvCropTime).text =
                                MediaUtils.formatTime(endTime - startTime)
                            view.findViewById<TextView>(R.id.tvCheckEndTime).text =
                                MediaUtils.formatTime(endTime)
                        }
                    // An untouched end point covers the whole clip, so a clip the user never drags
                    // is cut to its full length.
                    mergeModel.endTime = it.duration
                    mergeModel.isPrepared = true
                }
            }
            mediaPlayer.setOnCompletionListener {
                view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.drawable.base_ui_ic_play)
            }
            mergeModel.mediaPlayer = mediaPlayer

            view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setOnClickListener {
                // Pausing every other playing clip first means only one preview plays at a time.
                mergeList.forEachIndexed { index, otherModel ->
                    if (otherModel != mergeModel && otherModel.mediaPlayer?.isPlaying() == true) {
                        otherModel.mediaPlayer?.pause()
                        ll_music_list.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                            .setImageResource(R.drawable.base_ui_ic_play)
                    }
                }
                if (mergeModel.mediaPlayer?.isPlaying() == true) {
                    mergeModel.mediaPlayer?.pause()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.drawable.base_ui_ic_play)
                } else {
                    mergeModel.mediaPlayer?.start()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.drawable.base_ui_ic_pause)
                }
            }

            view.findViewById<SeekBar>(R.id.sb_volume1).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The bar's progress is stored as a factor, so 80 gives 0.8, which is later
                    // written into the FFmpeg volume filter.
                    mergeModel.volume = progress / 100f
                    view.findViewById<TextView>(R.id.tv_volume_p1).text = "${progress}%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            ll_music_list.addView(view)
        }
    }

    private fun startMixing() {
        showMessageDialog("混合中")
        // Clearing the list keeps paths from an earlier save out of this mix.
        tempFiles.clear()
        cutClip(0)
    }

    private fun cutClip(index: Int) {
        // Files are named by index, so three clips give temp0.mp3, temp1.mp3 and temp2.mp3 in the
        // cache temp folder.
        val tempFile = "${App.getInstance().getCacheTempPath()}/temp$index.mp3"
        tempFiles.add(tempFile)

        //截取
        val mergeModel = mergeList[index]
        // A clip from 1500 ms to 4500 ms at volume 0.8 gives: -i path -ss 1.5 -t 3.0 -af
        // volume=0.8 tempN.mp3.
        val cmdList = RxFFmpegCommandList()
        cmdList.append("-i")
        cmdList.append(mergeModel.mediaModel.path)
        cmdList.append("-ss")
        // Milliseconds are turned into decimal seconds. A start of 1500 ms becomes "1.5", and a
        // length of 2999 ms becomes "2.999".
        cmdList.append((mergeModel.startTime / 1000.0).toString())
        cmdList.append("-t")
        cmdList.append(((mergeModel.endTime - mergeModel.startTime) / 1000.0).toString())
        cmdList.append("-af")
        cmdList.append("volume=${mergeModel.volume}")
        cmdList.append(tempFile)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Each finished cut starts the next one; with three clips, indexes 0, 1 and 2 are
                // cut in turn and index 2's finish calls mixTracks.
                if (index + 1 >= mergeList.size) {
                    mixTracks()
                } else {
                    cutClip(index + 1)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-change-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-change-onCancel")
            }

            // An error ends the chain: no later clip is cut, no mix runs, and the temp files
            // already written stay.
            override fun onError(message: String) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }
        }
        // Subscribing starts the command, and the callbacks above drive the next step.
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdList.build()).subscribe(subscriber)
    }

    private fun mixTracks() {
        // The result goes to the app's audio folder under a name from FileUtils.generateName, not
        // into the cache temp folder.
        val path =
            "${App.getInstance().getAudioPath()}/${FileUtils.generateName()}.mp3"
        val command = RxFFmpegCommandList()
        // Each temp file becomes one input, so the input count always matches the inputs value
        // given to amix.
        tempFiles.forEach {
            command.append("-i")
            command.append(it)
        }
        command.append("-filter_complex")
        //longest:一个结束后就继续用另一个填充
        //shortest:音频长度不一致以短的结束
        val type = if (rb_mix1.isChecked()) "longest" else "shortest"
        // For three temp files with rb_mix1 checked this gives amix=inputs=3:duration=longest.
        command.append("amix=inputs=${tempFiles.size}:duration=$type")
        // The -f option sets the output container to MP3 instead of leaving it to the file
        // extension.
        command.append("-f")
        command.append("mp3")
        command.append(path)
        //运行
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Deleting the files runs on a worker thread, and the dialog, media refresh, toast
                // and finish go back to the UI thread.
                thread {
                    //删除中间过渡文件
                    tempFiles.forEach {
                        FileUtils.deleteFile(it)
                    }
                    runOnUiThread {
                        dismissMessageDialog()
                        // The saved file's path is passed to MediaUtils.refreshSystemMedia before
                        // the screen closes.
                        MediaUtils.refreshSystemMedia(context, path)
                        Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-onCancel")
            }

            // A failed mix closes the progress dialog but leaves the cut temp files in place.
            override fun onError(message: String) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribe(subscriber)
    }
}
