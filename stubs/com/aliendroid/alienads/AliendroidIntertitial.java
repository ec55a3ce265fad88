/*
 * Stand-in for the ad SDK's interstitial class: not the SDK. It keeps the pacing statics the app
 * reads and, for each Show call, logs which network and units were asked for. It shows no ad.
 */
package com.aliendroid.alienads;

import android.app.Activity;
import android.util.Log;

public class AliendroidIntertitial {
    public static int counter = 0;
    public static boolean SHOW_ALIEN_VIEW = false;

    private static void show(String network, String selectBackup, String idIntertitial, String idBackup) {
        Log.i("AliendroidIntertitial", network + " interstitial " + idIntertitial + ", backup " + selectBackup + " " + idBackup);
    }

    public static void ShowIntertitialAdmob(Activity activity, String selectBackup, String idIntertitial, String idBackup,
                                            int interval, String keyword1, String keyword2, String keyword3,
                                            String keyword4, String keyword5) {
        show("ADMOB", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialMopub(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("MOPUB", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialApplovinDis(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("APPLOVIN-D", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialApplovinMax(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("APPLOVIN-M", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialIron(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("IRON", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialUnity(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("UNITY", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialGoogleAds(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("GOOGLE-ADS", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialFAN(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("FACEBOOK", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialSartApp(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("STARTAPP", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialAlienMediation(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("ALIEN-M", selectBackup, idIntertitial, idBackup);
    }

    public static void ShowIntertitialAlienView(Activity activity, String selectBackup, String idIntertitial, String idBackup, int interval) {
        show("ALIEN-V", selectBackup, idIntertitial, idBackup);
    }
}
