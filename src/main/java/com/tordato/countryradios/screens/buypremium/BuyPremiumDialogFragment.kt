/*
 * Shows an alert with the premium title and message; the positive button starts the purchase
 * through BillingManager with the store provider, the hosting activity and the base-plan id from
 * resources, and cancel only dismisses.
 */
package com.tordato.countryradios.screens.buypremium

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garlano.coreprovider.billing.StoreBillingProvider
import com.tordato.countryradios.R
import com.tordato.countryradios.billing.BillingManager

/** Offers premium; Buy starts the store's purchase flow of the premium base plan. */
class BuyPremiumDialogFragment : DialogFragment() {
    /**
     * Built in onCreateDialog, so the DialogFragment rebuilds the dialog whenever the fragment is
     * recreated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.premium_title)
            .setMessage(R.string.premium_message)
            .setPositiveButton(R.string.premium_buy) { _, _ ->
                BillingManager.INSTANCE.launchPurchase(StoreBillingProvider, requireActivity(), getString(R.string.premium_base_plan))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
