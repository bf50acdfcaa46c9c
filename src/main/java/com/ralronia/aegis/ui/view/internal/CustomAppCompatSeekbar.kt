/*
 * A seek bar whose range is set in milliseconds to the item's duration. It keeps the chapters and
 * clip bounds it is given, and it turns the bar's touch events into scrub start, move and stop
 * calls on the controls' listener. The chapters and clip fields are public, so other code reads
 * and sets them directly.
 */
package com.ralronia.aegis.ui.view.internal

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import app.player.controls.ControlListener
import model.Chapter

/**
 * The controls' seek bar, in milliseconds: its range is the item's duration; it keeps the chapters
 * and the clip range it was given and passes the viewer's drags to the controls' listener.
 */
class CustomAppCompatSeekbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    /** The duration in seconds. */
    @JvmField var durationSec: Long = 0
    /** The clip's start and end in ms. */
    @JvmField var clipStartMs: Long = 0
    @JvmField var clipEndMs: Long = 0
    /** Whether the item is a clip, and whether it is a live one. */
    @JvmField var isClip: Boolean = false
    @JvmField var isLive: Boolean = false
    @JvmField var chapters: List<Chapter>? = null

    /** Sets the range to the duration (ms) and the chapters to mark. */
    fun setDurationAndChapters(durationMs: Long, chapters: List<*>?) {
        // toInt keeps only the low 32 bits, so durations beyond Int.MAX_VALUE ms (about 24.8 days)
        // do not fit the range.
        max = durationMs.toInt()
        // The cast does not check each element, so a list of another type fails only when an
        // element is read as a Chapter.
        @Suppress("UNCHECKED_CAST")
        this.chapters = chapters as List<Chapter>?
    }

    fun setSeekBarChangeListener(listener: ControlListener?) {
        // Passing null clears any earlier listener.
        setOnSeekBarChangeListener(if (listener == null) null else object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the viewer's drags are forwarded; progress set by code does not move the
                // scrub.
                if (fromUser) listener.onScrubMove(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener.onScrubStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The final position is read from the bar when the touch ends.
                listener.onScrubStop(seekBar.progress.toLong())
            }
        })
    }
}
