/*
 * Serves as the home screen of audio tools. Each tool button, or a row picked in the
 * ToolListFragment sheet, launches the shared media picker with a request code that marks the
 * tool. The picker's result callback then uses that code to send the chosen files to the matching
 * editing activity. The launcher pickerMedia is registered in onAttach, so it exists before
 * onFirstLoad wires the click listeners that call it. Single-file tools receive only the first
 * picked path, while format conversion, mixing and merging receive the whole selection.
 */
package app.ui.picker

import android.content.Context
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import app.databinding.ui.list.base.BaseFragment
import app.audio.ui.ToolListFragment
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.activity.AudioActivity
import com.jaldedex.ringtone.maker.activity.CropActivity
import com.jaldedex.ringtone.maker.activity.MergeActivity
import com.jaldedex.ringtone.maker.activity.MixActivity
import com.jaldedex.ringtone.maker.activity.SpeedActivity
import com.jaldedex.ringtone.maker.activity.TextActivity
import com.jaldedex.ringtone.maker.activity.TransformActivity
import com.jaldedex.ringtone.maker.activity.VoiceActivity
import com.jaldedex.ringtone.maker.loginAndVip.ui.UserActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 音频工具入口Fragment
 */
class AudioToolsFragment : BaseFragment() {

    /**
     * Shared by every tool button and list row; it is lateinit, so a launch before onAttach has
     * run would throw UninitializedPropertyAccessException.
     */
    lateinit var pickerMedia:ActivityResultLauncher<MediaPickerParameter>

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_home
    }

    override fun onFirstLoad() {
        val ivMine = requireView().findViewById<ImageView>(R.id.ivMine)
        // Opens UserActivity with no extras, which the empty array stands for.
        ivMine.setOnClickListener{
            AnkoInternals.internalStartActivity(requireActivity(),UserActivity::class.java, arrayOf())
        }

        val ivAudioTry = requireView().findViewById<ImageView>(R.id.ivAudioTry)
        ivAudioTry.setOnClickListener{
            val fragment = ToolListFragment.newInstance()
            activity?.let { fragment.showIn(it) }
            // The listener is attached after the sheet is shown; a selected row starts its picker
            // first and then dismisses the sheet.
            fragment.setItemListener(object :ToolListFragment.ItemListener{
                override fun onItemSelected(position: Int) {
                    launchPicker(position)
                    fragment.dismissSafely()
                }

            })
        }

        val audioCrop = requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioCut)
        audioCrop.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().requestCode(1))
        }

        val audioMix = requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioMix)
        audioMix.setOnClickListener{
            // Mixing accepts two to five files, and the result callback hands the full list to
            // MixActivity under code 9.
            pickerMedia.launch(App.audioPickerParameter().min(2).max(5).requestCode(9))
        }

        val audioMerge = requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioMerge)
        audioMerge.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().min(2).max(2).requestCode(10))
        }

        val audioExtract = requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioExtraction)
        audioExtract.setOnClickListener{
            // Extraction picks a video rather than audio, so it builds a fresh
            // MediaPickerParameter instead of using the app's audio defaults.
            pickerMedia.launch(MediaPickerParameter().statusThemeDark().video().requestCode(4))
        }

        val audioFormat = requireView().findViewById<ImageView>(R.id.ivAudioFormat)
        audioFormat.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().max(5).requestCode(2))
        }

        val audioChanger = requireView().findViewById<ImageView>(R.id.ivAudioVoiceChanger)
        audioChanger.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().requestCode(5))
        }

        val audioSpeed = requireView().findViewById<ImageView>(R.id.ivAudioSpeed)
        audioSpeed.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().requestCode(6))
        }

        val audioText = requireView().findViewById<ImageView>(R.id.ivAudioTextEdit)
        audioText.setOnClickListener{
            pickerMedia.launch(App.audioPickerParameter().requestCode(3))
        }

        val audioTone =  requireView().findViewById<ImageView>(R.id.ivAudioToneConvert)
        audioTone.setOnClickListener{
            // Shares code 6 with the speed button, so this choice also ends in SpeedActivity.
            pickerMedia.launch(App.audioPickerParameter().requestCode(6))
        }
    }

    /**
     * Maps a row of the tool list to the same launch as the matching button; for example, position
     * 4 picks two to five audio files under code 9. Any position outside 0 to 5 launches nothing.
     */
    fun launchPicker(position: Int) {
        when(position) {
            0-> pickerMedia.launch(App.audioPickerParameter().requestCode(1))//裁剪
            1-> pickerMedia.launch(App.audioPickerParameter().min(2).max(2).requestCode(10))//拼接
            2-> pickerMedia.launch(App.audioPickerParameter().requestCode(6))//转换
            3-> pickerMedia.launch(MediaPickerParameter().statusThemeDark().video().requestCode(4))//提取
            4-> pickerMedia.launch(App.audioPickerParameter().min(2).max(5).requestCode(9))//混音
            5-> pickerMedia.launch(App.audioPickerParameter().requestCode(5))//变声
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach because activity-result launchers must be registered before the
        // fragment is created; the callback starts activities with the context passed at attach
        // time.
        pickerMedia = registerForActivityResult(MediaPickerContract()) { mediaPickerResult: MediaPickerResult ->
            if (mediaPickerResult.isPicker) {
                // Only a completed pick is handled. Here first is the first chosen path, used by
                // the single-file tools, while codes 2, 9 and 10 pass getData() with the whole
                // selection. A code not listed below falls through the when and nothing opens.
                val audioPath = mediaPickerResult.first
                when (mediaPickerResult.getRequestCode()) {
                    1-> CropActivity.start(context, audioPath)
                    2-> TransformActivity.start(context, mediaPickerResult.getData())
                    3-> TextActivity.start(context, audioPath)
                    4-> AudioActivity.start(context, audioPath)
                    5-> VoiceActivity.start(context, audioPath)
                    6-> SpeedActivity.start(context, audioPath)
                    9-> MixActivity.start(context, mediaPickerResult.getData())
                    10-> MergeActivity.start(context, mediaPickerResult.getData())
                }
            }
        }
    }
}
