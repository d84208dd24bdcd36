// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// the error a listener gets when no ad loads.
package com.facebook.ads;

public class AdError {

    final String message;

    public AdError(String message) {
        this.message = message;
    }
}
