/*
 * A test screen with four buttons. Each launches the media picker with its own request code and
 * selection limits, and the result callback shows a tip on the top bar describing what was picked.
 * As in HomeFragment, the launcher is registered in onAttach, before initListeners wires the
 * buttons.
 */
package com.jaldedex.ringtone.maker.fragment

import android.content.Context
import android.widget.Button
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class TestFragment : BaseFragment() {
    override fun initListeners() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).o(R.string.app_name)
        requireView().findViewById<Button>(R.id.btn_picker1).setOnClickListener {
            // Uses default parameters with code 1, and the callback shows the first picked path.
            pickerMedia.launch(MediaPickerParameter().requestCode(1))
        }
        requireView().findViewById<Button>(R.id.btn_picker2).setOnClickListener {
            pickerMedia.launch(MediaPickerParameter().max(9).requestCode(2))
        }
        requireView().findViewById<Button>(R.id.btn_picker3).setOnClickListener {
            // Codes 3 and 4 ask for video and audio respectively, each between two and nine items.
            // spanCount(1) is set only on the audio request.
            pickerMedia.launch(MediaPickerParameter().video().min(2).max(9).requestCode(3))
        }
        requireView().findViewById<Button>(R.id.btn_picker4).setOnClickListener {
            pickerMedia.launch(MediaPickerParameter().audio().min(2).max(9).spanCount(1).requestCode(4))
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_test

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pickerMedia =
            registerForActivityResult(MediaPickerContract(), object : ActivityResultCallback<MediaPickerResult> {
                // Results with isPicker false are ignored. Otherwise the request code picks the
                // message: for example, three audio files picked under code 4 put a count of 3 in
                // the tip.
                override fun onActivityResult(result: MediaPickerResult) {
                    if (result.isPicker) {
                        when (result.requestCode) {
                            1 -> showTip(requireView().findViewById(R.id.topBar), result.firstPath)
                            2 -> showTip(requireView().findViewById(R.id.topBar), "选择了" + result.size() + "张图片")
                            3 -> showTip(requireView().findViewById(R.id.topBar), "选择了" + result.size() + "个视频")
                            4 -> showTip(requireView().findViewById(R.id.topBar), "选择了" + result.size() + "个音频")
                        }
                    }
                }

            })
    }
}
