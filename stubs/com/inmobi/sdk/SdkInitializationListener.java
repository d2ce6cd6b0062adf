// Stand-in for the InMobi SDK (com.inmobi 11.1.1), an ad service no registry serves.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
