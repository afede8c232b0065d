/*
 * Lets the user pick an audio file, choose a time range on a crop view, preview only that range,
 * then cut it to a cache mp3 with FFmpeg and send it to a speech file recognizer whose text lands
 * in an editable field. The crop view reports the range through onUpdateTime into startTime and
 * endTime (milliseconds), which the play tick, the seek bar and runClip all read. Playback is
 * polled: startTimer schedules a 50 ms tick that posts to the handler, which updates the UI and
 * enforces the range. Saving runs permission, then showAdImmediately, then adCloseCallBack, then
 * runClip; the FFmpeg finish either uploads the clip or reads it directly, and recognizeResult
 * shows the outcome and deletes the clip.
 */
package com.jaldedex.ringtone.maker.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.permission.request.PermissionHelper
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.entity.TextModel
import com.jaldedex.ringtone.maker.view.CropView
import app.core.ui.common.util.FileUtils
import app.ringtone.media.io.recorder.cloud.OssUploader
import app.ringtone.media.io.recorder.cloud.UploadCallback
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_text.*
import org.jetbrains.anko.startActivity

@SuppressLint("SetTextI18n")
class TextActivity : AdActivity(), CropView.Listener, QCloudFileRecognizerListener {
    /**
     * One player serves the whole screen: preparePlayer resets and reloads it for each picked
     * file, and onDestroy releases it.
     */
    private val player = MediaPlayer()
    /**
     * Set to the full duration when a file is prepared, then moved by onUpdateTime; startTime
     * starts at 0, so the whole track is selected at first.
     */
    private var endTime = 0
    private var startTime = 0

    /**
     * Makes the prepared listener fill the UI only once per file; the picker clears it before
     * reloading a different file.
     */
    private var isPrepared = false //判断是否准备好了

    /**
     * Runs on the main looper because it touches views. Each tick (about every 50 ms, from
     * startTimer) syncs the UI. Once playback reaches endTime, it pauses and rewinds to startTime;
     * a pause keeps its place. That way only the selected range [startTime, endTime) is ever
     * played.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // While the user drags the seek bar the tick does nothing, so it cannot pull the thumb
        // away from the finger.
        override fun handleMessage(msg: Message) {
            if (seeking) {
                return
            }
            val position = player.currentPosition
            if (player.isPlaying && position < endTime) {
                tv_play.text =
                    "播放：" + MediaUtils.formatTime(position)
                // The seek bar counts from startTime, matching its max of endTime - startTime:
                // with startTime 2000 and position 3500 the progress is 1500.
                sbMusic.progress = position - startTime
            } else if (position >= endTime) {
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(startTime)
                ivMusicPlay.setImageResource(R.drawable.ic_play)
                tv_play.text = "播放：" +  MediaUtils.formatTime(startTime)
                sbMusic.progress = 0
            }
        }
    }
    /**
     * Set in init from the intent extra before preparePlayer reads it, and replaced when the
     * picker returns a different file.
     */
    private lateinit var media: MediaModel

