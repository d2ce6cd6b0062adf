// Stand-in for the Mintegral SDK (com.mbridge.msdk 17.0.91), an ad service no registry serves.
package com.mbridge.msdk.out;

public class BannerSize {
    final int type;
    final int width;
    final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
