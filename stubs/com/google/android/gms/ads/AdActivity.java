// Stand-in for play-services-ads' full-screen ad activity (ad service, not served): only its class is named.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