    /**
     * Clip written by runClip and read by uploadFile and recognize; it is deleted once a
     * recognition result arrives or after the upload-failure dialog is confirmed.
     */
    private var outputPath: String? = null
    @SuppressLint("ClickableViewAccessibility")
    private fun preparePlayer() {
        player.reset()
        player.setDataSource(media.path)
        player.isLooping = false
        player.prepare() //同步准备
        player.setOnPreparedListener { mp -> //异步准备，但是注意这里没有start,需要手动点start
            if (!isPrepared) {
                val durationText = MediaUtils.formatTime(player.duration)
                tv_crop.text = "已选：$durationText"
                tv_play.text = "播放：" + "00:00"
                tv_all.text = "全部：$durationText"
                tvPlayTime.text = "00:00"
                tvTotalTime.text = durationText
                sbMusic.max = player.duration
                sbMusic.progress = 0
                // Hands the duration to the crop view and registers this activity as its listener,
                // so range changes come back through onUpdateTime.
                crop_view.setListener(player.duration, this)
                endTime = player.duration
                isPrepared = true
            }
        }
        // Only the icon is reset here; rewinding to startTime is left to the handler tick.
        player.setOnCompletionListener { mp ->
            ivMusicPlay.setImageResource(R.drawable.ic_play)
        }
        tvMusicTitle.text = media.name
        ivMusicPlay.setOnClickListener { view ->
            if (player.isPlaying) {
                ivMusicPlay.setImageResource(R.drawable.ic_play)
                player.pause()
            } else {
                ivMusicPlay.setImageResource(R.drawable.ic_pause)
                player.start()
                // startTimer does nothing while a timer is already running, so repeated presses do
                // not stack ticks.
                startTimer()
            }
        }

        sbMusic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvPlayTime.text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Progress is relative to the range: with startTime 4000 and progress 1200 the
                // player seeks to 5200.
                player.seekTo(startTime + sbMusic.progress)
            }
        })

        tvSave.setOnClickListener {
            // Needs at least 1000 ms selected.
            if (endTime - startTime < 1000) {
                showTimedDialog4(topBar, "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            PermissionHelper.requestPermission(this, "用于保存音频", object: PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    // The clip itself starts from adCloseCallBack, not here.
                    showAdImmediately()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        qib_copy.setOnClickListener {
            val value = et_content.text.toString()
            if (value.isEmpty()) {
                showTimedDialog4(topBar, "无可复制内容")
            } else {
                App.getInstance().copyToClipboard(value)
                showTimedDialog2(topBar, "复制成功")
            }
        }
        // 解决EditText与ScrollView滑动冲突问题
        et_content.setOnTouchListener { v: View, event: MotionEvent ->
            if (isScrollable()) {
                // The parent is told not to intercept while the text can scroll, and released on
                // ACTION_UP; returning false still lets the EditText handle the event.
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    /**
     * On success the returned URL goes to recognize, which then uses the URL source instead of
     * reading the file.
     */
    private fun uploadFile() {
        OssUploader.getInstance().upload(
            outputPath,
            object : UploadCallback {
                override fun onUploadSuccess(urlPath: String?) {
                    recognize(urlPath)
                }

                override fun onUploadFailure() {
                    dismissMessageDialog()
                    QMUIDialog.MessageDialogBuilder(context).apply {
                        setMessage("文件上传失败了！")
                        addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            FileUtils.deleteFile(outputPath)
                        }
                    }.show()
                }
            }
        )
    }

    /**
     * The output gets a generated name under the cache temp path, so each run writes a new file.
     */
    private fun runClip() {
        showMessageDialog("裁剪中")
        outputPath =
            App.getInstance().cacheTempPath + "/" + FileUtils.generateName() + ".mp3"
        val list = RxFFmpegCommandList()
        list.append("-i")
        list.append(media.path)
        list.append("-ss")
        // -ss and -t are in decimal seconds. With startTime 2500 and endTime 7900, the command
        // gets -ss 2.5 -t 5.4.
        list.append((startTime / 1000.0).toString())
        list.append("-t")
        list.append(((endTime - startTime) / 1000.0).toString())
        list.append(outputPath)

        // Kept in a field so onDestroy can dispose a command still running.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Text-onCancel")
            }

            override fun onError(message: String?) {
                dismissMessageDialog()
                showTimedDialog3(topBar, "音频有误或已被处理过！")
            }

            override fun onFinish() {
                dismissMessageDialog()
                showMessageDialog("识别中")
                // Files over 5 MB, that is 5,242,880 bytes, are uploaded first; smaller ones are
                // read into memory by recognize.
                val len = FileUtils.getFileSize(File(outputPath!!))
                if (len > 1024 * 1024 * 5) { // 超过5M的音频先上传再识别
                    uploadFile()
                } else {
                    recognize(null)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Text-progress: $progress") // 进度回调
            }

        }
        // Results arrive only through the subscriber callbacks, which drive the rest of the flow.
        RxFFmpegInvoke.getInstance().runCommandRxJava(list.build()).subscribe(subscriber)
    }

    private var subscriber: RxFFmpegSubscriber? = null
    /**
     * Without the Model extra the screen closes and returns before media, a lateinit, is ever
     * read.
     */
    override fun init() {
        topBar.setTitle("提取文字")
        topBar.addLeftBackImageButton().setOnClickListener { view: View? -> finish() }
        tvSave.text = "识别文本"
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model == null) {
            finish()
            return
        }
        media = model
        preparePlayer()
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            ?.apply {
                // Turns off the swipe-back gesture when the root child is a SwipeBackLayout.
                if (this is SwipeBackLayout) {
                    this.setEnableSwipeBack(false)
                }
            }
        // Posted so refreshView runs after the view has been attached and laid out.
        crop_view.post { crop_view.refreshView() }

        val picker = registerForActivityResult(MediaPickerContract()){result: MediaPickerResult ->
            if (result.isPicker) {
                val picked = result.getFirst()
                // Picking the same path again is ignored, so the current selection and position
                // stay.
                if (media.path != picked.path) {
                    media = picked
                    isPrepared = false
                    preparePlayer()
                }

            }
        }
        viewMusic.setOnClickListener {
            picker.launch(App.audioPickerParameter())
        }
    }

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var seeking: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }


    /**
     * Shuts down the executor and, unless destroy is true, replaces it with a new two-thread one
     * so the next startTimer can schedule on it. Nothing happens unless timerRunning is true. An
     * Exception still leads to a new executor unless destroying; any other Throwable does the same
     * and is rethrown.
     */
    private fun stopTimer(destroy: Boolean) {
        if (timerRunning) {
            timerRunning = false
            try {
                if (scheduler != null) {
                    scheduler!!.shutdown()
                    scheduler = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (destroy) {
                    return
                }
                scheduler = ScheduledThreadPoolExecutor(2)
                return
            } catch (th: Throwable) {
                if (!destroy) {
                    scheduler = ScheduledThreadPoolExecutor(2)
                }
                throw th
            }
            if (!destroy) {
                scheduler = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    private var scheduler: ScheduledThreadPoolExecutor? = null
    private var timerRunning: Boolean = false

    private fun startTimer() {
        if (!timerRunning) {
            timerRunning = true
            // timerRunning must be set before this call, or stopTimer skips its body. It is that
            // body that creates the executor used on the next line. With the order swapped,
            // scheduler stays null and the !! throws. It is set again so onDestroy stops the timer.
            stopTimer(false)
            timerRunning = true
            // The tick runs off the main thread, so it only sends message 0; the handler does the
            // view work on the main looper.
            scheduler!!.scheduleAtFixedRate({
                handler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer stops before pending messages are removed, so no new tick can queue another
        // one afterwards.
        stopTimer(true)
        handler.removeCallbacksAndMessages(null)
        player.release()
        subscriber?.dispose()
    }

    private var pausedPosition = 0
    /**
     * The position is saved whether or not playback is running, so onResume seeks back to it.
     */
    override fun onPause() {
        if (player.isPlaying) {
            ivMusicPlay.setImageResource(R.drawable.ic_play)
            player.pause()
        }
        pausedPosition = player.currentPosition
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(pausedPosition)
    }

    /**
     * The player seeks only when the start moves, so dragging just the end leaves playback where
     * it is. With start 2000 and end 9500, the seek bar max becomes 7500.
     */
    override fun onUpdateTime(start: Int, end: Int) {
        if (startTime != start) {
            startTime = start
            player.seekTo(start)
        }
        if (endTime !=  end) {
            endTime = end
        }
        tvTotalTime.text = MediaUtils.formatTime(endTime - startTime)
        tv_crop.text = "已选：${tvTotalTime.text}"
        tv_play.text = "播放：${MediaUtils.formatTime(startTime)}"
        sbMusic.max = endTime - startTime
    }

    /**
     * A null or empty url means the clip is read whole into a byte array and sent as data;
     * otherwise the URL is sent. Results come back to recognizeResult through the callback set on
     * the recognizer.
     */
    private fun recognize(url: String?) {
        val appId = "YOUR_APP_ID"
        val secretId = "YOUR_SECRET_ID"
        val secretKey = "YOUR_SECRET_KEY"
        QCloudFileRecognizer(appId, secretId, secretKey).apply {
            setCallback(this@TextActivity)
        }.run {
            (QCloudFileRecognitionParams.defaultRequestParams() as QCloudFileRecognitionParams).apply {
                if (url.isNullOrEmpty()) {
                    val inStream = FileInputStream(outputPath)
                    val buffer = ByteArray(inStream.available())
                    inStream.read(buffer)
                    inStream.close()
                    setData(buffer)
                    setSourceType(QCloudSourceType.QCloudSourceTypeData)
                } else {
                    setUrl(url)
                    setSourceType(QCloudSourceType.QCloudSourceTypeUrl)
                }
            }.also {
                it.setFilterModal(2)
                it.setFilterDirty(0)
                it.setConvertNumMode(1)
                it.setCallbackUrl("")
            }.run {
                recognize(this)
            }
        }
    }

    /**
     * Codes -1, 2 and 3 close the progress dialog and delete the clip; any other code leaves both
     * as they are.
     */
    override fun recognizeResult(
        recognizer: QCloudFileRecognizer, taskId: Long,
        resultInfo: String?, retCode: Int, errorInfo: Exception?
    ) {
        when(retCode) {
            -1 -> {
                dismissMessageDialog()
                FileUtils.deleteFile(outputPath)
                // A null resultInfo is parsed as an empty string; if parsing yields null, the text
                // field keeps its old content.
                TextModel.getGsonModel(resultInfo ?: "")?.run {
                    et_content.setText(this.response.error.message)
                }
            }
            2 -> {
                dismissMessageDialog()
                FileUtils.deleteFile(outputPath)
                et_content.setText(resultInfo)
            }
            3 -> {
                dismissMessageDialog()
                FileUtils.deleteFile(outputPath)
                et_content.setText("暂未未识别出有效文字")
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Clipping starts once the VIP gate lets the save through. It is posted so it runs after
        // the gate's callback returns.
        topBar.post { runClip() }
    }

    /**
     * maxScrollY is the text layout height minus the visible text area: a 1200 px layout in a 500
     * px view with 20 px top and bottom padding gives 1200 - 460 = 740. When the text is shorter
     * than the box, maxScrollY is negative, and with scrollY 0 the second branch returns false.
     */
    private fun isScrollable(): Boolean {
        val scrollY: Int = et_content.scrollY
        val maxScrollY: Int =
            et_content.layout.height - (et_content.height - et_content.compoundPaddingTop - et_content.compoundPaddingBottom)
        if (maxScrollY == 0) {
            return false
        } else if (scrollY <= 0 && scrollY >= maxScrollY - 1) {
            return false
        } else {
            return true
        }
    }

    companion object {
        /**
         * A null context is ignored; the model travels under the "Model" key that init reads.
         */
        fun start(context: Context?, model: MediaModel) {
            if (context == null) {
                return
            }
            context.startActivity<TextActivity>("Model" to model)
        }
    }
}
