/*
 * Each cap period unit with its length in milliseconds; NO_CAPS is zero.
 */
package com.garlano.coreprovider.ads.domain

enum class CapPeriod(val millis: Long) {
    NO_CAPS(0),
    MINUTES(60_000),
    HOURS(3_600_000),
    DAYS(86_400_000)
}
