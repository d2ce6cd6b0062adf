package com.garlano.android.view

import android.view.View

private const val FADE_DURATION_MS = 300L

/** Shows the view and fades it in; [onEnd] runs when it is fully shown. */
fun View.fadeIn(onEnd: () -> Unit = {}) {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setStartDelay(0L).setDuration(FADE_DURATION_MS).withEndAction(onEnd).start()
}

/** Fades the view out after [startDelay] ms and hides it. */
fun View.fadeOut(startDelay: Long = 0L) {
    animate().alpha(0f).setStartDelay(startDelay).setDuration(FADE_DURATION_MS)
        .withEndAction { visibility = View.GONE }.start()
}
