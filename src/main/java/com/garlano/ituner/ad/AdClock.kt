package com.garlano.ituner.ad

/** The wall clock used for ad and session timestamps, in milliseconds. */
object AdClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
