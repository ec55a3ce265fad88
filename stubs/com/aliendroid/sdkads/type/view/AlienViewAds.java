/*
 * Stand-in for the ad SDK's alien-view class: not the SDK. It logs the unit it is given and the
 * Show call. It shows no ad.
 */
package com.aliendroid.sdkads.type.view;

import android.app.Activity;
import android.util.Log;

public class AlienViewAds {
    private static String unit;

    public static void Interstitial(Activity activity, String idIntertitial) {
        unit = idIntertitial;
        Log.i("AlienViewAds", "load interstitial " + idIntertitial);
    }

    public static void ShowIntertitial() {
        Log.i("AlienViewAds", "ALIEN-V interstitial " + unit);
    }
}
