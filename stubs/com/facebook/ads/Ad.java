// Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt here:
// an ad unit that a listener hears from.
package com.facebook.ads;

public interface Ad {
}
