package com.garlano.ituner.ad.natives

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.itunerlib.R
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.nativead.NativeAd

/**
 * A list row that holds one native ad. It shows the row layout that the list gives it and, once
 * on screen, asks AdManager for a native ad and fills the row's texts with it.
 */
class NativeAdView(context: Context) : FrameLayout(context) {
    private var requested = false

    fun setLayoutResource(layoutRes: Int) {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (requested) return
        requested = true
        AdManager.instance.loadNativeAd(context, "list") { ad -> if (ad is NativeAd) bind(ad) }
    }

    private fun bind(ad: NativeAd) {
        findViewById<TextView>(R.id.adHeadline)?.text = ad.headline
        findViewById<TextView>(R.id.adBody)?.text = ad.body
        findViewById<TextView>(R.id.adCallToAction)?.text = ad.callToAction
    }
}
