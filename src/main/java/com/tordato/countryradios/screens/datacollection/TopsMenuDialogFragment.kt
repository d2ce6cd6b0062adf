/*
 * Builds an AlertDialog whose two buttons each record that the dialog was displayed and then hand
 * the answer to the consent manager: Accept as true, Decline as false.
 */
package com.tordato.countryradios.screens.datacollection

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.AppServices
import com.tordato.countryradios.AppStrings

/** Asks whether the user accepts data collection; the answer is the consent decision. */
class TopsMenuDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once when the dialog is built; the button callbacks reuse it.
        val app = requireActivity().application
        fun answer(accepted: Boolean) {
            TopsMenuDialogHelper.instance.markTopsMenuDisplayed(app)
            AppServices.instance.consentManager.setConsent(accepted, "")
        }
        // A back press or an outside tap dismisses the dialog without calling answer, so neither
        // the display mark nor a consent is recorded then.
        return AlertDialog.Builder(requireContext())
            .setMessage(AppStrings.topsMenuDialogMessage)
            .setPositiveButton(AppStrings.topsMenuDialogAccept) { _, _ -> answer(true) }
            .setNegativeButton(AppStrings.topsMenuDialogDecline) { _, _ -> answer(false) }
            .create()
    }
}
