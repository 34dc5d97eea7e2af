/* Stand-in for Audience Network's NativeAdListener, which no registry here serves: the stand-in's
 * loads always succeed, so a load is the one thing that it reports. */
package com.facebook.ads;

public interface NativeAdListener {
    void onAdLoaded(Ad ad);
}
