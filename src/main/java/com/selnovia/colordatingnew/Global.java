package com.selnovia.colordatingnew;

/**
 * App-wide settings. domain is the server's base URL, with no trailing slash; the system property
 * "colordating.domain" overrides the default, which is the server on this machine.
 */
public class Global {
    public static String domain = System.getProperty("colordating.domain", "http://127.0.0.1:8421");

    // Placeholders: this build has no analytics, Facebook page or conversion-tracking keys.
    public static String mixpanel = "mixpanel-token";
    public static String fbPage = "https://www.facebook.com/colordating";
    public static String ACT_CONVERSION_ID = "0000000000";
    public static String ACT_DOWNLOAD_ID = "download";
    public static String ACT_1MONTH_ID = "one-month";
    public static String ACT_6MONTHS_ID = "six-months";
    public static String ACT_12MONTHS_ID = "twelve-months";
}
