package com.garlano.coreprovider.billing

import com.garlano.coreprovider.billing.model.PriceInfo

/** Tells the screens that listen when the user's purchases change. */
class BillingManager {
    fun interface PurchaseListener {
        /** async: the update comes from a background query rather than from the purchase screen. */
        fun onPurchasesUpdated(priceInfo: PriceInfo, async: Boolean)
    }

    private val listeners = mutableListOf<PurchaseListener>()

    fun addListener(listener: PurchaseListener) {
        listeners += listener
    }

    fun removeListener(listener: PurchaseListener) {
        listeners -= listener
    }
}
