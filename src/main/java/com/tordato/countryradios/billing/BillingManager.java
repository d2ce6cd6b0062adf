/*
 * Starts a purchase through a BillingProvider only when it reports itself initialized, otherwise
 * shows a short message, and opens the premium dialog. INSTANCE is the single shared object.
 */
package com.tordato.countryradios.billing;

import androidx.fragment.app.FragmentActivity;

import com.garlano.coreprovider.billing.BillingProvider;
import com.garlano.ituner.utils.UiUtils;
import com.tordato.countryradios.screens.buypremium.BuyPremiumDialogFragment;

public final class BillingManager {
    public static final BillingManager INSTANCE = new BillingManager();

    public final void launchPurchase(BillingProvider billingManager, FragmentActivity activity, String basePlanId) {
        if (billingManager.isInitialized()) {
            billingManager.launchPurchaseFlow(activity, basePlanId);
        } else {
            UiUtils.INSTANCE.showMessage(activity, "Billing not initialized");
        }
    }

    public final void showPremiumDialog(FragmentActivity activity) {
        // Each call creates a new dialog fragment, so repeated calls can show more than one.
        new BuyPremiumDialogFragment().show(activity.getSupportFragmentManager(), (String) null);
    }
}
