/*
 * Click listener that launches the given result launcher with App.audioPickerParameter(), cast
 * unchecked to the launcher's input type.
 */
package com.jaldedex.ringtone.maker.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.jaldedex.ringtone.maker.App

internal class PickerLaunchListener<I>(private val launcher: ActivityResultLauncher<I>) :
    View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        launcher.launch(App.audioPickerParameter() as I)
    }
}
