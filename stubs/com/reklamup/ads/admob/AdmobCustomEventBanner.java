// Stand-in for the ReklamUp AdMob custom-event adapter, an outside ad service no registry serves;
// named only as the key of its request extras.
package com.reklamup.ads.admob;

public final class AdmobCustomEventBanner {}
