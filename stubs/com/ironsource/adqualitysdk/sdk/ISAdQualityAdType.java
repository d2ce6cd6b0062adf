// Stand-in for the IronSource Ad Quality SDK (com.ironsource.adqualitysdk), an outside ad service no registry serves.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType { BANNER, INTERSTITIAL }
