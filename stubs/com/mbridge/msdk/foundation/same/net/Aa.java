// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// The SDK's internal holder of the channel code; the code is kept as given and never read here.
package com.mbridge.msdk.foundation.same.net;

public final class Aa {
    public static String b;

    private Aa() {}

    private static void b(String channelCode) {
        b = channelCode;
    }
}
