package com.tordato.countryradios.screens.common.tooltips

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Turns a single tap on the tooltip's overlay over the anchor into a click of the anchor. */
class TooltipGestureListener(
    private val onClick: (View) -> Unit,
    private val anchor: View,
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        onClick(anchor)
        return true
    }
}
