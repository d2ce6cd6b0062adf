package com.garlano.coreprovider.ads.domain

/** The format an ad revenue event comes from. */
enum class AdFormat { BANNER, BANNER_MREC, INTERSTITIAL, NATIVE, APP_OPEN }
