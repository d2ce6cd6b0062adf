// Stand-in for Amazon Publisher Services (APS), an outside ad service no registry serves.
// Amazon's AdMob custom-event adapter, named only as the key of its request extras.
package com.amazon.admob_adapter;

public final class APSAdMobCustomEvent {}
