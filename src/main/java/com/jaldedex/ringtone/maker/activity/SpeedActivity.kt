/*
 * Previews a picked audio file and saves a copy with its pitch, speed or both changed, using
 * FFmpeg commands run through RxFFmpeg. A single MediaPlayer plays the file while a scheduled
 * executor posts a message every 50 ms to a main-looper Handler that moves the progress bar, and a
 * user drag sets seeking so those updates hold off. The two sliders only record pitchLevel and
 * speedIndex. Saving checks them and the length, asks for storage permission and shows an ad, and
 * processing starts once the ad closes. The pitch step runs first when set and hands its temporary
 * output to the speed step, and the subscriber of each step is kept so onDestroy can dispose it.
 */
package com.jaldedex.ringtone.maker.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import app.core.ui.common.util.DecimalUtils
import app.core.ui.common.util.FileUtils
import app.permission.request.PermissionHelper
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class SpeedActivity : AdActivity() {

    /**
     * Source file being edited; set from the Model extra in init and replaced when another file is
     * picked.
     */
    private lateinit var mMediaModel: MediaModel
    /**
     * Holds whichever FFmpeg job is current, pitch or speed, so onDestroy disposes the one still
     * running.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    /**
     * Offset in milliseconds that the music bar's progress is measured from: player position is
     * progress plus trimStart, and it is also the cut start passed to FFmpeg.
     */
    private var trimStart = 0
    /**
     * One player for the whole screen: reset and reused for each picked file and released in
     * onDestroy.
     */
    val player = MediaPlayer()

    /**
     * Indexed by speedIndex, which is the sbSpeed progress, so that progress must stay within
     * 0..4; index 0 is treated as "speed unchanged" by the save check and by changePitch. Each
     * value is progress/2, the factor the tvSpeed label shows.
     */
    val speedOptions = arrayListOf(0, 0.5f, 1f, 1.5f,2f)
    var speedIndex = 0
    var pitchLevel = 0

    /**
     * Length in ms recorded from the player when it is prepared; it ends playback in the handler
     * and bounds the length checked on save.
     */
    private var duration = 0

    // Moves the progress bar while playing; rewinds to the start once the end is reached, and a pause keeps its place
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper even though the executor thread sends the messages, so views and
        // the player are touched from the UI thread.
        override fun handleMessage(msg: Message) {
            if (seeking) {
                return
            }
            val currentPosition = player.currentPosition
            if (player.isPlaying && currentPosition < duration) {
                findViewById<SeekBar>(R.id.sbMusic).progress = currentPosition - trimStart
            } else if (currentPosition >= duration) {
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(trimStart)
                findViewById<SeekBar>(R.id.sbMusic).progress = 0
            }
        }
    }

    
    /**
     * True while the user drags the music bar; the handler then skips its update so it does not
     * move the thumb under the finger.
     */
    var seeking = false
    /**
     * Created by stopProgressTimer(false) with two threads, and left null after a destroy stop.
     */
    private var executor : ScheduledThreadPoolExecutor? = null
    private var isPrepared = false

    override fun getLayoutId(): Int {
        return R.layout.activity_speed
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("变调变速")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener(this::onBackClick)

        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            .let { if (it is SwipeBackLayout) it.setEnableSwipeBack(false) }

        // Finishes and returns when the extra is missing, so the setup below never reads an
        // uninitialised lateinit model; the key matches the one start uses.
        mMediaModel = intent.getParcelableExtra("Model") ?: run { finish();return;}

        preparePlayer()
        setupMusicPicker()
        setupSaveButton()
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            // Processing begins only after the ad closes; posting queues it on the top bar's
            // message queue so it runs after this callback returns.
            startProcessing()
        }
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    private fun setupSaveButton() {
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Both at 0 means the output would equal the input, so no FFmpeg job runs.
            if (pitchLevel == 0 && speedIndex == 0) {
                showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "未改变，无需保存")
                return@setOnClickListener
            }

            // Needs at least 1000 ms between trimStart and the end: with trimStart 0, a duration
            // of 800 is rejected and 1000 passes.
            if (duration - trimStart < 1000) {
                showTimedDialog4(
                    findViewById<QMUITopBarLayout>(R.id.topBar),
                    "裁剪时长最短1秒钟"
                )
                return@setOnClickListener
            }
            PermissionHelper.requestPermission(this, "用于保存音频", object :
                PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    // Processing is not started here; adCloseCallBack starts it once the ad is
                    // closed.
                    showAdImmediately(); 
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        
    }
 
    private fun preparePlayer() {
        // reset lets the same player load a second file after a pick; prepare blocks until the
        // file is ready.
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener { mediaPlayer ->
            if (!isPrepared)  {
                findViewById<TextView>(R.id.tvPlayTime).text = "00:00"
                findViewById<TextView>(R.id.tvTotalTime).text =
                    MediaUtils.formatTime(player.duration)
                findViewById<SeekBar>(R.id.sbMusic).max = player.duration
                findViewById<SeekBar>(R.id.sbMusic).progress = 0
                // Bar setup runs once per file; picking a new file clears isPrepared again.
                isPrepared = true
                duration = player.duration
            }
        }
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.drawable.ic_play)
        }
        findViewById<TextView>(R.id.tvMusicTitle).text = mMediaModel.name
        // Starting playback also starts the progress timer; pausing leaves the timer running, and
        // the handler then leaves the bar in place.
        findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.drawable.ic_play)
                player.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.drawable.ic_pause)
                player.start()
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(R.id.sbMusic)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(R.id.tvPlayTime).text =
                        MediaUtils.formatTime(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    seeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seeking = false
                    // Progress is relative to trimStart, so the offset is added back before
                    // seeking.
                    player.seekTo(findViewById<SeekBar>(R.id.sbMusic).progress + trimStart)
                }
            })
    }

    private var timerRunning = false

    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.ivMusicPlay).setImageResource(R.drawable.ic_play)
            player.pause()
        }
        // Saved, playing or not, so onResume can seek back to where the player was.
        pausedPosition = player.currentPosition
        super.onPause()
    }

    var pausedPosition = 0
    override fun onResume() {
        super.onResume()
        // On the first resume pausedPosition is still 0, so playback sits at the beginning.
        player.seekTo(pausedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroy=true stops without creating a new executor, and queued messages are removed
        // before release so they do not reach the handler once the player is gone.
        stopProgressTimer(true)
        handler.removeCallbacksAndMessages(null)
        player.release()
        subscriber?.dispose()
    }

    private fun setupSliders() {
        findViewById<TextView>(R.id.tvSpeed).text = "音速：x0.0"
        findViewById<TextView>(R.id.tvTone).text = "音调：0.0"

        findViewById<SeekBar>(R.id.sbSpeed).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only recorded here; on save speedIndex picks the atempo factor from
                // speedOptions.
                speedIndex = progress
                findViewById<TextView>(R.id.tvSpeed).text =
                    "音速：x" + DecimalUtils.divide(
                        progress.toDouble(),
                        2.0,
                        1
                    )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })

        findViewById<SeekBar>(R.id.sbTone).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Non-negative levels get a plus sign: progress 3 shows +3.0.
                val toneText = if (progress >= 0) "音调：+" else "音调："
                pitchLevel = progress
                findViewById<TextView>(R.id.tvTone).text = toneText + pitchLevel.toDouble()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }
    
    private fun setupMusicPicker() {
        // registerForActivityResult must be called before the activity is started; calling it
        // later, for example from a click, throws.
        val pickerAudio = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            if (result.isPicker) {
                val model = result.first
                // Picking the same path again is ignored; a new path clears isPrepared so the bar
                // is set up anew, then reloads the player.
                if (mMediaModel.path != model.path) {
                    mMediaModel = model
                    isPrepared = false
                    preparePlayer()
                }
            }
        }

        findViewById<View>(R.id.viewMusic).setOnClickListener {
            pickerAudio.launch(App.audioPickerParameter())
        }

        setupSliders()
    }

    private fun startProgressTimer() {
        if (timerRunning) return
        timerRunning = true
        // timerRunning is set first so stopProgressTimer passes its guard; it shuts the old
        // executor down and creates the fresh one used below. It is set again so onDestroy stops
        // the timer.
        stopProgressTimer(false)
        timerRunning = true
        // Fires at once and then every 50 ms; each run only posts message 0 to the main-thread
        // handler.
        executor!!.scheduleAtFixedRate({handler.sendEmptyMessage(0)},0,50, TimeUnit.MILLISECONDS)
    }

    // Shuts the current executor down; a fresh one is created unless the screen is being destroyed
    private fun stopProgressTimer(destroy: Boolean) {
        if (!timerRunning) return
        timerRunning = false

        try{
            executor?.shutdown()
            executor = null
        }
        catch(ex : Exception){
            ex.printStackTrace()
        }
        finally {
            // finally runs even if shutdown throws, so a non-destroy stop always leaves a fresh
            // executor for startProgressTimer.
            if(!destroy) executor = ScheduledThreadPoolExecutor(2)
        }
    }

    private fun startProcessing(){
        // Pitch runs first; changePitch passes its output on to changeSpeed itself when the speed
        // also changed.
        if(pitchLevel != 0){
            changePitch()
            return
        }
        // With pitchLevel 0 the save check ensures speedIndex is not 0, so changeSpeed works on
        // the original file.
        changeSpeed(null)

    }

    

    private fun changePitch() {
        showMessageDialog("变调中")

        // Saved directly when the speed stays unchanged, otherwise kept as a temporary input for the speed change
        var outPath =
            if(speedIndex == 0)
                "${App.getInstance().audioPath}/${FileUtils.generateName()}.mp3"
            else{
                "${App.getInstance().cacheTempPath}/${FileUtils.generateName()}.mp3"
            }

        // With pitchLevel 12 the filter uses rate 96000 and atempo 0.5; with 0 both factors are 1.
        // The input is first resampled to the 48000 base rate the filter assumes.
        val cmd = RxFFmpegCommandList()
        cmd.append("-i").append(mMediaModel.path)
        // Start and length are passed in decimal seconds: trimStart 2500 gives 2.5, and duration
        // 65300 gives length 62.8.
        cmd.append("-ss").append("${trimStart / 1000.0}")
        cmd.append("-t").append("${(duration - trimStart) / 1000.0}")
        // Shifts the pitch by pitchLevel semitones while keeping the tempo
        cmd.append("-filter_complex").append("aresample=48000,asetrate=48000*2^($pitchLevel/12),atempo=1/2^($pitchLevel/12)")
        cmd.append(outPath)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                dismissMessageDialog()
                
                // With speed unchanged the output is already in audioPath and is the final file.
                if(speedIndex == 0) {

                    MediaUtils.refreshSystemMedia(context, outPath)
                    Toast.makeText(
                        this@SpeedActivity,
                        "已保存",
                        Toast.LENGTH_SHORT
                    ).show()
                    this@SpeedActivity.finish()
                    return
                }

                // The temporary file becomes the input; changeSpeed replaces subscriber with its
                // own job and deletes this file when it finishes.
                changeSpeed(outPath)
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-Change-Tone-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-Change-Tone-onCancel")
            }

            // On failure the dialog closes and the activity stays open with its settings, so the
            // user can try again.
            override fun onError(message: String) {
                dismissMessageDialog()
                showTimedDialog3(
                    findViewById<QMUITopBarLayout>(R.id.topBar),
                    "音频有误或已被处理过！"
                )
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmd.build())
            .subscribe(subscriber)
    }

    private fun changeSpeed(filePath : String?){
        showMessageDialog("变速中")

        // Always written to audioPath, since this step produces the final file.
        var outPath = "${App.getInstance().audioPath}/${FileUtils.generateName()}.mp3"

        val cmd = RxFFmpegCommandList()
        // filePath is the pitch step's temporary output, or null when only the speed changed.
        cmd.append("-i").append(if(filePath.isNullOrEmpty()) mMediaModel.path else filePath)
        // speedIndex 3 gives atempo=1.5, which plays the audio 1.5 times as fast.
        cmd.append("-filter_complex").append("atempo=${(speedOptions[speedIndex])}")
        cmd.append(outPath)
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                dismissMessageDialog()
                // Removes the temporary pitch output once the sped-up copy exists.
                FileUtils.deleteFile(filePath)

                MediaUtils.refreshSystemMedia(context, outPath)
                Toast.makeText(
                    this@SpeedActivity,
                    "已保存",
                    Toast.LENGTH_SHORT
                ).show()
                this@SpeedActivity.finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-onCancel")
            }

            override fun onError(message: String) {
                dismissMessageDialog()
                showTimedDialog3(
                    findViewById<QMUITopBarLayout>(R.id.topBar),
                    "音频有误或已被处理过！"
                )
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmd.build())
            .subscribe(subscriber)
    }


    companion object {
        /**
         * Null contexts are ignored; the model is passed under the Model key that init reads back.
         */
        fun start(context: Context?, model: MediaModel) {
            if (context == null) return
            AnkoInternals.internalStartActivity(context, SpeedActivity::class.java,
                arrayOf(
                    "Model" to model
                ))
        }
    }
}
