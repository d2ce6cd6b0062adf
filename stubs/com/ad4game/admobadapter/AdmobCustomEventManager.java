// Stand-in for the Ad4Game AdMob custom-event adapter, an outside ad service no registry serves;
// named only as the key of its request extras.
package com.ad4game.admobadapter;

public final class AdmobCustomEventManager {}
