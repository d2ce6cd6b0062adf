package com.garlano.coreprovider.ads.natives.data

/** What a list asks of a native ad: how many, and for which screen. */
data class NativeRequestData(val count: Int, val screen: String)
