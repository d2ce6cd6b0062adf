// Stand-in for the Ixnedor ads SDK (com.ixnedor.sdk 0.0.14), an ad service with no public artifact.
// A load fills from the bid markup once the SDK is initialized; without markup there is nothing to show (no fill).
package com.ixnedor.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnedor.sdk.adsbase.IxnedorSDK;
import com.ixnedor.sdk.adsbase.model.AdPreferences;

public class BannerRequest {
    public interface BannerCreator {
        View create(Context context, BannerListener listener);
    }

    public interface Callback {
        void onFinished(BannerCreator creator, String errorMessage);
    }

    private final Context context;
    private int width = 320;
    private int height = 50;

    public BannerRequest(Context context) {
        this.context = context;
    }

    public BannerRequest setAdFormat(BannerFormat format) {
        return this;
    }

    public BannerRequest setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public BannerRequest setAdPreferences(AdPreferences preferences) {
        return this;
    }

    public void load(Callback callback) {
        load(callback, null);
    }

    public void load(Callback callback, String adm) {
        String error = !IxnedorSDK.isInitialized() ? "SDK not initialized" : adm == null || adm.isEmpty() ? "No fill: empty response (204)" : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(error == null ? (ctx, listener) -> new BannerBase(ctx, width, height, listener) : null, error));
    }
}
