package com.garlano.coreprovider.ads.network;

import io.cloudx.sdk.AdError;
import io.cloudx.sdk.InitListener;
import io.cloudx.sdk.SdkConfig;

import timber.log.Timber;

/**
 * CloudX SDK initialization callback.
 */
public final class CloudXInitCallback implements InitListener {

  /**
   * Called when the SDK successfully initializes.
   */
  @Override
  public void onInitSucceeded(SdkConfig config) {
    Timber.d("CloudX SDK initialized");
  }

  /**
   * Called when SDK init fails.
   */
  @Override
  public void onInitFailed(AdError adError) {
    // A failed init is only logged. CloudXAdNetwork has already set its initialized flag, so no
    // retry follows.
    Timber.e("CloudX SDK init failed: code=" + adError.getCode() + " message=" + adError.getMessage());
  }
}
