/*
 * Pairs a picked MediaModel with its own playback state: an optional MediaPlayer, start and end
 * times, a volume and a prepared flag.
 */
package com.jaldedex.ringtone.maker.entity

import android.media.MediaPlayer
import com.doris.media.picker.model.MediaModel

class MergeModel(val mediaModel: MediaModel) {
    var mediaPlayer: MediaPlayer? = null
    var startTime: Int = 0
    var endTime: Int = 0
    var volume: Float = 1f
    var isPrepared = false
}
