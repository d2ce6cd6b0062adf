// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    static boolean doNotSell;

    private InMobiPrivacyCompliance() {}

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }
}
