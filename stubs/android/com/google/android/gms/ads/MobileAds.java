// Stand-in for Google's ads SDK (see README.md): the real one cannot run here. Initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
