// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service no registry serves.
// The SDK's full-screen activity; here full-screen ads show in a dialog, so it is only named.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {}
