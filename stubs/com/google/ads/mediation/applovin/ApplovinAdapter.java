// Stand-in for the AppLovin mediation adapter of Google Mobile Ads, an outside ad service no registry serves;
// named only as the key of its request extras.
package com.google.ads.mediation.applovin;

public final class ApplovinAdapter {}
