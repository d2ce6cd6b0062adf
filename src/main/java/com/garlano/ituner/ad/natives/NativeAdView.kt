package com.garlano.ituner.ad.natives

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A list row that holds one native ad. It shows the row layout that the list gives it.
 */
class NativeAdView(context: Context) : FrameLayout(context) {
    fun setLayoutResource(layoutRes: Int) {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }
}
