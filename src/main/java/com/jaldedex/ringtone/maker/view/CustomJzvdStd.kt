/*
 * Adds one optional listener. onStatePlaying runs JzvdStd's own handling first, then calls
 * onStartVideo every time the player enters the playing state.
 */
package com.jaldedex.ringtone.maker.view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * JzvdStd that tells a listener when the video starts (or resumes) playing.
 */
class CustomJzvdStd : JzvdStd {

    interface IVideoStatus {
        fun onStartVideo()
    }

    private var videoStatusListener: IVideoStatus? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Passing null stops the calls.
     */
    fun setVideoStatusListener(listener: IVideoStatus?) {
        videoStatusListener = listener
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        videoStatusListener?.onStartVideo()
    }
}
