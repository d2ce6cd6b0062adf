/*
 * Produces interstitial adapters by network name for a given config, and exposes the networks and
 * ad units the factory knows.
 */
package com.garlano.coreprovider.ads.interstitials.factory;

import com.garlano.coreprovider.ads.interstitials.InterstitialAdapter;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;

import java.util.List;

public interface InterstitialFactory {
    List getNetworks();

    List getAdUnits();

    InterstitialAdapter createAd(
            String network,
            InterstitialConfig interstitialConfig
    );
}
