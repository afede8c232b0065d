/*
 * Callbacks from the media picker for a camera tile tap and a tap on a media item.
 */
package app.media.picker.listener

import android.view.View
import com.doris.media.picker.model.MediaModel

interface MediaItemListener {

    fun onCameraClick()

    fun onItemClick(view: View, model: MediaModel)
}
