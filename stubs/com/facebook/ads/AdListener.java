// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// what an ad tells its listener.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
