/*
 * Receives an interstitial's load result with its error, then its loaded, shown and dismissed
 * events.
 */
package com.garlano.coreprovider.ads.interstitials;

import com.garlano.coreprovider.ads.domain.AdLoadError;

public interface InterstitialCallback {

    void onResult(AdLoadError error, boolean apphbrLoaded);

    void onLoaded();

    void onShown();

    void onDismiss();
}
