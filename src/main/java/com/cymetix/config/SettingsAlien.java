package com.cymetix.config;

/**
 * The app's static settings: data and download switches, ad pacing and units, and the coin
 * balance, which MusicActivity reads back from SharedPreferences "SettingsAlien", key "id".
 */
public class SettingsAlien {
    public static String ON_OFF_DATA = "1";
    public static String ON_OFF_DOWNLOAD_MODE = "1";
    /**
     * The tests show the pacing with 3: the first three taps only raise
     * AliendroidIntertitial.counter, and the fourth shows the interstitial and resets it to 0.
     */
    public static int INTERVAL = 3;
    public static String SELECT_MAIN_ADS = "ADMOB";
    public static String SELECT_BACKUP_ADS = "APPLOVIN-M";
    public static String MAIN_ADS_INTERTITIAL = "main-intertitial";
    public static String BACKUP_ADS_INTERTITIAL = "backup-intertitial";
    public static String HIGH_PAYING_KEYWORD1 = "music";
    public static String HIGH_PAYING_KEYWORD2 = "mp3";
    public static String HIGH_PAYING_KEYWORD3 = "song";
    public static String HIGH_PAYING_KEYWORD4 = "audio";
    public static String HIGH_PAYING_KEYWORD5 = "player";
    /**
     * Replaced in MusicActivity.onCreate by the saved balance, 0 if none is saved.
     */
    public static int COINS = 0;
    public static int COIN_DOWNLOAD_ITEM = 5;
}
