package com.garlano.ituner.utils

import androidx.fragment.app.FragmentActivity
import com.tordato.countryradios.billing.BillingManager

object NavigationUtils {
    /** Opens the premium offer: the buy-premium dialog. */
    @JvmStatic
    fun openPremiumScreen(activity: FragmentActivity) {
        BillingManager.INSTANCE.showPremiumDialog(activity)
    }
}
