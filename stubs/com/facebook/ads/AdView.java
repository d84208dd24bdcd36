// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// a banner view that never loads an ad: loadAd reports an error to the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No ad service here"));
        }
    }
}
