/*
 * Previews an audio file with voice effects and saves a trimmed, filtered copy. init reads the
 * MediaModel extra, loads it into the MediaPlayer and wires the views. Picking an effect runs
 * FFmpeg over the source file into a cache wav, which preparePlayer then plays; item 0 plays the
 * source file again. Saving goes through a permission request and an ad, and adCloseCallBack then
 * runs saveAudio, a second FFmpeg pass with trim and filter. A 50 ms executor posts ticks to a
 * main-thread handler that moves the seek bar, using the shared startPosition, endPosition,
 * seeking and outputPath state.
 */
package com.jaldedex.ringtone.maker.activity

import app.core.ui.common.util.FileUtils
import app.core.ui.common.util.TransformTypeLists
import app.permission.request.PermissionHelper

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.adapter.TransformTypeAdapter
import com.qmuiteam.qmui.arch.SwipeBackLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_voice.*
import org.jetbrains.anko.startActivity

@SuppressLint("SetTextI18n")
class VoiceActivity : AdActivity() {
    override fun getLayoutId() = R.layout.activity_voice
    companion object {
        /**
         * Passes the model under the "Model" key that init reads back; a null context starts
         * nothing.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<VoiceActivity>("Model" to model)
        }
    }
    private lateinit var adapter: TransformTypeAdapter
    /**
     * Adapter index of the last effect applied by changeVoice; saveAudio takes its filter from
     * this item, so it has to match the preview the user heard.
     */
    private var selectedPosition = 0
    /**
     * Guards the one-time UI setup in the prepared listeners; it is cleared before a new file is
     * prepared so the bar max and total time follow that file.
     */
    private var prepared = false
    /**
     * True while the user drags the seek bar, so the timer handler stops overwriting the thumb.
     */
    private var seeking = false
    private var timerRunning = false
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * Trim window in milliseconds; the seek bar counts from startPosition, and saving cuts from
     * startPosition to endPosition.
     */
    private var startPosition = 0
    private var endPosition = 0
    private var pausedPosition = 0
    private lateinit var mediaModel: MediaModel
    private var subscriber: RxFFmpegSubscriber? = null // 保存subscriber引用
    private val player = MediaPlayer()
    /**
     * Bound to the main looper, so the timer thread's ticks touch views only on the UI thread.
     * Example: startPosition 0 and currentPosition 2500 while playing give progress 2500.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) return
            val time = player.currentPosition
            if (player.isPlaying && time < endPosition) {
                sbMusic.progress = time - startPosition
            } else if (time >= endPosition) {
                if (player.isPlaying) player.pause()
                // Reaching endPosition rewinds to startPosition and resets the bar to zero; a
                // pause keeps its place.
                player.seekTo(startPosition)
                ivMusicPlay.setImageResource(R.drawable.app_ic_play)
                sbMusic.progress = 0
            }
        }
    }
    /**
     * Path of the file the preview player plays: empty at first, then either the source file or a
     * cache wav made by changeVoice.
     */
    private var outputPath = ""

    override fun init() {

        topBar.setTitle("音频变声器")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        // A missing extra finishes the activity and returns before any player or view setup.
        mediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run { finish(); return }
        preparePlayerForModel()
        initViews()

        // 禁用滑动返回
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            (it.getChildAt(0) as? SwipeBackLayout)?.apply {
                setEnableSwipeBack(false)
            }
        }
        val pickerAudio = registerForActivityResult(MediaPickerContract()) {
            onPickerResult(it)
        }
        viewMusic.setOnClickListener { pickerAudio.launch(App.audioPickerParameter()) }

    }
    private fun onBackClick(view: View) {
        finish()
    }

