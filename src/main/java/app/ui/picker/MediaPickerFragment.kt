/*
 * Shows four buttons that each open a media picker through one shared launcher, with a different
 * MediaPickerParameter per button tagged by a request code from 1 to 4. The launcher is registered
 * in onAttach, and its callback passes every MediaPickerResult to onMediaPicked. That method reads
 * the request code back from the result to choose which message showTimedLoading puts on the top
 * bar. The buttons are wired in onFirstLoad, after the view exists, so launching relies on
 * onAttach having already assigned the launcher.
 */
package app.ui.picker

import app.databinding.ui.list.base.BaseFragment

import android.content.Context
import android.view.View
import android.widget.Button

import androidx.activity.result.ActivityResultLauncher

import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.jaldedex.ringtone.maker.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MediaPickerFragment : BaseFragment() {

    /**
     * Assigned in onAttach; launching before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun getLayoutId(): Int {
        return R.layout.fragment_media_picker
    }

    override fun onFirstLoad() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(R.string.app_name)

        requireView().findViewById<Button>(R.id.btn_picker1).setOnClickListener {
            onPickImageClick(it)
        }

        requireView().findViewById<Button>(R.id.btn_picker2).setOnClickListener {
            onPickImagesClick(it)
        }

        requireView().findViewById<Button>(R.id.btn_picker3).setOnClickListener {
            onPickVideoClick(it)
        }

        requireView().findViewById<Button>(R.id.btn_picker4).setOnClickListener {
            onPickAudioClick(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here keeps to the Activity Result API rule that registration happens before
        // the fragment is started; every result, picked or not, goes to onMediaPicked.
        pickerMedia = registerForActivityResult(
            MediaPickerContract()
        ) { result: MediaPickerResult ->
            onMediaPicked(
                result
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 使用默认参数选择
     */
    private fun onPickImageClick(view: View) {
        // Request code 1 makes onMediaPicked show the first picked path.
        pickerMedia.launch(
            MediaPickerParameter().requestCode(1)
        )
    }

    /**
     * 多张图片获取
     */
    private fun onPickImagesClick(view: View) {
        pickerMedia.launch(
            MediaPickerParameter().max(9).requestCode(2)
        )
    }

    /**
     * 获取视频
     */
    private fun onPickVideoClick(view: View) {
        // Code 3 is reported as a count of videos.
        pickerMedia.launch(
            MediaPickerParameter().video().min(2).max(9).requestCode(3)
        )
    }

    private fun onPickAudioClick(view: View?) {
        pickerMedia.launch(
            MediaPickerParameter().audio().min(2).max(9).spanCount(1).requestCode(4)
        )
    }

    /**
     * 处理媒体选择完成后的事件
     */
    private fun onMediaPicked(result: MediaPickerResult) {
        // A result that is not a pick shows nothing, and codes outside 1 to 4 also show nothing.
        when (result.isPicker) {
            true -> {
                when (result.requestCode) {
                    1 -> {
                        showTimedLoading(requireView().findViewById(R.id.topBar), result.firstPath)
                    }
                    2 -> {
                        showTimedLoading(requireView().findViewById(R.id.topBar), "选择了${result.size()}张图片")
                    }
                    3 -> {
                        showTimedLoading(requireView().findViewById(R.id.topBar), "选择了${result.size()}个视频")
                    }
                    4 -> {
                        showTimedLoading(requireView().findViewById(R.id.topBar), "选择了${result.size()}个音频")
                    }
                }
            }
            else -> {
            }
        }
    }
}
