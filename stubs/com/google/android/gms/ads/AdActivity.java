// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service no registry serves.
// The SDK's full-screen activity: it shows the full-screen ad that was last shown (FullScreenAd.present) as a
// close button over the whole screen; the ad closes when the activity finishes (the button, or back).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public final class AdActivity extends Activity {
    static FullScreenAd showing;

    private FullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        Button close = new Button(this);
        close.setText("Close ad");
        close.setOnClickListener(v -> finish());
        setContentView(close);
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null) {
            ad.closed();
            ad = null;
        }
    }
}
