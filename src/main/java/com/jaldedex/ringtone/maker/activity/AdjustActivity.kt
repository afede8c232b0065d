/*
 * Lets the user trim a picked audio file to a time range and re-encode it with a chosen sample
 * rate and bitrate, previewing the range with one reused MediaPlayer. CropView reports the range
 * through onUpdateTime into startTime and endTime, in milliseconds, and the seek bar counts from
 * startTime rather than from zero. A 50 ms background tick posts messages to a main-looper
 * handler, which moves the seek bar and rewinds the player at endTime. Saving checks the length,
 * asks for storage permission and calls showAdImmediately; processAudio runs from adCloseCallBack.
 * processAudio builds the ffmpeg command from the range and from the texts of the two parameter
 * labels, which the bottom-sheet dialogs write.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.adapter.AdjustAdapter
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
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

/**
 * The class implements CropView.Listener so that range changes from the crop view arrive in
 * onUpdateTime; all times in the class are milliseconds.
 */
@SuppressLint("SetTextI18n")
class AdjustActivity : AdActivity(), CropView.Listener {

    override fun getLayoutId(): Int {
        return R.layout.activity_adjust
    }

    /**
     * Set in init before preparePlayer runs, and replaced only when the picker returns a file with
     * a different path.
     */
    private lateinit var mMediaModel: MediaModel

    /**
     * The selected range; endTime starts as the full duration from the prepared listener and
     * afterwards follows onUpdateTime.
     */
    private var startTime = 0
    private var endTime = 0
    /**
     * Lets the prepared listener fill the labels and the seek bar only once per file; it is
     * cleared before a newly picked file is prepared.
     */
    private var isPrepared = false
    /**
     * A single instance for every file: preparePlayer resets it before setting a new source, and
     * onDestroy releases it.
     */
    private val player = MediaPlayer()

    /**
     * Null until the first startProgressTimer; isTracking pauses the handler's updates while the
     * user drags the seek bar.
     */
    private var progressExecutor: ScheduledThreadPoolExecutor? = null
    private var isTimerRunning = false
    private var isTracking = false
    private var savedPosition = 0

    private var processSubscriber: RxFFmpegSubscriber? = null

