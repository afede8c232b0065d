/*
 * The home screen. Each tile launches one media picker with a request code, and the picker's
 * result is routed by that code to the matching editor activity. A single launcher, registered in
 * onAttach, serves every tile through the same ActivityResultHandler. The function tile opens
 * EditFunctionChoiceDialog, and launchPicker turns the chosen position into one of the same picker
 * requests.
 */
package com.jaldedex.ringtone.maker.fragment

import android.content.Context
import android.widget.ImageView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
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
import com.jaldedex.ringtone.maker.base.BaseFragment
import com.jaldedex.ringtone.maker.dialog.EditFunctionChoiceDialog
import com.jaldedex.ringtone.maker.loginAndVip.ui.MineActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.internals.a

class HomeFragment : BaseFragment() {


    override fun initListeners() {

        requireView().findViewById<ImageView>(R.id.ivMine).setOnClickListener {
            a.c(requireActivity(),MineActivity::class.java, arrayOf())
        }
        // The listener is attached after showDialog, which works because the dialog reads it only
        // when an item is tapped. Choosing an item starts the picker first and then closes the
        // dialog.
        requireView().findViewById<ImageView>(R.id.ivAudioTry).setOnClickListener {
            //进入功能页面
            val dialog = EditFunctionChoiceDialog.newInstance()
            activity?.let { it1 -> dialog.showDialog(it1) }
            dialog.setOnFunctionSelectedListener(object : EditFunctionChoiceDialog.OnFunctionSelectedListener{
                override fun onItemSelected(position: Int) {
                    launchPicker(position)
                    dialog.closeDialog()
                }

            })
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioCut).setOnClickListener {
            pickerMedia.launch(App.e().requestCode(1))
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioMix).setOnClickListener {
            // Mixing asks for two to five audio files, and the result opens MixActivity with the
            // whole list.
            pickerMedia.launch(App.e().min(2).max(5).requestCode(9))
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioMerge).setOnClickListener {
            // min and max are both 2, so the request is for exactly two files, and code 10 sends
            // them to MergeActivity.
            pickerMedia.launch(App.e().min(2).max(2).requestCode(10))
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivAudioExtraction).setOnClickListener {
            // Built from a plain MediaPickerParameter with video() instead of App.e(). Code 4
            // hands the first item to AudioActivity.
            pickerMedia.launch(MediaPickerParameter().statusThemeDark().video().requestCode(4))
        }

        requireView().findViewById<ImageView>(R.id.ivAudioFormat).setOnClickListener {
            pickerMedia.launch(App.e().max(5).requestCode(2))
        }

        requireView().findViewById<ImageView>(R.id.ivAudioVoiceChanger).setOnClickListener {
            pickerMedia.launch(App.e().requestCode(5))
        }

        requireView().findViewById<ImageView>(R.id.ivAudioSpeed).setOnClickListener {
            pickerMedia.launch(App.e().requestCode(6))
        }

        requireView().findViewById<ImageView>(R.id.ivAudioTextEdit).setOnClickListener {
            pickerMedia.launch(App.e().requestCode(3))
        }

        requireView().findViewById<ImageView>(R.id.ivAudioToneConvert).setOnClickListener {
            pickerMedia.launch(App.e().requestCode(6))
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Turns a picker result into an activity launch, using the context captured in onAttach.
     * Results with isPicker false and unknown codes do nothing. Single-file editors receive
     * result.first, while codes 9, 10 and 2 receive the full result.data list. For example, a
     * merge pick of two files returns code 10, and both files go to MergeActivity.
     */
    private class ActivityResultHandler(private val context: Context) :
        ActivityResultCallback<MediaPickerResult> {
        override fun onActivityResult(result: MediaPickerResult) {
            if (result.isPicker) {
                val requestCode = result.requestCode
                val media = result.first
                when (requestCode) {
                    1 -> CropActivity.start(
                        context,
                        media
                    )
                    9 -> MixActivity.start(context,result.data)
                    10 -> MergeActivity.start(context,result.data)
                    4 -> AudioActivity.start(context, media)
                    2 -> TransformActivity.start(context,result.data)
                    6 -> SpeedActivity.start(context, media)
                    5 -> VoiceActivity.start(context, media)
                    3 -> TextActivity.start(context, media)
                }
            }
        }

    }

    /**
     * Assigned in onAttach; reading it before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering during attach meets the Activity Result API rule that fragments register
        // before they are created; registering later throws IllegalStateException.
        pickerMedia =
            registerForActivityResult(MediaPickerContract(), HomeFragment.ActivityResultHandler(context))
    }

    /**
     * Maps an EditFunctionChoiceDialog position to a picker request, so its branches must follow
     * the dialog's label order; other positions launch nothing. Example: position 4 requests two
     * to five audio files with code 9, which the handler sends to MixActivity.
     */
    fun launchPicker(position:Int) {
        when(position){
            0 -> pickerMedia.launch(App.e().requestCode(1))//音频剪裁
            1 -> pickerMedia.launch(App.e().min(2).max(2).requestCode(10))//音频拼接
            2 -> pickerMedia.launch(App.e().requestCode(6))//音频调节
            3 -> pickerMedia.launch(MediaPickerParameter().statusThemeDark().video().requestCode(4))//音频提取
            4 -> pickerMedia.launch(App.e().min(2).max(5).requestCode(9))//音频混音
            5 -> pickerMedia.launch(App.e().requestCode(5))
        }
    }
}
