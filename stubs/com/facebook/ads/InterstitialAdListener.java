// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// what a full-screen ad tells its listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
