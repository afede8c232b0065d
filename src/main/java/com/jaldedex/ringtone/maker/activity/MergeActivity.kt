/*
 * Lets the user trim, set the volume of and preview several picked audio files, then merges them
 * into one MP3. The list arrives through the intent written by start. loadMediaList wraps each
 * item in a MergeModel, and populateMusicList builds one row per model; each row's player, crop
 * view and volume bar write back into that model. Saving checks clip lengths, asks for storage
 * permission and shows an ad; adCloseCallBack then starts an FFmpeg chain. cutClipAt cuts each
 * clip in turn to a temp file, and concatClips joins those files and deletes them. The index of
 * each model in mergeList must match the index of its row in ll_music_list.
 */
package com.jaldedex.ringtone.maker.activity

import android.Manifest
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
import app.core.ui.common.util.FileUtils
import app.permission.request.PermissionHelper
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
import kotlinx.android.synthetic.main.activity_merge.*
import kotlin.concurrent.thread

/**
 * Suppressed because rows receive built strings such as "00:00", "75%" and formatted times through
 * setText.
 */
@SuppressLint("SetTextI18n")
class MergeActivity : AdActivity() {

    /**
     * Holds the subscriber of the FFmpeg job now running; each cut or concat step replaces it, so
     * onDestroy disposes only the latest job.
     */
    private var subscriber: RxFFmpegSubscriber? = null

    companion object {
        /**
         * 启动方法
         */
        fun start(context: Context?, list: ArrayList<MediaModel>) {
            // The "List" key must match the key read in loadMediaList.
            val intent = Intent(context, MergeActivity::class.java)
            intent.putParcelableArrayListExtra("List", list)
            context?.startActivity(intent)
        }
    }

    /**
     * Replaced by the intent's list in loadMediaList.
     */
    private var mediaList: ArrayList<MediaModel> = arrayListOf()
    /**
     * One MergeModel per picked item, in the same order as mediaList and as the rows in
     * ll_music_list; onPause and the play buttons look up rows by this index.
     */
    private val mergeList = arrayListOf<MergeModel>()
    /**
     * Temp clip paths in cut order; concatClips joins them in this order, so the merged audio
     * follows the list order.
     */
    private val tempPaths = arrayListOf<String>()

    override fun getLayoutId(): Int = R.layout.activity_merge

    /**
     * 初始化
     */
    override fun init() {
        topBar.setTitle("合并")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }

        // When the content root is a SwipeBackLayout, swipe-back is turned off for this screen;
        // the cast is repeated because the first lookup only tests the type.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }

