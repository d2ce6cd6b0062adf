package com.garlano.coreprovider.ads.network;

import io.cloudx.sdk.i;
import io.cloudx.sdk.p_2;
import io.cloudx.sdk.w;

/**
 * CloudX SDK initialization callback.
 */
public final class CloudXInitCallback implements p_2 {

  /**
   * Called when the SDK successfully initializes.
   */
  @Override
  public void b(w config) {
    timber.log.a.a_4.a("CloudX SDK initialized");
  }

  /**
   * Called when SDK init fails.
   */
  @Override
  public void a(i adError) {
    // A failed init is only logged. CloudXAdNetwork has already set its initialized flag, so no
    // retry follows.
    timber.log.a.a_4.c("CloudX SDK init failed: code=" + adError.getCode() + " message=" + adError.getMessage());
  }
}
