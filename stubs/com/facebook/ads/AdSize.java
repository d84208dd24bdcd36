// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// the banner size, in dp of height.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
