package com.garlano.coreprovider.billing

import androidx.fragment.app.FragmentActivity

/** The store's billing: ready or not, and the purchase flow of a base plan. */
interface BillingProvider {
    fun isInitialized(): Boolean

    fun launchPurchaseFlow(activity: FragmentActivity, basePlanId: String)
}
