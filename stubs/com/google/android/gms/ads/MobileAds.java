/* Stand-in for AdMob, an ad service (the served SDK needs AndroidX and Google Play services): nothing to start. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike AdMob's, which starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
