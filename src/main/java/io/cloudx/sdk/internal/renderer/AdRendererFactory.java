/*
 * Builds every renderer as a StaticFullscreenAdRenderer, passing the encoded bid response and the
 * listener straight through.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;

public abstract class AdRendererFactory {

  public static final AdRenderer createRenderer(Context context, String encodedBidResponse, AdRenderer.RendererListener listener) {
      return new StaticFullscreenAdRenderer(context, encodedBidResponse, listener);
  }
}
