package com.garlano.ituner.ad.usecase

/** Ad revenue in a currency other than USD, which the LTV total does not add. */
class IgnoredCurrencyException(currency: String) : IllegalArgumentException("Ad revenue in $currency is not added to the LTV")
