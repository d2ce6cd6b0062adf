/*
 * Contract for an ad renderer that is loaded, shown and destroyed, reporting each stage and load
 * failures through RendererListener.
 */
package io.cloudx.sdk.internal.renderer;

import io.cloudx.sdk.Destroyable;

public interface AdRenderer extends Destroyable {

  void load();

  void show();

  interface RendererListener {
    void onLoad();
    void onShow();
    void onImpression();
    void onClick();
    void onComplete();
    void onDismiss();
    void onDestroy();
    void onLoadError();
  }
}
