/*
 * Lets the user pick a time range of an audio file with CropView, preview that range through one
 * MediaPlayer, and cut it into a new mp3 with FFmpeg. init reads the MediaModel from the intent
 * and preparePlayer loads it. CropView then reports the range through onUpdateTime, and startTime
 * and endTime are shared by the seek bar, the progress handler and the FFmpeg command. Play starts
 * a 50 ms timer that posts to a main-thread handler, which moves the bar and stops the preview at
 * endTime. Save checks the minimum length, asks for permission and shows an ad, and
 * adCloseCallBack then runs the crop.
 */
package com.jaldedex.ringtone.maker.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils
import com.jaldedex.ringtone.maker.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import app.permission.request.PermissionHelper
import app.core.ui.common.util.FileUtils
import org.jetbrains.anko.startActivity

/**
 * Covers the labels built by string concatenation throughout the class.
 */
@SuppressLint("SetTextI18n")
class CropActivity : AdActivity(), CropView.Listener {

    /**
     * Set in init from the "Model" extra and replaced when the picker returns a file with a
     * different path.
     */
    private lateinit var mMediaModel: MediaModel
    /**
     * One player for the activity's lifetime: preparePlayer resets and reuses it for each file,
     * and onDestroy releases it.
     */
    private val mediaPlayer = MediaPlayer()

    /**
     * Guard flag shared by startProgressTimer and stopProgressTimer.
     */
    private var progressTimerRunning: Boolean = false
    private var progressExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Position in milliseconds captured in onPause and restored in onResume.
     */
    private var savedPosition: Int = 0
    /**
     * Keeps the prepared listener from resetting labels and range again once they are set for the
     * current file.
     */
    private var timeInitialized: Boolean = false
    /**
     * Selected range in milliseconds, written by onUpdateTime and the prepared listener.
     */
    private var startTime: Int = 0
    private var endTime: Int = 0

    /**
     * Held so onDestroy can dispose of a running FFmpeg job.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null

    companion object Starter {
        /**
         * Does nothing for a null context, and passes the model under the key that init reads.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.let { it.startActivity<CropActivity>("Model" to model) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun init() {

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("音频裁剪")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // A missing extra finishes and returns before preparePlayer, so mMediaModel is never read
        // unset.
        mMediaModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }

        preparePlayer()

        val contentView = findViewById<View>(android.R.id.content)
        // When the content root's first child is a SwipeBackLayout, the swipe-back gesture is
        // turned off for this screen.
        if ((contentView as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }

        // Posted so refreshView runs once the view is attached, after pending layout work.
        findViewById<CropView>(R.id.crop_view).post {
            refreshCropView()
        }

        val pickerAudio =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                if (result.isPicker.not()) return@registerForActivityResult
                val picked = result.first
                if (mMediaModel.path != picked.path) {
                    mMediaModel = picked
                    // Clearing the flag lets the prepared listener reset the labels and range for
                    // the new file.
                    timeInitialized = false
                    preparePlayer()
                }
            }

        findViewById<View>(R.id.viewMusic).setOnClickListener {
            pickerAudio.launch(App.audioPickerParameter())
        }
    }

    private fun refreshCropView() {
        findViewById<CropView>(R.id.crop_view).refreshView()
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // showAd in onSaveClick leads here, so the crop starts after the ad closes, posted to the
        // main thread.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            showCropProgress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true shuts the executor down without creating a replacement.
        stopProgressTimer(true)
        // Drops queued ticks so handleMessage does not touch the player after release.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        ffmpegSubscriber?.dispose()
    }

    override fun onPause() {
        // The position is saved playing or not, and onResume seeks back to it.
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_play)
            mediaPlayer.pause()
        }
        savedPosition = mediaPlayer.currentPosition
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(savedPosition)
    }

    /**
     * Only a change of start seeks the player, so moving the end handle does not interrupt
     * playback. For example, start 2000 and end 7000 give a total of 5000, which becomes the seek
     * bar's max.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (this.startTime != startTime) {
            this.startTime = startTime
            mediaPlayer.seekTo(startTime)
        }
        if (this.endTime != endTime) {
            this.endTime = endTime
        }
        val totalTime = this.endTime - this.startTime
        findViewById<TextView>(R.id.tvTotalTime).text =
            MediaUtils.formatTime(totalTime)
        findViewById<TextView>(R.id.tv_crop).text = "已选：" + findViewById<TextView>(R.id.tvTotalTime).text
        findViewById<TextView>(R.id.tv_play).text = "播放：" + MediaUtils.formatTime(this.startTime)
        // The bar's progress is therefore an offset from startTime, not an absolute position.
        findViewById<SeekBar>(R.id.sbMusic).max = totalTime
    }

    /**
     * Rebinds the listeners and click handlers on every call, replacing earlier ones, and prepares
     * synchronously on the calling thread.
     */
    private fun preparePlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mMediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            if (timeInitialized) return@setOnPreparedListener
            val duration = MediaUtils.formatTime(mediaPlayer.duration)
            findViewById<TextView>(R.id.tv_crop).text = "已选：$duration"
            findViewById<TextView>(R.id.tv_play).text = "播放：00:00"
            findViewById<TextView>(R.id.tv_all).text = "全部：$duration"
            findViewById<TextView>(R.id.tvPlayTime).text = "00:00"
            findViewById<TextView>(R.id.tvTotalTime).text = duration

            findViewById<SeekBar>(R.id.sbMusic).max = mediaPlayer.duration
            findViewById<SeekBar>(R.id.sbMusic).progress = 0

