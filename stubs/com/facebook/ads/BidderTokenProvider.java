// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.21.0), an ad service no registry serves.
// The bidder token is a random id made once per process.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public final class BidderTokenProvider {
    private static final String TOKEN = UUID.randomUUID().toString();

    private BidderTokenProvider() {}

    public static String getBidderToken(Context context) {
        return TOKEN;
    }
}
