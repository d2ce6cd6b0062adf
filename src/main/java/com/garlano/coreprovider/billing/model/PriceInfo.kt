/*
 * The price of one SKU in a currency, as purchase listeners receive it.
 */
package com.garlano.coreprovider.billing.model

data class PriceInfo(val sku: String, val price: Double, val currencyCode: String)