    private fun initViews() {
        ivMusicPlay.setOnClickListener {
            onPlayClick(it)
        }
        sbMusic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress is an offset from startPosition, so the label shows time within the
                // trim window, not within the file.
                tvPlayTime.text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Adds startPosition back to turn the bar offset into a player position.
                player.seekTo(sbMusic.progress + startPosition)
            }
        })
        adapter = TransformTypeAdapter(TransformTypeLists.getEffectTypes())
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            onItemClick(baseQuickAdapter, view, position)
        }
        recyclerMusic.layoutManager = GridLayoutManager(this, 4)
        (recyclerMusic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerMusic.adapter = adapter
        tvSave.setOnClickListener { onSaveClick(it) }

    }

    private fun onItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Playback pauses first so the old file is not heard while a new one is built or prepared.
        if (player.isPlaying) {
            ivMusicPlay.setImageResource(R.drawable.app_ic_play)
            player.pause()
        }
        // Acts only when updateCheckPosition returns true. Item 0 goes back to the source file
        // without FFmpeg and leaves selectedPosition unchanged; any other item renders a filtered
        // copy.
        if (adapter.updateCheckPosition(position)) {
            if (position != 0) {
                selectedPosition = position
                changeVoice()
            } else {
                outputPath = mediaModel.path
                preparePlayer()
            }
        }
    }

    private fun onSaveClick(view: View) {
        // Checks run in order: no effect chosen, then a window under 1000 ms (start 0 and end 800
        // give 800, which is rejected), and otherwise a permission request whose grant leads
        // through the ad to saving.
        if (adapter.getBaseCheckPosition() == 0) showTimedDialog4(
            topBar,
            "没有变声，无需保存"
        ) else if (endPosition - startPosition < 1000) showTimedDialog4(
            topBar,
            "裁剪时长最短1秒钟"
        ) else PermissionHelper.requestPermission(this, "用于保存音频", object :
            PermissionHelper.PermissionCallback {
            override fun onGranted() {
                onPermissionGranted()
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    private fun onPermissionGranted() {
        // Saving resumes in adCloseCallBack once this ad is closed.
        showAd("funcVoiceSave")
    }

    private fun onCompletion(mp: MediaPlayer) {
        ivMusicPlay.setImageResource(R.drawable.app_ic_play)
    }

    private fun onPickerResult(result: MediaPickerResult) {
        if (result.isPicker) {
            val picked = result.first
            // Picking the same path again changes nothing.
            if (mediaModel.path != picked.path) {
                // The old preview goes; the new file is what the original item plays.
                if (outputPath.isNotEmpty() && outputPath != mediaModel.path) FileUtils.deleteFile(outputPath)
                outputPath = picked.path
                mediaModel = picked
                // Cleared so the new file's prepared listener fills in the time labels and the bar
                // max.
                prepared = false
                preparePlayerForModel()
                // Resets the grid to the original item, which matches the player now holding the
                // picked file.
                adapter.updateCheckPosition(0)
            }
        }
    }

    private fun preparePlayer() {
        // Prepares synchronously on the calling thread; onPrepared then sets the window to the
        // whole file and presses play, so each effect or revert starts playing at once.
        player.apply {
            prepared = false
            reset()
            setDataSource(outputPath)
            isLooping = false
            setOnPreparedListener { onPrepared() }
            setOnCompletionListener { onCompletion(it) }
            prepare()
        }
    }

    /**
     * Loads the source file without auto-play. Unlike preparePlayer, it neither clears prepared
     * nor resets startPosition, so the listener updates the UI only when the caller has already
     * cleared prepared. It also sets the title.
     */
    private fun preparePlayerForModel() {
        player.apply {
            reset()
            setDataSource(mediaModel.path)
            isLooping = false
            prepare()
            setOnPreparedListener {
                if (!prepared) {
                    val durationText = MediaUtils.formatTime(duration)
                    tvPlayTime.text = "00:00"
                    tvTotalTime.text = durationText
                    sbMusic.max = duration
                    sbMusic.progress = 0
                    endPosition = duration
                    prepared = true
                }
            }
            setOnCompletionListener { onCompletion(it) }
            tvMusicTitle.text = mediaModel.name
        }
    }

    private fun onPrepared() {
        if (!prepared) {
            val total =
                MediaUtils.formatTime(player.duration)
            tvPlayTime.text = "00:00"
            tvTotalTime.text = total
            sbMusic.max = player.duration
            sbMusic.progress = 0
            startPosition = 0
            endPosition = player.duration
            prepared = true
            // performClick goes through onPlayClick, which starts playback and the timer.
            ivMusicPlay.performClick()
        }
    }

    private fun onPlayClick(view: View) {
        if (player.isPlaying) {
            ivMusicPlay.setImageResource(R.drawable.app_ic_play)
            player.pause()
        } else {
            ivMusicPlay.setImageResource(R.drawable.app_ic_pause)
            player.start()
            // startTimer returns early while the timer runs, so the 50 ms ticks carry on across
            // pause and play.
            startTimer()
        }
    }

    private fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        stopTimer()
        timerRunning = true
        // Setting the flag before stopTimer makes stopTimer shut down any earlier executor and
        // build a fresh one, so executor is non-null here. stopTimer leaves the flag false, so it
        // is set again for onDestroy to stop the timer.
        executor!!.scheduleAtFixedRate({
            handler.sendEmptyMessage(0)
        }, 0, 50, TimeUnit.MILLISECONDS)
    }

    /**
     * Does nothing unless the timer is running. With isDestroy false, a fresh two-thread executor
     * replaces the old one, ready for the next startTimer; with true, executor stays null.
     */
    private fun stopTimer(isDestroy: Boolean = false) {
        if (timerRunning) {
            timerRunning = false
            try {
                executor?.let {
                    // shutdown stops the periodic task from running again; ticks already posted
                    // can still reach the handler, and onDestroy clears them.
                    it.shutdown()
                    executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if(!isDestroy) {
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    private fun saveAudio() {
        showMessageDialog("保存中")
        // Writes a new wav under the app's audio folder. The filter is run again on the source
        // file instead of reusing the preview, so the trim and the effect are applied in one pass.
        val outputFile = App.getInstance().getAudioPath() + "/" + FileUtils.generateName() + "." + "wav"
        val cmdlist = RxFFmpegCommandList()
        cmdlist.append("-i")
        cmdlist.append(mediaModel.path)
        cmdlist.append("-ss")
        // Decimal seconds: start 1500 and end 4800 give -ss 1.5 and -t 3.3.
        cmdlist.append((startPosition / 1000.0).toString())
        cmdlist.append("-t")
        cmdlist.append(((endPosition - startPosition) / 1000.0).toString())
        val cmd = adapter.getItem(selectedPosition).cmd
        // A null or empty cmd adds no filter, which gives a plain trimmed copy.
        if (!cmd.isNullOrEmpty()) {
            cmdlist.append("-filter_complex")
            cmdlist.append(cmd)
        }
        cmdlist.append(outputFile)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Voice-save-onFinish")
                dismissMessageDialog()
                // Deletes the preview at outputPath, registers the saved file with the media
                // store, then closes the activity.
                FileUtils.deleteFile(outputPath)
                MediaUtils.refreshSystemMedia(context, outputFile)
                Toast.makeText(this@VoiceActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onError(message: String?) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-save-progress: $progress")
            }

            override fun onCancel() {
                println("Voice-save-onCancel")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdlist.build()).subscribe(subscriber)
    }

    private fun changeVoice() {
        showMessageDialog("变声中")
        // Renders the whole source file with the effect into the cache folder; trimming happens
        // only at save time.
        val outputFile = App.getInstance().getCacheTempPath() + "/" + FileUtils.generateName() + "." + "wav"
        val cmdlist = RxFFmpegCommandList()
        cmdlist.append("-i")
        cmdlist.append(mediaModel.path)
        val cmd = adapter.getItem(selectedPosition).cmd
        if (!cmd.isNullOrEmpty()) {
            cmdlist.append("-filter_complex")
            cmdlist.append(cmd)
        }
        cmdlist.append(outputFile)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Voice-change-onFinish")
                dismissMessageDialog()
                // Deletes the previous preview unless it is the source file itself, then plays the
                // new render.
                if (outputPath.isNotEmpty() && outputPath != mediaModel.path) FileUtils.deleteFile(outputPath)
                outputPath = outputFile
                preparePlayer()
            }

            override fun onError(message: String?) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-change-progress: $progress")
            }

            override fun onCancel() {
                println("Voice-change-onCancel")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdlist.build()).subscribe(subscriber)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Queued on the UI thread to run after the ad-close handling finishes.
        topBar.post {
            saveAudio()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Order matters here. The executor is stopped without being rebuilt, and pending ticks are
        // dropped so the handler never reads a released player. Then the player is released and
        // any FFmpeg job is disposed.
        stopTimer(true)
        handler.removeCallbacksAndMessages(null)
        player.release()
        subscriber?.dispose() // 取消RxFFmpeg任务
    }

    override fun onPause() {
        if (player.isPlaying) {
            ivMusicPlay.setImageResource(R.drawable.app_ic_play)
            player.pause()
        }
        // Recorded playing or not, so onResume seeks back to where the player was.
        pausedPosition = player.currentPosition
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // pausedPosition starts at 0, so the first resume seeks to the start.
        player.seekTo(pausedPosition)
    }
}
