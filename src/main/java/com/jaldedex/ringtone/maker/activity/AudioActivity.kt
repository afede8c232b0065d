/*
 * Lets the user cut a clip from a media file's audio track and save it in a chosen audio format.
 * The MediaModel passed by start is played through a MediaPlayer, and a CropView reports the
 * chosen start and end through onUpdateTime. While audio plays, a fixed-rate timer posts ticks to
 * a main-thread handler, which moves the seek bar and rewinds to startTime once playback reaches
 * endTime. Saving checks the clip length and asks for storage permission before showing an ad. The
 * cut runs from adCloseCallBack, which builds an FFmpeg command from startTime, endTime, volume
 * and the chosen type.
 */
package com.jaldedex.ringtone.maker.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import app.audio.ui.ImageFragment
import app.core.ui.common.util.FileUtils
import app.permission.request.PermissionHelper

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.adapter.AudioTransformTypeAdapter
import com.jaldedex.ringtone.maker.entity.TransformTypeModel
import com.jaldedex.ringtone.maker.view.CropView
import com.jaldedex.ringtone.maker.view.CustomJzvdStd
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import org.jetbrains.anko.startActivity

import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class AudioActivity : AdActivity(), CropView.Listener {
    companion object {
        fun start(context: Context?, model: MediaModel) {
            // The model is stored under the "Model" key, which init reads back.
            context?.startActivity<AudioActivity>("Model" to model)
        }
    }

    private lateinit var mediaModel: MediaModel
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Crop bounds in milliseconds of the source. Both start at 0 until the prepared listener sets
     * endTime to the duration, and the CropView then replaces them through onUpdateTime.
     */
    private var startTime = 0
    private var endTime = 0
    // The volume slider starts at 100%.
    private var volume = 1f
    /**
     * Created only inside stopProgressTimer and started by startProgressTimer.
     */
    private var progressExecutor: ScheduledThreadPoolExecutor? = null
    private lateinit var transformType: TransformTypeModel
    private var progressRunning: Boolean = false
    /**
     * Playback position saved by onPause or by a video start, and sought to again in onResume.
     */
    private var pausedPosition: Int = 0
    /**
     * Makes the prepared listener's setup of labels, seek bar and CropView happen at most once.
     */
    private var cropReady = false
    private var convertSubscriber: RxFFmpegSubscriber? = null
    /**
     * Set while the user drags the music seek bar, so timer ticks don't overwrite the thumb the
     * user is moving.
     */
    private var seeking = false
    private val handler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) {
                return
            }
            // The seek bar holds the offset from startTime. With startTime at 2000 and the player
            // at 5000, the bar shows 3000.
            val currentPosition = mediaPlayer.currentPosition

            // Each tick ends up here once playback reaches endTime. The timer keeps running after a
            // pause from the play button, and a paused player keeps its place.
            if (currentPosition >= endTime) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                // Rewinding here means the next press of play starts again at the crop start.
                mediaPlayer.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_play_black_24dp)
                findViewById<TextView>(R.id.tvProgressTime).text = MediaUtils.formatTime(startTime)
                findViewById<SeekBar>(R.id.sbMusic).progress = 0
                return
            }
            findViewById<TextView>(R.id.tvProgressTime).text = MediaUtils.formatTime(currentPosition)
            println("currentPosition =========================:  $currentPosition")
            findViewById<SeekBar>(R.id.sbMusic).progress = currentPosition - startTime
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_audio

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频提取")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvSave).text = "开始提取"
        // Without a model the activity closes, and the return skips all player setup.
        mediaModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }
        preparePlayer()
        setupVideoPlayer()
        setupTransformList()

        val swipeBackLayout = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        if (swipeBackLayout is SwipeBackLayout) {
            swipeBackLayout.setEnableSwipeBack(false)
        }

        // Posted so the refresh runs on a later main-loop pass, after init has returned.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }
    }

    private fun setupTransformList() {
        val adapter = AudioTransformTypeAdapter()
        // The adapter's initially checked item is the default output format.
        transformType = adapter.checkData()
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                transformType = adapter.getItem(position)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_transform).layoutManager = GridLayoutManager(this, 4)
        (findViewById<RecyclerView>(R.id.recycler_transform).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_transform).adapter = adapter
    }

    private fun setupVideoPlayer() {
        findViewById<TextView>(R.id.tvVideoName).text = mediaModel.name
        findViewById<CustomJzvdStd>(R.id.mpVideo).posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(this).load(mediaModel.path).into(findViewById<CustomJzvdStd>(R.id.mpVideo).posterImageView)
        findViewById<CustomJzvdStd>(R.id.mpVideo).setUp(mediaModel.path, mediaModel.name)
        findViewById<CustomJzvdStd>(R.id.mpVideo).setVideoStatusListener(object: CustomJzvdStd.IVideoStatus {
            override fun onStartVideo() {
                // Starting the video pauses the audio preview, so the two never play at once.
                updatePlayback(true)
            }
        })
        findViewById<SeekBar>(R.id.sbVolume).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The slider value is a percentage. At 50 it gives 0.5, which sets the preview
                // volume and later becomes the FFmpeg volume filter.
                volume = progress / 100f
                mediaPlayer.setVolume(volume, volume)
                findViewById<TextView>(R.id.tvVolumeValue).text = "${progress}%"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    private fun preparePlayer() {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        // prepare() runs synchronously on the main thread, so mediaPlayer.duration can be read as
        // soon as it returns.
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            if (!cropReady) {
                val totalTime = MediaUtils.formatTime(mediaPlayer.duration)
                findViewById<TextView>(R.id.tvCropTime).text = totalTime
                findViewById<TextView>(R.id.tvCheckEndTime).text = totalTime
                findViewById<TextView>(R.id.tvCheckStartTime).text = "00:00"
                findViewById<TextView>(R.id.tvProgressTime).text = "00:00"
                findViewById<TextView>(R.id.tvPlayTime).text = "00:00"
                findViewById<TextView>(R.id.tvTotalTime).text = totalTime
                findViewById<SeekBar>(R.id.sbMusic).max = mediaPlayer.duration
                findViewById<SeekBar>(R.id.sbMusic).progress = 0
                // Hands the full duration to the CropView, whose later onUpdateTime calls replace
                // startTime and endTime.
                findViewById<CropView>(R.id.crop_view).setListener(mediaPlayer.duration, this)
                endTime = mediaPlayer.duration
                cropReady = true
            }
        }
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_play_black_24dp)
        }
        findViewById<TextView>(R.id.tvMusicName).text = mediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_play_black_24dp)
                mediaPlayer.pause()
            } else {
                // Releases any playing video before the audio starts.
                updatePlayback(false)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_pause_black_24dp)
                Log.d("testZ", "----------------------starttime:${startTime}")
                mediaPlayer.start()
                // Does nothing if the timer is already running, because startProgressTimer checks
                // progressRunning.
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // progress is relative to startTime, so this label shows the offset within the
                // clip, not the position in the source.
                findViewById<TextView>(R.id.tvPlayTime).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Adds startTime back to turn the bar's relative value into a position in the
                // source.
                mediaPlayer.seekTo(findViewById<SeekBar>(R.id.sbMusic).progress + startTime)
            }
        })
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // A clip shorter than one second is refused. A start of 2000 and an end of 2800 gives
            // 800, so nothing is saved.
            if (endTime - startTime < 1000) {
                showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            PermissionHelper.requestPermission(this, "用于保存音频", object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    showAdImmediately()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)

        }
    }

    private fun startProgressTimer() {
        // The flag is set before the stop call on purpose, because stopProgressTimer only acts
        // while it is true. That call shuts down any old executor and creates the one used below.
        // It also sets the flag back to false, so it is set again for onDestroy to stop the timer.
        if (!progressRunning) {
            progressRunning = true
            stopProgressTimer(false)
            progressRunning = true
            // Ticks fire every 50 ms with no initial delay. Each tick only sends a message, so all
            // view and player access happens on the main looper.
            progressExecutor!!.scheduleAtFixedRate(
                { handler.sendEmptyMessage(0) }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    // Shuts the progress executor down; a fresh one is prepared unless the screen is closing.
    private fun stopProgressTimer(destroy: Boolean) {
        // A no-op when no timer is running, which also makes a second call from onDestroy
        // harmless.
        if (progressRunning){
            progressRunning = false
            try {
                progressExecutor?.let {
                    it.shutdown()
                    progressExecutor = null
                }
                if (destroy) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (destroy) {
                    return
                }
            } finally {
                if (!destroy) {
                    // The finally block runs even after the early returns. When destroy is true it
                    // skips creating a new executor, so none is left behind after onDestroy.
                    progressExecutor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_play_black_24dp)
            mediaPlayer.pause()
        }
        // The saved position, playing or not, is restored by onResume through seekTo.
        pausedPosition = mediaPlayer.currentPosition
        super.onPause()
        // Releases the video player when the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(pausedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true keeps stopProgressTimer from creating a new executor while the screen
        // closes.
        stopProgressTimer(true)
        // Drops ticks already queued, so none reaches the player after it is released.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        // Disposing stops this screen from receiving FFmpeg callbacks for a conversion still
        // running.
        convertSubscriber?.dispose()
    }

    override fun onUpdateTime(start: Int, end: Int) {
        // The player seeks only when the start moves. Dragging just the end keeps the current play
        // position.
        if (startTime != start) {
            startTime = start
            mediaPlayer.seekTo(start)
            println("========================================mStartTime：${startTime}")
        }
        if (endTime != end) {
            endTime = end
        }
        findViewById<TextView>(R.id.tvTotalTime).text = MediaUtils.formatTime(endTime - startTime)
        findViewById<TextView>(R.id.tvCheckEndTime).text = MediaUtils.formatTime(endTime)

        findViewById<TextView>(R.id.tvCropTime).text = findViewById<TextView>(R.id.tvTotalTime).text
        findViewById<TextView>(R.id.tvProgressTime).text = MediaUtils.formatTime(startTime)
        findViewById<TextView>(R.id.tvCheckStartTime).text = findViewById<TextView>(R.id.tvProgressTime).text

        // The seek bar covers only the clip. A start of 2000 and an end of 7000 give a max of
        // 5000, and the total label shows formatTime(5000).
        findViewById<SeekBar>(R.id.sbMusic).max = endTime - startTime
        findViewById<SeekBar>(R.id.sbMusic).progress = 0
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting defers the cut until the ad callback has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            cutAudio()
        }
    }

    private fun cutAudio() {
        // The progress fragment stays shown until onFinish or onError dismisses it.
        val imageFragment = ImageFragment.newInstance()
        imageFragment.showIn(activityInstance)
        val transType = transformType.type.lowercase(Locale.getDefault())
        // The lowercased format name becomes the file extension, with a generated name in the
        // app's audio folder.
        val savePath = "${App.getInstance().audioPath}/${FileUtils.generateName()}.$transType"
        val command = RxFFmpegCommandList()
        command.append("-i")
        command.append(mediaModel.path)
        command.append("-ss")
        // Both -ss and -t are decimal seconds. With a start of 2500 and an end of 6900, this gives
        // -ss 2.5 -t 4.4.
        command.append((startTime / 1000.0).toString())
        val durationTimeStr = ((endTime - startTime) / 1000.0).toString()
        command.append("-t")
        command.append(durationTimeStr)
        // The volume slider's level, 1.0 at 100%.
        command.append("-af")
        command.append("volume=$volume")
        // Drops any video stream, so only audio is written.
        command.append("-vn")
        command.append("-acodec")
        // wav and pcm are encoded as 16-bit little-endian PCM samples
        if (transType.equals("wav") || transType.equals("pcm")) {
            // For pcm the command ends as -acodec pcm_s16le -f s16le followed by the path. For wav
            // a second -f is added, and the type appended below then gives -f wav.
            command.append("pcm_s16le")
            command.append("-f")
            command.append("s16le")
            if (!transType.equals("pcm")) {
                command.append("-f")
            }
        }
        if (!transType.equals("pcm")) {
            // For the other types the type string follows -acodec and is the codec name, as in
            // -acodec mp3.
            command.append(transType)
        }
        command.append(savePath)
        println("\n==================savePath：${savePath}     ------transType：${transType}\n\n")
        println("\n\n==================cmd：${command}\n\n")
        convertSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Registers the new file with the system media library before the screen closes.
                MediaUtils.refreshSystemMedia(context, savePath)
                runOnUiThread {
                    imageFragment.dismissSafely()
                    Toast.makeText(this@AudioActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Audio-progress: $progress")
            }

            override fun onCancel() {
                println("Audio-onCancel")
            }

            override fun onError(message: String?) {
                runOnUiThread {
                    imageFragment.dismissSafely()
                    // The screen stays open after an error, so the user can change the crop or
                    // format and try again.
                    showTimedDialog3(findViewById<QMUITopBarLayout>(R.id.topBar), "音频有误或已被处理过！")
                }
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(command.build())
            .subscribe(convertSubscriber)
    }

    /**
     * Pauses the audio when true, used when the video starts. When false, used before the audio
     * starts, it releases any playing video instead.
     */
    private fun updatePlayback(pause: Boolean) {
        if (pause) {
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.drawable.ic_play_black_24dp)
                // Saving the position here lets onResume return to the same point.
                pausedPosition = mediaPlayer.currentPosition
                mediaPlayer.pause()
            }
        } else {
            Jzvd.releaseAllVideos()
        }
    }

    override fun doOnBackPressed() {
        // If the video player handles the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.doOnBackPressed()
    }
}
