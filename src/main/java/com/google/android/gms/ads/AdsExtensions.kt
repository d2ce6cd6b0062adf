package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.AdNetworkType as AdNetwork
import com.garlano.coreprovider.ads.domain.AdRevenue
import com.garlano.coreprovider.ads.domain.AdRevenue.ValuePrecision
import timber.log.Timber

// Only network errors are worth retrying; internal and invalid-request errors are not
fun LoadAdError.shouldRetryRequest(): Boolean =
    code == AdRequest.ERROR_CODE_NETWORK_ERROR

fun AdValue.toDomain(): AdRevenue =
    AdRevenue(
        valueMicros = this.valueMicros,
        currencyCode = this.currencyCode,
        valuePrecision = adValuePrecision,
        adNetwork = AdNetwork.ADMOB
    )

val AdValue.adValuePrecision: ValuePrecision
    get() = when (this.precisionType) {
        AdValue.PrecisionType.UNKNOWN -> ValuePrecision.UNKNOWN
        AdValue.PrecisionType.ESTIMATED -> ValuePrecision.ESTIMATED
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> ValuePrecision.PUBLISHER_PROVIDED
        AdValue.PrecisionType.PRECISE -> ValuePrecision.PRECISE
        else -> {
            // precisionType is a plain Int, so any value outside the four known constants lands
            // here and maps to UNKNOWN instead of failing.
            Timber.w("Precision type not recognized, defaulting to UNKNOWN")
            ValuePrecision.UNKNOWN
        }
    }

/**
 * Names the precision constant as text; unrecognized values give "ELSE" and, unlike
 * adValuePrecision, log no warning.
 */
val AdValue.precisionTypeString: String
    get() = when (this.precisionType) {
        AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
        AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
        AdValue.PrecisionType.PRECISE -> "PRECISE"
        else -> "ELSE"
    }