    /**
     * Runs on the main looper, so it can update views even though the messages come from executor
     * threads.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isTracking) return
            val currentPosition = player.currentPosition
            if (player.isPlaying && currentPosition < endTime) {
                findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatTime(currentPosition)}"
                // Progress is relative to the range, so position 5300 with startTime 2000 gives
                // progress 3300.
                findViewById<SeekBar>(R.id.sb_music).progress = currentPosition - startTime
            } else if (currentPosition >= endTime) {
                // Only the end of the selection rewinds; a pause keeps its place.
                if (player.isPlaying) player.pause()
                player.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatTime(startTime)}"
                findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }

    /**
     * Setting the flag before calling stopProgressTimer makes that call run its body: it shuts
     * down any previous executor, creates a fresh two-thread one and sets the flag back to false.
     * The flag is set again once the 50 ms tick is scheduled, so the tick runs until onDestroy
     * shuts it down.
     */
    private fun startProgressTimer() {
        if (!isTimerRunning) {
            isTimerRunning = true
            stopProgressTimer()
            isTimerRunning = true
            // Starts at once and repeats every 50 ms; the pool thread only sends an empty message,
            // and the handler does the view work.
            progressExecutor!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Does nothing while the flag is false. With destroy true it shuts the executor down and
     * leaves it null; otherwise the finally block puts a new two-thread executor in place for the
     * next schedule. The return inside try still runs finally, which is why the destroy check is
     * repeated there.
     */
    private fun stopProgressTimer(destroy: Boolean = false) {
        if (isTimerRunning) {
            isTimerRunning = false
            try {
                progressExecutor?.shutdown()
                progressExecutor = null
                if(destroy) return
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if(!destroy) progressExecutor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("参数调整")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The screen cannot work without a model, so a missing extra ends it before the player is
        // touched.
        val mediaModel = intent.getParcelableExtra<MediaModel>("Model")
        if(mediaModel == null) {
            finish()
            return
        }
        this.mMediaModel = mediaModel
        preparePlayer()
        // The content view's first child is checked before the cast, so swipe-back is turned off
        // only when that child is a SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        // post defers refreshView to the main thread's queue, so it runs after the crop view has
        // been attached.
        findViewById<CropView>(R.id.cropView).post { findViewById<CropView>(R.id.cropView).refreshView() }

        // The launcher is registered while init runs and then captured by the reselect button.
        // Picking the file that is already loaded is ignored.
        val select = registerForActivityResult(MediaPickerContract()) { res ->
            if(res.isPicker) {
                val media = res.first
                if(mMediaModel.path != media.path) {
                    this.mMediaModel = media
                    isPrepared = false
                    preparePlayer()
                }
            }
        }
        findViewById<LinearLayout>(R.id.btn_reselect).setOnClickListener {
            select.launch(App.audioPickerParameter())
        }
        attachAdView(findViewById<FrameLayout>(R.id.native_ad_container))
    }

    /**
     * The work is posted to the top bar, so processAudio runs after this callback returns.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.topBar).post(Runnable {
            processAudio()
        })
    }

    /**
     * The order matters: the timer stops without a new executor, pending ticks are dropped so none
     * touch the released player, and then the ffmpeg subscriber is disposed so its callbacks stop
     * arriving.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressTimer(true)
        progressHandler.removeCallbacksAndMessages(null)
        player.release()
        processSubscriber?.dispose()
    }

    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
            player.pause()
        }
        // The position is saved playing or not, and restored on resume.
        savedPosition = player.currentPosition
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume savedPosition is still 0, so playback starts from the beginning.
        player.seekTo(savedPosition)
    }

    private fun preparePlayer() {
        // reset lets the reused player take a new data source. prepare is synchronous, so it
        // blocks the main thread while the file is opened.
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            if(!isPrepared) {
                val duration = MediaUtils.formatTime(player.duration)
                findViewById<TextView>(R.id.tv_crop).text = "已选：${duration}"
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00"
                findViewById<TextView>(R.id.tv_all).text = "全部：${duration}"
                findViewById<TextView>(R.id.tv_time1).text = "00:00"
                findViewById<TextView>(R.id.tv_time2).text = duration
                // The maximum is the full duration until onUpdateTime narrows it to the length of
                // the range.
                findViewById<SeekBar>(R.id.sb_music).max = player.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0
                // Gives the crop view the duration and this activity as its listener, and from
                // then on range changes come back through onUpdateTime.
                findViewById<CropView>(R.id.cropView).setListener(player.duration, this)
                endTime = player.duration
                isPrepared = true
            }
        }
        // Only the icon changes here; rewinding to startTime is left to the progress handler.
        player.setOnCompletionListener { findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play) }

        findViewById<TextView>(R.id.tv_title).text = mMediaModel.name

        // Each call to preparePlayer sets this listener and the ones below again, replacing the
        // earlier ones.
        findViewById<QMUIAlphaImageButton>(R.id.btn_play).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                player.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_pause)
                player.start()
                startProgressTimer()
            }
        }

        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is relative, so this label shows the time elapsed inside the range and
                // not the position in the file.
                findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTracking = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTracking = false
                // The relative progress is converted back to an absolute position: progress 3000
                // with startTime 2000 seeks to 5000.
                player.seekTo(startTime + findViewById<SeekBar>(R.id.sb_music).progress)
            }
        })

        findViewById<QMUIAlphaTextView>(R.id.qtv_ar).setOnClickListener {
            showSampleRateDialog()
        }

        findViewById<QMUIAlphaTextView>(R.id.qtv_ab).setOnClickListener {
            showBitrateDialog()
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_save).setOnClickListener {
            // A selection must last at least one second.
            if(endTime - startTime < 1000) {
                showTimedDialog4(findViewById(R.id.topBar), "裁剪时长最短1秒钟")
            } else {
                val callback: PermissionHelper.PermissionCallback = object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        showAdImmediately()
                    }
                }
                // Only the granted path leads to showAdImmediately, and from there to
                // adCloseCallBack and processAudio.
                PermissionHelper.requestPermission(this, "用于保存音频", callback, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        }
    }

    private fun processAudio() {
        showMessageDialog("调整中")
        // The output goes into the app's audio folder under a generated name with an .mp3
        // extension.
        val path = App.getInstance().getAudioPath() + "/" + FileUtils.generateName() + ".mp3"
        val command = RxFFmpegCommandList().apply {
            append("-i")//输入文件
            append(mMediaModel.path)//数据来源
            append("-ss")//开始时间，可以为秒、分:秒
            // Milliseconds become decimal seconds. With startTime 2500 and endTime 9800, this
            // gives -ss 2.5 and -t 7.3.
            append((startTime / 1000.0).toString())
            append("-t")//获取时长，可以为秒、分:秒
            append(((endTime - startTime) / 1000.0).toString())
            append("-ar")//音频采样率
            // The label holds the sample rate chosen in the dialog as plain digits, for example
            // "44100", which ffmpeg takes as it is.
            append(findViewById<QMUIAlphaTextView>(R.id.qtv_ar).text.toString())
            append("-ab")//音频比特率
            // The number is kept with ffmpeg's kilo suffix, so "128 kbit/s" is passed as "128k".
            append(findViewById<QMUIAlphaTextView>(R.id.qtv_ab).text.toString().replace(" kbit/s", "k"))

            append(path)//输出文件
        }
        // Kept in a field so onDestroy can dispose it while a run is still going.
        processSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                dismissMessageDialog()
                // The new file is registered with the system media store before the screen closes.
                MediaUtils.refreshSystemMedia(context, path)
                Toast.makeText(this@AdjustActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Adjust-progress: $progress")
            }

            override fun onCancel() {
                println("Adjust-onCancel")
            }

            // On failure the screen stays open, so the user can change the settings and save
            // again.
            override fun onError(message: String?) {
                dismissMessageDialog()
                showTimedDialog3(findViewById(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribe(processSubscriber)
    }

    /**
     * Only a change of the start seeks the player; a new end is just stored, and the handler stops
     * playback when it reaches it.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if(this.startTime != startTime) {
            this.startTime = startTime
            player.seekTo(startTime)
        }
        if(this.endTime != endTime) {
            this.endTime = endTime
        }
        // This line must run before the next one, which copies its text. With start 2500 and end
        // 9800 it shows 7.3 seconds, and the seek bar maximum becomes 7300.
        findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(this.endTime - this.startTime)
        findViewById<TextView>(R.id.tv_crop).text = "已选：${findViewById<TextView>(R.id.tv_time2).text}"
        findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatTime(this.startTime)}"
        findViewById<SeekBar>(R.id.sb_music).max = this.endTime - this.startTime
    }

    /**
     * Built on the first open and reused afterwards. Index 1 is "44100" in the list below.
     */
    private var sampleRateDialog: BottomSheetDialog? = null
    private var sampleRateIndex = 1

    private fun showSampleRateDialog() {
        if(sampleRateDialog == null) {
            sampleRateDialog = BottomSheetDialog(this, R.style.CustomDialog)
            sampleRateDialog?.setContentView(R.layout.dialog_adjust)
            sampleRateDialog?.findViewById<TextView>(R.id.tv_title)?.text = "音频采样率"
            val adapter = AdjustAdapter(arrayListOf(
                "48000",
                "44100",
                "32000",
                "24000",
                "22050",
                "16000",
                "11025",
                "8000",
            ))
            // A tap only moves the highlight; the choice is kept only when the save button is
            // pressed.
            adapter.setOnItemClickListener { _, _, pos -> adapter.selectItem(pos) }
            sampleRateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.layoutManager = LinearLayoutManager(this)
            sampleRateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.adapter = adapter
            sampleRateDialog?.dismissWithAnimation = true

            sampleRateDialog?.findViewById<QMUIAlphaImageButton>(R.id.dialog_close)?.setOnClickListener {
                if(sampleRateDialog?.isShowing == true) {
                    sampleRateDialog?.cancel()
                }
            }

            sampleRateDialog?.findViewById<QMUIAlphaImageButton>(R.id.dialog_save)?.setOnClickListener {
                if(sampleRateDialog?.isShowing == true) {
                    sampleRateDialog?.cancel()
                    // The index is stored only here, so closing the dialog with the close button
                    // discards a new highlight.
                    sampleRateIndex = adapter.selectedPosition()
                    findViewById<QMUIAlphaTextView>(R.id.qtv_ar).text = adapter.selectedText()
                }
            }
        }
        if(sampleRateDialog?.isShowing == false) {
            // Each time the dialog is shown, the highlight is reset to the last saved index.
            sampleRateDialog?.show()
            (sampleRateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.adapter as AdjustAdapter).selectItem(sampleRateIndex)
        }
    }

    /**
     * Built on the first open and reused afterwards. Index 2 is "64 kbit/s" in the list below.
     */
    private var bitrateDialog: BottomSheetDialog? = null
    private var bitrateIndex = 2

    private fun showBitrateDialog() {
        if(bitrateDialog == null) {
            bitrateDialog = BottomSheetDialog(this, R.style.CustomDialog)
            bitrateDialog?.setContentView(R.layout.dialog_adjust)
            bitrateDialog?.findViewById<TextView>(R.id.tv_title)?.text = "音频比特率"
            val adapter = AdjustAdapter(arrayListOf(
                "16 kbit/s",
                "32 kbit/s",
                "64 kbit/s",
                "96 kbit/s",
                "128 kbit/s",
                "160 kbit/s",
                "192 kbit/s",
                "256 kbit/s",
            ))
            adapter.setOnItemClickListener { _, _, pos -> adapter.selectItem(pos) }
            bitrateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.layoutManager = LinearLayoutManager(this)
            bitrateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.adapter = adapter
            bitrateDialog?.dismissWithAnimation = true

            bitrateDialog?.findViewById<QMUIAlphaImageButton>(R.id.dialog_close)?.setOnClickListener {
                if(bitrateDialog?.isShowing == true) {
                    bitrateDialog?.cancel()
                }
            }

            bitrateDialog?.findViewById<QMUIAlphaImageButton>(R.id.dialog_save)?.setOnClickListener {
                if(bitrateDialog?.isShowing == true) {
                    bitrateDialog?.cancel()
                    // As with the sample rate, the index and the label change only on save, and
                    // processAudio later reads the label text.
                    bitrateIndex = adapter.selectedPosition()
                    findViewById<QMUIAlphaTextView>(R.id.qtv_ab).text = adapter.selectedText()
                }
            }
        }
        // Each time the dialog is shown, the highlight is reset to the last saved bitrate.
        if(bitrateDialog?.isShowing == false) {
            bitrateDialog?.show()
            (bitrateDialog?.findViewById<RecyclerView>(R.id.recycler_adjust)?.adapter as AdjustAdapter).selectItem(bitrateIndex)
        }
    }

    companion object Launcher {

        /**
         * With a null context the safe call makes this do nothing.
         */
        fun start(context: Context?, model: MediaModel) {
            // The extra key "Model" must match the one read in init, which closes the screen
            // if it is missing.
            context?.startActivity<AdjustActivity>("Model" to model)
        }
    }

}
