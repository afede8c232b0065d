/*
 * Records one audio clip into a file from RecordUtils, then lets the user play it back with a seek
 * bar before saving or resetting. recordState drives the flow: 0 means nothing is recorded, 3
 * means recording is running, and -1 is set when the user stops. The save handler, the back
 * handler and the record button each branch on it. Stopping waits 500 ms before finishRecording
 * stops the recorder, checks the file and prepares the MediaPlayer. During playback a background
 * executor ticks every 50 ms and posts to a main-looper handler, which moves the seek bar;
 * onDestroy shuts down the executor, clears the handler and releases the player.
 */
package com.jaldedex.ringtone.maker.activity

import android.Manifest
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.SeekBar
import android.widget.TextView
import app.core.ui.common.util.FileUtils
import app.core.ui.common.util.RecordUtils
import app.permission.request.PermissionHelper
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RecordActivity : AdActivity() {
    /**
     * 0, 3 and -1 are the only values set in this class; toggleRecording makes the moves between
     * them and reset returns to 0.
     */
    private var recordState = 0
    private lateinit var recordUtils: RecordUtils
    /**
     * One player serves the whole activity: preparePlayer resets it for each new file and
     * onDestroy releases it, so it must not be used after that.
     */
    private val mediaPlayer = MediaPlayer()
    private var duration = 0
    /**
     * It is added to seek targets and subtracted from player positions; nothing in this class
     * changes it from 0, so bar and player positions match.
     */
    private var playOffset = 0
    private var startTime: Long = SystemClock.elapsedRealtime()
    private var recordFile: File? = null
    /**
     * True while the user drags the bar, so timer ticks don't move the thumb under the finger.
     */
    private var seeking = false
    /**
     * Guards onPrepared so the duration and bar max are set once per file; reset clears it.
     */
    private var prepared = false
    private var progressTimerRunning = false
    /**
     * Created by stopProgressTimer(false) and shut down by stopProgressTimer; it is null between
     * those.
     */
    var executor: ScheduledThreadPoolExecutor? = null
    override fun init() {
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            val child = it.getChildAt(0)
            // Edge swipe-back is turned off only when the first child of the content root is a
            // SwipeBackLayout; other layouts are left as they are.
            if (child is SwipeBackLayout) {
                (child).setEnableSwipeBack(false)
            }
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("录音")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        recordUtils = RecordUtils()
        // Playback reads getRecordDirectory() plus this name, while recording writes
        // getFilePath(), so the two must name the same file.
        recordFileName = recordUtils.generateFileName()
        findViewById<TextView>(R.id.tvFileName).text = recordFileName
        findViewById<TextView>(R.id.tvRecord).setOnClickListener { onRecordClick(it) }
        findViewById<TextView>(R.id.tvSave).setOnClickListener { onSaveClick(it) }
        findViewById<TextView>(R.id.tvReset).setOnClickListener { onResetClick(it) }

    }

    private fun onBackClick(view: View) {
        doOnBackPressed()
    }
    private fun onRecordClick(view: View) {
        // Both the record-audio and write-storage permissions are requested; toggleRecording runs
        // only from onGranted, so a refusal leaves the state unchanged.
        PermissionHelper.requestPermission(activityInstance, "用于录制和保存音频", object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                onPermissionGranted()
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    private fun onPermissionGranted() {
        toggleRecording()
    }
    private fun onSaveClick(view: View) {
        // State 0 has no file and state 3 is still recording. Any other value, which here means -1
        // after stopping, reports success and closes the screen 800 ms later. No file is copied
        // here; the recording stays where RecordUtils wrote it.
        when (recordState) {
            0 -> {
                showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "暂无录音文件")
            }
            3->{
                showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "当前正在录音，请先停止录音")
            }
            else -> {
                showTimedDialog2(findViewById<QMUITopBarLayout>(R.id.topBar), "录音已保存，可在我的作品查看")
                findViewById<QMUITopBarLayout>(R.id.topBar).postDelayed({ finish() }, 800)
            }
        }

    }
    private fun onResetClick(view: View) {
        // This works from any state: it returns to 0, hides the player controls and clears both
        // time labels. prepared is cleared so the next file's duration is read again.
        recordState = 0
        setMusicViewVisible(false)
        prepared = false
        findViewById<TextView>(R.id.tvPlayTime).text = "00:00"
        findViewById<TextView>(R.id.tvTotalTime).text = "00:00"
        // The file is deleted before a new name is made and before recordUtils.reset().
        FileUtils.deleteFile(recordUtils.getFilePath())
        recordFileName = recordUtils.generateFileName()
        findViewById<TextView>(R.id.tvFileName).text = recordFileName
        recordUtils.reset()
        findViewById<Chronometer>(R.id.chronometer).stop()
        // With the base set to now, the chronometer shows zero.
        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        findViewById<TextView>(R.id.tvRecord).text = "开始录制"

    }

    /**
     * Runs on the main looper, so the timer thread never touches views; each empty message from
     * onProgressTick is one refresh.
     */
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // While the user drags, the thumb position wins; releasing the bar seeks the player.
            if (seeking) return
            val currentPosition = mediaPlayer.currentPosition
            // The bar is in the same milliseconds as the player. With playOffset 0 and position
            // 1500, the progress is 1500. Once playback reaches duration, the player rewinds to
            // playOffset and the bar goes back to 0; a pause keeps its place.
            if (mediaPlayer.isPlaying && currentPosition < duration) {
                findViewById<SeekBar>(R.id.sbMusic).progress = (currentPosition - playOffset)
            } else if (currentPosition >= duration) {
                if (mediaPlayer.isPlaying) mediaPlayer.pause()
                mediaPlayer.seekTo(playOffset)
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_music_play)
                findViewById<SeekBar>(R.id.sbMusic).progress = (0)
            }
        }
    }

    /**
     * Called on each play. The flag makes repeated calls while the timer runs do nothing, so only
     * one schedule exists.
     */
    fun startProgressTimer() {
        if (!progressTimerRunning) {
            progressTimerRunning = true
            // The flag is set before this call on purpose. stopProgressTimer only acts while the
            // flag is true, so it shuts down any old executor and, with false, leaves a new one.
            // That is why the !! below holds. The flag is set again so onDestroy stops the timer.
            stopProgressTimer(false)
            progressTimerRunning = true
            // The first run is immediate, then one every 50 ms. The task only posts a message, so
            // the view work happens on the main thread.
            executor!!.scheduleAtFixedRate({
                onProgressTick()
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    private fun onProgressTick() {
        progressHandler.sendEmptyMessage(0)
    }

    // When release is false, a fresh executor is created for the next schedule.
    fun stopProgressTimer(release: Boolean) {
        // When the flag is already false this does nothing, so a second call is a no-op.
        if (progressTimerRunning) {
            progressTimerRunning = false
            try {
                // After shutdown the periodic task does not run again.
                executor?.shutdown()
                executor = null
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!release) {
                    // The pool has two core threads, but only one periodic task is ever scheduled
                    // on it.
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_record

    private fun toggleRecording() {
        // State 0 starts recording (0 to 3) and state 3 schedules the stop (3 to -1). State -1
        // ignores the tap, so a stopped clip can't be recorded again until reset.
        when (recordState) {
            0 -> {
                recordState = 3
                // The file is created before the recorder starts, because startRecording takes the
                // File.
                recordFile = FileUtils.createFile(recordUtils.getFilePath())
                // A recorder that fails to start leaves no file and no recording behind.
                if (!recordUtils.startRecording(recordFile!!)) {
                    FileUtils.deleteFile(recordUtils.getFilePath())
                    recordFile = null
                    recordState = 0
                    showTimedDialog3(findViewById<QMUITopBarLayout>(R.id.topBar), "录音失败")
                    return
                }
                // The time is taken after a successful start, so the chronometer counts from when
                // recording began.
                startTime = SystemClock.elapsedRealtime()
                findViewById<Chronometer>(R.id.chronometer).base = startTime
                findViewById<Chronometer>(R.id.chronometer).start()
                findViewById<TextView>(R.id.tvRecord).text = "暂停录制"
                setMusicViewVisible(false)
            }
            3 -> {
                // -1 is set at once, so a second tap during the 500 ms delay falls into the empty
                // branch and does not schedule another stop.
                recordState = -1
                findViewById<QMUITopBarLayout>(R.id.topBar).postDelayed({ finishRecording() }, 500)
            }
            else -> {}
        }
    }
    private fun finishRecording() {
        findViewById<Chronometer>(R.id.chronometer).stop()
        findViewById<TextView>(R.id.tvRecord).text = "录制结束"
        recordUtils.stopRecording()
        // Playback controls appear only if the recorder wrote something into the file. Otherwise
        // the empty file is deleted, the error tip is shown and the controls stay hidden.
        if (recordFile != null && recordFile!!.length() > 0) {
            MediaUtils.refreshSystemMedia(context, recordFile?.absolutePath)
            setMusicViewVisible(true)
            preparePlayer()
            // Play and seek listeners are attached only after a non-empty recording.
            setupSeekBar()
        } else {
            FileUtils.deleteFile(recordUtils.getFilePath())
            // Nothing was kept, so save must not report a recording: back to the start, as after
            // a failed start.
            recordState = 0
            findViewById<TextView>(R.id.tvRecord).text = "开始录制"
            showTimedDialog3(findViewById<QMUITopBarLayout>(R.id.topBar), "录音保存失败")
        }
    }

    fun setMusicViewVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.viewMusic).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.viewMusic).visibility = View.GONE
        }
    }

    private var recordFileName: String = ""
    /**
     * prepare() is synchronous and can throw on a bad source. reset() comes first so the same
     * player can take a new source after an earlier recording.
     */
    private fun preparePlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(recordUtils.getRecordDirectory() + "/" + recordFileName)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener { player -> this@RecordActivity.onPrepared(player) }
        mediaPlayer.setOnCompletionListener { player -> this@RecordActivity.onPlaybackCompleted(player) }
    }

    private fun onPlaybackCompleted(player: MediaPlayer?) {
        findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_music_play)
    }

    private fun onPrepared(player: MediaPlayer) {
        // Copies the player's duration into the total label, the bar max and duration. Example: a
        // duration of 5000 ms makes the bar run from 0 to 5000, and the total label shows
        // formatTime(5000).
        if (!prepared) {
            val durStr = MediaUtils.formatTime(mediaPlayer.duration)
            findViewById<TextView>(R.id.tvPlayTime).text = "00:00"
            findViewById<TextView>(R.id.tvTotalTime).text = durStr
            findViewById<SeekBar>(R.id.sbMusic).max = mediaPlayer.duration
            findViewById<SeekBar>(R.id.sbMusic).progress = 0
            duration = mediaPlayer.duration
            prepared = true
        }
    }
    fun setupSeekBar() {
        findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setOnClickListener { onPlayClick(it) }
        findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress changes from both user drags and timer updates, so the elapsed label
                // follows both.
                findViewById<TextView>(R.id.tvPlayTime).text = MediaUtils.formatTime(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Example: releasing at progress 2000 with playOffset 0 seeks to 2000 ms; the next
                // tick then moves the bar on from there.
                mediaPlayer.seekTo(findViewById<SeekBar>(R.id.sbMusic).progress + playOffset)
            }
        })
    }
    private  fun onPlayClick(view: View) {
        // Play also starts the timer. Pause leaves the timer running, and the handler then leaves
        // the bar where the player stopped.
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_music_play)
            mediaPlayer.pause()
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.mipmap.ic_music_pause)
            mediaPlayer.start()
            startProgressTimer()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing release as true means no new executor is made; pending handler messages are
        // removed before the player is released.
        stopProgressTimer(true)
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

    override fun doOnBackPressed() {
        // Back is refused only while recording (state 3); in any other state it goes to the
        // parent's handling.
        if (recordState == 3) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "当前正在录音，请先停止录音")
        } else {
            super.doOnBackPressed()
        }
    }
}
