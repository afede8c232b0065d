/*
 * Plays an audio file, lets the user pick a span on a CropView and whole-second fade-in and
 * fade-out lengths, then saves that span with the fades as a new MP3 through RxFFmpeg. init reads
 * the MediaModel from the intent, prepares the MediaPlayer and wires the controls. CropView
 * reports span changes to onUpdateTime, which updates startMs and endMs and resets both fades.
 * While playing, a 50 ms executor posts ticks to ProgressHandler, which moves the seek bar on the
 * main thread. Saving checks the settings, asks for a storage permission and calls
 * showAdImmediately; saveClip then runs from adCloseCallBack.
 */
package com.jaldedex.ringtone.maker.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import app.core.ui.common.util.FileUtils
import app.permission.request.PermissionHelper

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import org.jetbrains.anko.startActivity

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class FadeActivity : AdActivity() , CropView.Listener{
    companion object {
        /**
         * Puts the model under the "Model" extra, which init reads back; does nothing when context
         * is null.
         */
        fun start(context: Context?, model : MediaModel){
            context?.let {
                it.startActivity<FadeActivity>(
                    "Model" to model
                )
            }
        }
    }
    /**
     * Set in init from the intent and replaced when the picker returns a different path.
     */
    private lateinit var mediaModel : MediaModel
    private val player = MediaPlayer()
    /**
     * Crop bounds in milliseconds from the start of the source file; endMs becomes the full
     * duration once the file is prepared.
     */
    private var startMs = 0
    private var endMs = 0
    private var pausePosition = 0
    /**
     * A third of the selected span in whole seconds, and the upper bound for both fade counters.
     */
    private var maxFadeSeconds = 0
    private var fadeInSeconds = 0
    private var fadeOutSeconds = 0
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * True while the user drags the seek bar, so ProgressHandler skips ticks that would fight the
     * drag.
     */
    private var tracking = false
    /**
     * Makes the prepared listener set up the labels and crop view once per loaded file; the picker
     * clears it for a new file.
     */
    private var prepared = false
    /**
     * Runs on the main looper because ticks come from executor threads and only the main thread
     * may touch views. The seek bar counts from the crop start, not from 0. Once playback reaches
     * endMs, the player rewinds to startMs and the controls reset; a pause keeps its place.
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if(tracking){ return }
            val currentPosition = player.currentPosition
            if(player.isPlaying && currentPosition < endMs){
                findViewById<TextView>(R.id.tv_play).text = "播放："+ MediaUtils.formatTime(currentPosition)
                findViewById<SeekBar>(R.id.sb_music).progress = currentPosition - startMs
            }else if(currentPosition >= endMs){
                if(player.isPlaying){
                    player.pause()
                }
                player.seekTo(startMs)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(
                    R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text = "播放："+ MediaUtils.formatTime(startMs)
                findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }
    private val progressHandler = ProgressHandler()
    private var timerRunning = false
    private var progressExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * The timerRunning guard keeps one schedule active; it is set again after stopProgressTimer
     * clears it, so onDestroy shuts the schedule down. The period of 50 ms gives 20 UI updates
     * per second.
     */
    private fun startProgressTimer() {
        if (timerRunning) return
        // Set before the call so stopProgressTimer does not return early; on the first start the
        // executor is still null, so only its finally block runs and creates one, which the !!
        // below relies on.
        timerRunning = true
        stopProgressTimer(false)
        timerRunning = true
        progressExecutor!!.scheduleAtFixedRate(
            {
                progressHandler.sendEmptyMessage(0)
            }, 0, 50,
            TimeUnit.MILLISECONDS
        )
    }

    private fun stopProgressTimer(shutdown: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        try {
            if (progressExecutor != null) {
                // By default a ScheduledThreadPoolExecutor drops periodic tasks on shutdown, so
                // this ends the ticks.
                progressExecutor!!.shutdown()
                progressExecutor = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // A fresh executor is kept ready unless the activity is being destroyed
            if (!shutdown) {
                progressExecutor = ScheduledThreadPoolExecutor(2)
            }
        }
    }
    private fun setupListeners() {
        val mediaPickerLauncher = registerForActivityResult(
            MediaPickerContract()
        ) { result ->
            if (result.isPicker) {
                val first = result.first
                // Choosing the same path again is ignored; a new file clears prepared so the
                // labels, seek bar and crop view are set up again for it.
                if(mediaModel.path != first.path){
                    mediaModel = first
                    prepared = false
                    setupPlayer()
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_pick).setOnClickListener(PickerLaunchListener(mediaPickerLauncher))
        // Both fades start at 0, so the reduce buttons start disabled.
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_in).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_in).setOnClickListener {
            --fadeInSeconds
            findViewById<TextView>(R.id.tv_time_in_v).text = (fadeInSeconds).toString()+"秒"
            findViewById<QMUIAlphaImageButton>(R.id.qib_add_in).isEnabled = true
            // Disabling at 0 keeps the counter from going negative; the add buttons below likewise
            // stop at maxFadeSeconds.
            if(fadeInSeconds == 0){
                findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_in).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_in).setOnClickListener {
            ++fadeInSeconds
            findViewById<TextView>(R.id.tv_time_in_v).text = (fadeInSeconds).toString()+"秒"
            findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_in).isEnabled = true
            if(fadeInSeconds == maxFadeSeconds){
                findViewById<QMUIAlphaImageButton>(R.id.qib_add_in).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_out).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_out).setOnClickListener {
            --fadeOutSeconds
            findViewById<TextView>(R.id.tv_time_out_v).text = (fadeOutSeconds).toString()+"秒"
            findViewById<QMUIAlphaImageButton>(R.id.qib_add_out).isEnabled = true
            if(fadeOutSeconds == 0){
                findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_out).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_out).setOnClickListener {
            ++fadeOutSeconds
            findViewById<TextView>(R.id.tv_time_out_v).text = (fadeOutSeconds).toString()+"秒"
            findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_out).isEnabled = true
            if(fadeOutSeconds == maxFadeSeconds){
                findViewById<QMUIAlphaImageButton>(R.id.qib_add_out).isEnabled = false
            }
        }
    }
    private fun setupPlayer() {
        // reset lets the same player be loaded again when a new file is picked; prepare is
        // synchronous, so the file is ready before the listeners are set.
        player.reset()
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            if(!prepared){
                val durationText = MediaUtils.formatTime(player.duration)
                findViewById<TextView>(R.id.tv_crop).text = "已选："+ durationText
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部："+ durationText
                findViewById<TextView>(R.id.tv_time1).text = "00:00"
                findViewById<TextView>(R.id.tv_time2).text = durationText
                findViewById<SeekBar>(R.id.sb_music).max = player.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                findViewById<CropView>(R.id.crop_view).setListener(player.duration,this)
                // The default selection is the whole file.
                endMs = player.duration
                prepared = true
                // Integer division: a 9,500 ms file allows at most 3 s per fade.
                maxFadeSeconds = player.duration / 3000
            }
        }
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(
                R.mipmap.ic_play
            )
        }
        findViewById<TextView>(R.id.tv_title).text = mediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            if(player.isPlaying){
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(
                    R.mipmap.ic_play)
                player.pause()
            }else{
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(
                    R.mipmap.ic_pause)
                player.start()
                // startProgressTimer returns early if the ticks are already running, so repeated
                // play presses add no second schedule.
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the position relative to the crop start, not the absolute file time.
                findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tracking = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                tracking = false
                // Progress counts from the crop start, so startMs is added back: startMs 5,000
                // with progress 2,000 seeks to 7,000.
                player.seekTo(findViewById<SeekBar>(R.id.sb_music).progress + startMs)
            }
        })
        findViewById<QMUIAlphaImageButton>(R.id.qib_save).setOnClickListener {
            // Checked in order: with no fade nothing is saved, and spans under 1,000 ms are
            // rejected before any permission is requested.
            when{
                fadeInSeconds == 0 && fadeOutSeconds == 0 ->{
                    showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar),"未改变，无需保存")
                }
                endMs - startMs < 1000 ->{
                    showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar),"裁剪时长最短1秒钟")
                }
                else -> {
                    PermissionHelper.requestPermission(this,"用于保存音频",object : PermissionHelper.PermissionCallback{
                        override fun onGranted() {
                            // The actual save happens later, in adCloseCallBack.
                            showAdImmediately()
                        }
                    } , "android.permission.MANAGE_EXTERNAL_STORAGE")
                }
            }
        }
    }
    private fun saveClip(){
        showMessageDialog("保存中")
        // The output name comes from FileUtils.generateName and goes into the App audio folder
        // with an .mp3 extension.
        val outputPath = App.getInstance().getAudioPath()+"/"+ FileUtils.generateName()+".mp3"
        val commandList = RxFFmpegCommandList()
        // -ss and -t come before -i, so they cut the input and the fade times below count from
        // the start of the clip, not of the source file.
        commandList.append("-ss")
        // Times are decimal seconds: startMs 1,500 becomes 1.5.
        commandList.append((startMs/1000.0).toString())
        // A 2,900 ms selection saves as 2.9 s. The save check rejects selections under 1,000 ms,
        // so this is at least 1.
        val duration = (endMs - startMs) / 1000.0
        commandList.append("-t")
        commandList.append(duration.toString())
        commandList.append("-i")
        commandList.append(mediaModel.path)
        commandList.append("-af")
        // The first filter fades in from 0 for fadeInSeconds. The second starts fading out
        // fadeOutSeconds before the end of the clip. Example: duration 10, in 2, out 3 gives
        // st=7.0:d=3. Each value is capped at a third of the clip, so the two fades never overlap.
        commandList.append("afade=t=in:ss=0:d=$fadeInSeconds,afade=t=out:st=${duration - fadeOutSeconds}:d=$fadeOutSeconds")
        commandList.append(outputPath)
        // Kept in a field so onDestroy can dispose it if the activity closes mid-run.
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Speed-Change-Tone-onCancel")
            }
            override fun onError(message: String) {
                // Both onError and onFinish close the loading dialog opened at the start of
                // saveClip.
                dismissLoading()
                showTimedDialog3(findViewById<QMUITopBarLayout>(R.id.topBar),"音频有误或已被处理过！")
            }
            override fun onFinish() {
                dismissLoading()
                MediaUtils.refreshSystemMedia(context, outputPath)
                Toast.makeText(this@FadeActivity, "已保存", Toast.LENGTH_SHORT).show()
                // The activity closes only after a successful save; on error the user stays here
                // and can change the settings.
                finish()
            }
            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-Change-Tone-progress: $progress")
            }
        }
        // The command runs asynchronously; results arrive only through the subscriber callbacks.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(ffmpegSubscriber)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_fade
    }
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("淡入淡出")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val contentView = findViewById<View>(android.R.id.content)
        // The root content's first child is checked before the cast, so layouts without a
        // SwipeBackLayout are left unchanged.
        if(contentView is ViewGroup && null != contentView.getChildAt(0) && contentView.getChildAt(0) is SwipeBackLayout){
            (contentView.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // Without a Model extra the activity finishes and returns before setup, so nothing reads
        // the uninitialized mediaModel.
        intent.getParcelableExtra<MediaModel>("Model")?.run {
            mediaModel = this
        } ?:let {
            finish()
            return
        }
        setupPlayer()
        setupListeners()
        // Posted so refreshView runs after the pending layout pass.
        findViewById<CropView>(R.id.crop_view).post { findViewById<CropView>(R.id.crop_view).refreshView() }
        attachAdView(findViewById<FrameLayout>(R.id.bannerView))
    }
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Deferred with post so saveClip runs on a later main-loop turn, after the base class has
        // handled the close.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            saveClip()
        }
    }
    private fun dismissLoading() {
        dismissMessageDialog()
    }

    /**
     * The timer is stopped with shutdown true so no new executor is created, and queued ticks are
     * removed so the handler does not read the player after release.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        progressHandler.removeCallbacksAndMessages(null)
        player.release()
        ffmpegSubscriber?.dispose()
    }
    override fun onPause() {
        if(player.isPlaying){
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(
                R.mipmap.ic_play)
            player.pause()
        }
        // The position is stored playing or not; onResume seeks back to it.
        pausePosition = player.currentPosition
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        // Restores the position stored in onPause, so playback resumes where it stopped.
        player.seekTo(pausePosition)
    }
    /**
     * CropView calls this with the span bounds in milliseconds.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if(startMs != start){
            startMs = start
            // The player seeks only when the start moved; dragging only the end leaves playback
            // where it is.
            player.seekTo(start)
        }
        if(endMs != end){
            endMs = end
        }
        findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(endMs - startMs)
        findViewById<TextView>(R.id.tv_crop).text = "已选："+ findViewById<TextView>(R.id.tv_time2).text
        findViewById<TextView>(R.id.tv_play).text = "播放："+ MediaUtils.formatTime(start)
        // The seek bar covers just the span, matching progress measured from startMs.
        findViewById<SeekBar>(R.id.sb_music).max = endMs - startMs
        // Example: start 7,000 and end 16,500 give 9,500 ms, so each fade may reach 3 s; both
        // fades reset because old values may exceed the new cap.
        maxFadeSeconds = (end-start) / 3000
        fadeInSeconds = 0
        fadeOutSeconds = 0
        findViewById<TextView>(R.id.tv_time_in_v).text = (fadeInSeconds).toString()+"秒"
        findViewById<TextView>(R.id.tv_time_out_v).text = (fadeOutSeconds).toString()+"秒"
        // With fades at 0 they cannot be reduced further; they can grow only if the cap allows
        // at least 1 s.
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_in).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_reduce_out).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_in).isEnabled = maxFadeSeconds > 0
        findViewById<QMUIAlphaImageButton>(R.id.qib_add_out).isEnabled = maxFadeSeconds > 0
    }
}
