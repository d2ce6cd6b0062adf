/*
 * Supplies the settings that interstitial loading reads, including network list, timing and
 * capping rules.
 */
package com.garlano.coreprovider.ads.interstitials;

import java.util.List;

public interface InterstitialConfig {

  List getNetworks();

  int getPriority();

  boolean isEnabled();

  /**
   * Timeouts.
   */
  long getLoadTimeout();

  long getRetryDelay();

  CapPolicy getCapPolicy();
}
