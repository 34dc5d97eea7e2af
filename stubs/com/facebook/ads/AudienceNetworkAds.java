/* Stand-in for Audience Network's AudienceNetworkAds, which no registry here serves: the stand-in
 * has nothing to set up. */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
