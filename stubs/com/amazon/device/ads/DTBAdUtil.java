// Stand-in for Amazon Publisher Services (APS), an outside ad service no registry serves.
// It builds the AdMob extras of an APS slot: the slot id under the key the adapter reads.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {
    private DTBAdUtil() {}

    public static Bundle createAdMobBannerRequestBundle(String slotId) {
        return slotBundle(slotId);
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotId) {
        return slotBundle(slotId);
    }

    private static Bundle slotBundle(String slotId) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotId);
        return bundle;
    }
}
