// Stand-in for Unity Ads (com.unity3d.ads 4.17.0), an ad service no registry serves.
package com.unity3d.ads;

public class BannerSize {
    final int width;
    final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