        loadMediaList()
    }

    /**
     * 加载媒体列表
     */
    private fun loadMediaList() {
        // The non-null type and the !! throw if the activity was launched without the "List"
        // extra; start always puts one.
        mediaList = intent.getParcelableArrayListExtra<MediaModel>("List")!!

        // An empty list closes the screen before any rows or players exist, so cutClipAt(0) never
        // indexes an empty mergeList.
        if (mediaList.isEmpty()) {
            finish()
            return
        }

        mergeList.clear()
        mediaList.forEach { mergeList.add(MergeModel(it)) }

        populateMusicList()

        tvSave.setOnClickListener { onSaveClick(it) }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // post runs the merge from the top bar's UI-thread queue after the ad-close callback has
        // returned.
        topBar.post { startMerging() }
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops further callbacks of the running FFmpeg job, so its onFinish cannot
        // start the next step after the screen is gone.
        if (subscriber != null) {
            subscriber!!.dispose()
        }
        mergeList.forEach { it.mediaPlayer?.release() }
    }

    /**
     * 暂停
     */
    override fun onPause() {
        super.onPause()
        // 暂停所有正在播放的播放器
        mergeList.forEachIndexed { index, it ->
            it.mediaPlayer?.apply {
                if (isPlaying) {
                    pause()
                    ll_music_list.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.mipmap.ic_play)
                }
            }
        }
    }

    // 点击事件处理
    fun onBackClick(view: View) {
        finish()
    }

    fun onSaveClick(view: View) {
        // A single short clip blocks the whole save; for example, a range of 2000–2800 ms is only
        // 800 ms and fails the check.
        var check = true
        mergeList.forEach {
            // Every clip must span at least 1000 ms.
            if (it.endTime - it.startTime < 1000) {
                check = false
            }
        }

        if(!check){
            showTimedDialog4(topBar, "裁剪时长最短1秒钟")
        }else {
            PermissionHelper.requestPermission(this, "用于保存音频", object :
                PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    // Merging does not start here. It starts from adCloseCallBack once the ad is
                    // dismissed.
                    showAdImmediately()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    /**
     * 开始合并
     */
    private fun startMerging() {
        // The dialog stays up until concatClips finishes or a step fails; tempPaths is cleared so
        // a later attempt does not carry old paths.
        showMessageDialog("合并中")
        tempPaths.clear()
        // Clips are cut one at a time: each onFinish starts the next index, so only one FFmpeg job
        // runs at once.
        cutClipAt(0)
    }

    /**
     * 剪切
     */
    private fun cutClipAt(index: Int) {
        // Temp files are named by index, so each merge writes over the temp0.mp3, temp1.mp3 and so
        // on of an earlier one.
        val pathTemp: String = "${App.getInstance().getCacheTempPath()}/temp${index}.mp3"
        val mergeModel = mergeList[index]
        val commands: RxFFmpegCommandList = RxFFmpegCommandList()
        commands.append("-i")
        commands.append(mergeModel.mediaModel.path)
        commands.append("-ss")
        // Millisecond times become decimal seconds, so a 2500–3700 ms range gives "-ss 2.5" and
        // "-t 1.2".
        commands.append((mergeModel.startTime / 1000.0).toString())
        commands.append("-t")
        commands.append(((mergeModel.endTime - mergeModel.startTime) / 1000.0).toString())
        commands.append("-af")
        // The volume filter scales by model.volume, which the seek bar sets to progress/100, so
        // 50% writes "volume=0.5".
        commands.append("volume=${mergeModel.volume}")
        commands.append(pathTemp)

        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                tempPaths.add(pathTemp)
                val next = index + 1
                // With three clips, finishing index 2 gives next = 3, which is not below the size
                // 3, so the concat step runs.
                if (next >= mergeList.size) {
                    concatClips()
                } else {
                    cutClipAt(next)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-change-onCancel")
            }

            // The chain stops here; no later clip is cut and concatClips does not run.
            override fun onError(message: String?) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(subscriber!!)
    }


    private fun concatClips() {
        // The output goes to the app audio directory under a name from FileUtils.generateName.
        val pathCopy = App.getInstance().getAudioPath() + "/" + FileUtils.generateName() + ".mp3"
        val commands = RxFFmpegCommandList()
        commands.append("-i")
        val sb = StringBuffer()
        sb.append("concat:")
        // The input becomes "concat:" plus every temp path followed by "|", e.g.
        // "concat:/c/temp0.mp3|/c/temp1.mp3|"; the substring below drops the final pipe.
        tempPaths.forEach {
            sb.append(it)
            sb.append("|")
        }
        commands.append(sb.toString().substring(0,sb.length - 1))
        // Stream copy joins the MP3 clips without re-encoding them; all of them come from the cut
        // step above.
        commands.append("-acodec")
        commands.append("copy")
        commands.append(pathCopy)

        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Temp files are deleted on a worker thread; only after that does the UI work run
                // back on the UI thread.
                thread {
                    tempPaths.forEach { FileUtils.deleteFile(it) }
                    runOnUiThread {
                        dismissMessageDialog()
                        // The output file is passed to MediaUtils.refreshSystemMedia before the
                        // toast is shown and the screen closes.
                        MediaUtils.refreshSystemMedia(context, pathCopy)
                        Toast.makeText(
                            this@MergeActivity,
                            "已保存", Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            override fun onError(message: String) {
                // The temps are deleted in the background while the error dialog is shown at once.
                thread {
                    // 删除切片
                    tempPaths.forEach { FileUtils.deleteFile(it) }
                }

                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(subscriber!!)
    }

    /**
     * 填充音乐列表
     */
    private fun populateMusicList() {
        // Rows are rebuilt from scratch, so child i of ll_music_list always belongs to
        // mergeList[i].
        ll_music_list.removeAllViews()
        mergeList.forEachIndexed { index, model ->
            val musicRow = LayoutInflater.from(this).inflate(com.jaldedex.ringtone.maker.R.layout.list_item_audio, ll_music_list, false)

            // 准备裁剪视图
            val cropView = musicRow.findViewById<CropView>(com.jaldedex.ringtone.maker.R.id.crop_view1)
            // post defers the refresh until the crop view has been attached and laid out.
            cropView.post { refreshCropView(musicRow) }

            musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tv_title1).text = model.mediaModel.name

            // 准备媒体播放器
            val mediaPlayer = MediaPlayer()
            // Each row owns a MediaPlayer that is stored in its model, so onPause, onDestroy and
            // the other rows' play buttons can reach it.
            mediaPlayer.setDataSource(model.mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            mediaPlayer.setOnPreparedListener { mp ->
                onPlayerPrepared(model, musicRow, mp)
            }
            mediaPlayer.setOnCompletionListener { mp -> onPlayerCompletion(musicRow, mp) }
            model.mediaPlayer = mediaPlayer

            // 设置播放按钮点击事件
            musicRow.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setOnClickListener { view ->
                mergeList.forEachIndexed { index, it ->
                    if (it != model) {
                        it.mediaPlayer?.apply {
                            if (isPlaying) {
                                pause()
                                ll_music_list.getChildAt(index).findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                                    .setImageResource(R.mipmap.ic_play)
                            }
                        }
                    }
                }

                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                    musicRow.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.mipmap.ic_play)
                } else {
                    model.mediaPlayer?.start()
                    musicRow.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.mipmap.ic_pause)
                }
            }

            // 设置音量调整事件
            musicRow.findViewById<SeekBar>(com.jaldedex.ringtone.maker.R.id.sb_volume1)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?, progress: Int, fromUser: Boolean
                    ) {
                        // For example, progress 75 stores 0.75 and shows "75%".
                        model.volume = progress / 100.0f
                        musicRow.findViewById<TextView>(R.id.tv_volume_p1).text = "${progress}%"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })

            // 将播放行添加到列表
            ll_music_list.addView(musicRow)
        }
    }

    private fun onPlayerPrepared(
        model: MergeModel,
        musicRow: View,
        mp: MediaPlayer
    ) {
        // The isPrepared flag makes this setup run once per model, even if the player reports
        // prepared again.
        if (!model.isPrepared) {
            val totalDurationText =
                MediaUtils.formatTime(mp.duration)

            // 拖动view默认开始和结束位置
            musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCheckStartTime).text =
                "00:00"
            musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCropTime).text =
                totalDurationText
            musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCheckEndTime).text =
                totalDurationText

            // The crop view gets the full duration as its range; its callback returns the selected
            // start and end in milliseconds.
            musicRow.findViewById<CropView>(com.jaldedex.ringtone.maker.R.id.crop_view1).setListener(
                mp.duration
            ) { startMillis, endMillis ->
                if (model.startTime != startMillis) {
                    model.startTime = startMillis
                    model.mediaPlayer?.seekTo(model.startTime)
                }
                if (model.endTime != endMillis) {
                    model.endTime = endMillis
                }

                musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCheckStartTime).text =
                    MediaUtils.formatTime(
                        startMillis
                    )

                musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCropTime).text =
                    MediaUtils.formatTime(
                        endMillis - startMillis
                    )

                musicRow.findViewById<TextView>(com.jaldedex.ringtone.maker.R.id.tvCheckEndTime).text =
                    MediaUtils.formatTime(
                        endMillis
                    )
            }
            // Setting endTime to the full duration lets a clip whose end handle is never moved be
            // cut through to its end.
            model.endTime = mp.duration
            model.isPrepared = true
        }
    }

    private fun onPlayerCompletion(
        musicRow: View,
        mp: MediaPlayer?
    ) {
        // When playback ends, only the row's icon goes back to play; the player itself is left as
        // it is.
        musicRow.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
            .setImageResource(R.mipmap.ic_play)
    }

    private fun refreshCropView(musicRow: View) {
        // Called through post from populateMusicList, after the crop view has been laid out.
        musicRow.findViewById<CropView>(R.id.crop_view1).refreshView()
    }
}
