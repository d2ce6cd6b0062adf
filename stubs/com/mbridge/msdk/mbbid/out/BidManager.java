// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
// The buyer uid is a random id made once per process.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import java.util.UUID;

public final class BidManager {
    private static final String BUYER_UID = UUID.randomUUID().toString();

    private BidManager() {}

    public static String getBuyerUid(Context context) {
        return BUYER_UID;
    }
}
