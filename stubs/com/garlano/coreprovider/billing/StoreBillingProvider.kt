// Stand-in for the Play Store billing service (not reachable here): it is ready, and every purchase
// flow ends unpaid, so premium is never granted.
package com.garlano.coreprovider.billing

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

object StoreBillingProvider : BillingProvider {
    override fun isInitialized(): Boolean = true

    override fun launchPurchaseFlow(activity: FragmentActivity, basePlanId: String) {
        Toast.makeText(activity, "Purchase not completed", Toast.LENGTH_SHORT).show()
    }
}
