package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.natives.NativeAdapter

interface NativeAdFactory {
    /** The networks to load natives from, in order. */
    fun getNames(): List<String>

    fun createAdapter(name: String): NativeAdapter
}
