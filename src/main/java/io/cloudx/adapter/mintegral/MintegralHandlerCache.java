/*
 * Keeps one Mintegral interstitial bid handler per ad unit ID in a process-wide map, so repeated
 * loads for a unit reuse one handler. The lookup and creation run together under interstitialLock,
 * so two threads can't both create a handler for the same unit.
 */
package io.cloudx.adapter.mintegral;

import android.content.Context;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of Mintegral handlers, keyed by ad unit ID.
 *
 * <p>Interstitial and rewarded handlers have separate maps and separate locks.</p>
 */
public final class MintegralHandlerCache {

    public static final MintegralHandlerCache instance = new MintegralHandlerCache();

    public static final ConcurrentHashMap interstitialHandlers = new ConcurrentHashMap();
    public static final ConcurrentHashMap rewardedHandlers = new ConcurrentHashMap();

    public static final Object interstitialLock = new Object();
    public static final Object rewardedLock = new Object();

    public final MBBidNewInterstitialHandler getOrCreateInterstitialHandler(Context context, String placementId, String unitId) {

      synchronized(this.interstitialLock) {
        MBBidNewInterstitialHandler handler = (MBBidNewInterstitialHandler) this.interstitialHandlers.get(unitId);
        if (handler == null) {
          // placementId is used only on creation: a later call for the same unit with another
          // placement gets the first handler.
          handler = new MBBidNewInterstitialHandler(context.getApplicationContext(), placementId, unitId);
          this.interstitialHandlers.put(unitId, handler);
        }

        return handler;
      }
    }

}
