// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service no registry serves.
// The AdMob mediation adapter class, named only as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}
