/*
 * Hands adapters an Activity on demand; AdLoaderInstance.show receives one when showing an ad.
 */
package io.cloudx.sdk.adapter;

import android.app.Activity;

public interface ActivityProvider {
    public Activity getActivity();
}
