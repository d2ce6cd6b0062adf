// Stand-in for AppLovin's SDK entry class (com.applovin:applovin-sdk, not served): only its version
// constants.
package com.applovin.sdk;

public final class AppLovinSdk {
    public static final String VERSION = "13.2.0";
    public static final int VERSION_CODE = 13_02_00_00;

    private AppLovinSdk() {}
}