            // endTime starts at the full length, while startTime keeps whatever value it already
            // had.
            findViewById<CropView>(R.id.crop_view).setListener(mediaPlayer.duration, this)
            endTime = mediaPlayer.duration
            timeInitialized = true
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(R.id.tvMusicTitle).text = mMediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setOnClickListener {
            // Pausing leaves the timer running, and the handler simply skips updates while the
            // player is paused before endTime.
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tvPlayTime).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                // Adds startTime to turn the relative progress into a player position. For
                // example, start 3000 and progress 1200 seek to 4200.
                mediaPlayer.seekTo(findViewById<SeekBar>(R.id.sbMusic).progress + startTime)
            }
        })

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            onSaveClick(it)
        }
    }

    /**
     * Written by the seek bar listener and read by progressHandler, both on the main thread.
     */
    private var tracking: Boolean = false

    fun startProgressTimer() {
        if (!progressTimerRunning) {
            // Setting the flag first lets stopProgressTimer pass its guard, which clears the flag
            // again. So it shuts down any previous executor and builds a new one, and
            // progressExecutor is non-null by the scheduling line. The flag is then set again, so
            // the tick runs until onDestroy stops it.
            progressTimerRunning = true
            // Replaces the executor with a fresh one before scheduling
            stopProgressTimer(false)
            progressTimerRunning = true
            // Ticks every 50 ms with no initial delay. Each tick only posts a message, so all UI
            // work happens on the main looper.
            progressExecutor!!.scheduleAtFixedRate(
                {
                    progressHandler.sendEmptyMessage(0)
                },
                0,
                50,
                TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * Does nothing unless the flag is set. When forever is false, a new two-thread executor is
     * left ready for the next schedule, and when it is true the field stays null.
     */
    fun stopProgressTimer(forever: Boolean) {
        if (progressTimerRunning) {
            progressTimerRunning = false
            try {
                progressExecutor?.let {
                    it.shutdown()
                    progressExecutor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!forever) {
                    progressExecutor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // While the user drags the bar, ticks leave it alone.
            if (tracking) return
            val currPos = mediaPlayer.currentPosition
            // Reaching endTime ends the preview. Playback pauses, rewinds to startTime and the bar
            // resets to 0. A paused player keeps its place.
            if (mediaPlayer.isPlaying && currPos < endTime) {
                findViewById<TextView>(R.id.tv_play).text = "播放：" + MediaUtils.formatTime(currPos)
                // For example, start 2000 and position 3500 put the bar at 1500.
                findViewById<SeekBar>(R.id.sbMusic).progress = currPos - startTime
            } else if (currPos >= endTime) {
                if (mediaPlayer.isPlaying) mediaPlayer.pause()
                mediaPlayer.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text = "播放：" + MediaUtils.formatTime(startTime)
                findViewById<SeekBar>(R.id.sbMusic).progress = 0
            }
        }
    }

    private fun showCropProgress() {

        // The dialog cannot be dismissed by the user, so it stays until FFmpeg finishes or fails.
        val dialog = Dialog(context, R.style.DialogTheme).apply {
            setContentView(R.layout.dialog_progress)
        }

        dialog.findViewById<TextView>(R.id.progress_title).text = "裁剪中"
        dialog.findViewById<TextView>(R.id.progress_tip).text = "请勿退出当前界面，以免裁剪失败！"

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        FuncSwitchUtils.recordFuncUse("funcCropSave")

        // Each crop gets a new generated file name in the app's audio directory.
        val outputPath = "${App.getInstance().audioPath}/${FileUtils.generateName()}.mp3"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mMediaModel.path)
        // Placed after -i, so -ss acts as an output option on the decoded input.
        commandList.append("-ss")
        // Times are decimal seconds. For example, startTime 1500 and endTime 4700 give -ss 1.5
        // and -t 3.2.
        commandList.append("${startTime / 1000.0}")
        commandList.append("-t")
        // -t takes a duration, so the length is end minus start, not endTime itself.
        commandList.append("${(endTime - startTime) / 1000.0}")
        commandList.append(outputPath)

        val subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Registers the new file with the system media store before the UI is closed.
                MediaUtils.refreshSystemMedia(context, outputPath)
                // FFmpeg callbacks may arrive off the main thread, so dialog and toast work goes
                // through runOnUiThread.
                runOnUiThread {
                    dialog.dismiss()
                    Toast.makeText(this@CropActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onCancel() {
                System.out.println("Crop-onCancel")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                System.out.println("Crop-progress: $progress")
                runOnUiThread {
                    // The reported progress value goes straight into the dialog's bar.
                    dialog.findViewById<ProgressBar>(R.id.progress_bar_content).progress =
                        progress
                }
            }

            override fun onError(message: String) {
                // On error the dialog closes and the activity stays open with the same range, so
                // saving can be tried again.
                runOnUiThread {
                    dialog.dismiss()
                    showTimedDialog3(findViewById<QMUITopBarLayout>(R.id.topBar), "音频有误或已被处理过！")
                }
            }
        }
        ffmpegSubscriber = subscriber

        // The command list is built into FFmpeg arguments and run, with callbacks going to the
        // subscriber stored above.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build())
            .subscribe(subscriber)
    }

    private fun onSaveClick(view: View) {
        // A crop must last at least one second.
        if (endTime - startTime < 1000) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "裁剪时长最短1秒钟")
            return
        }
        PermissionHelper.requestPermission(this, "用于保存音频", object :
            PermissionHelper.PermissionCallback {
            // Only the granted path continues, and it uses the same feature key that
            // showCropProgress records.
            override fun onGranted() {
                showAd("funcCropSave")
            }
        }, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }
}
