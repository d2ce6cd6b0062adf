package com.garlano.coreprovider.ads.networks.applovin

import com.applovin.mediation.AppLovinExtras
import com.google.ads.mediation.applovin.ApplovinAdapter
import com.google.android.gms.ads.AdRequest

/** AppLovin ads mediated through AdMob play muted, like the app's other ads. */
object AppLovinHelper {
    @JvmStatic
    fun addMuteExtras(builder: AdRequest.Builder) {
        builder.addNetworkExtrasBundle(ApplovinAdapter::class.java, AppLovinExtras.Builder().setMuteAudio(true).build())
    }
}
