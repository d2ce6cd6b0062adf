/*
 * Full ad callbacks: load events plus display and click.
 */
package io.cloudx.sdk;

public interface AdListener extends AdLoadListener {
    void onAdDisplayed(AdInfo ad);

    void onAdClicked(AdInfo ad);
}
