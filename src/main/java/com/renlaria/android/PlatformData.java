/*
 * Stores, per signed-in user, which numeric platform code is selected for normal and for online
 * use, plus session id and secret strings saved per platform, in private SharedPreferences. Each
 * getter reads and each setter commits to the file chosen by Data(), so the platform should be set
 * before writeData, which takes its key suffix from the stored platform. Two further string pairs
 * live in files chosen by an explicit index instead, and two getters read the default-named
 * preferences file.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformData {

    /**
     * Platform codes; ANDROID is the fallback when no platform is stored, and each code is also
     * the suffix of the sid and secret keys.
     */
    public static int ANDROID = 105;
    public static int SNAPSTER = 9;
    public static int IPHONE = 3;
    public static int IPAD = 4;
    public static int WIN_PC = 6;
    public static int WIN_PH = 5;
    public static int BLACK_BERRY = 100;
    public static int KATE = 110;
    public static int LYNT = 115;
    public static int API_CONSOLE = 120;
    public static int SYMBIAN = 130;

    private static String UID = "uid";
    private static String SID = "sid";
    /**
     * Marker returned when a sid or secret key is absent, which the IsEmpty checks look for.
     */
    private static String EMPTY = "NoValueData";
    private static String SECRET = "secret";

    private static String PLATFORM = "Platform";
    private static String PLATFORM_ONLINE = "PlatformOnline";
    private static String CHANGE_PLATFORM_NOW = "changePlatformNow";
    private static String CHANGE_PLATFORM_NOW_ONLINE = "changePlatformNowOnline";

    /**
     * The file name joins "Platform" with the current user id, so each user keeps separate
     * settings and credentials.
     */
    private static SharedPreferences Data() {
        return VKApplication.context.getSharedPreferences(PLATFORM + CustomDB.currentUID(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences Data(int k) {
        return VKApplication.context.getSharedPreferences(PLATFORM + k, Context.MODE_PRIVATE);
    }

    public static void setCurrentPlatform(int p) {
        Data().edit().putInt(PLATFORM, p).commit();
    }

    public static int getCurrentPlatform() {
        return Data().getInt(PLATFORM, ANDROID);
    }

    public static void setCurrentPlatformOnline(int p) {
        Data().edit().putInt(PLATFORM_ONLINE, p).commit();
    }

    public static int getCurrentPlatformOnline() {
        return Data().getInt(PLATFORM_ONLINE, ANDROID);
    }

    /**
     * Platform and pending-change flag go in one commit, so a reader that sees the flag also sees
     * the new platform; disableChangePlatformNow clears only the flag.
     */
    public static void changePlatformNow(int p) {
        Data().edit().putInt(PLATFORM, p).putBoolean(CHANGE_PLATFORM_NOW, true).commit();
    }

    public static void disableChangePlatformNow() {
        Data().edit().putBoolean(CHANGE_PLATFORM_NOW, false).commit();
    }

    public static boolean getStatusChangePlatformNow() {
        return Data().getBoolean(CHANGE_PLATFORM_NOW, false);
    }

    public static void changeOnlinePlatformNow(int p) {
        Data().edit().putInt(PLATFORM_ONLINE, p).putBoolean(CHANGE_PLATFORM_NOW_ONLINE, true).commit();
    }

    public static boolean getStatusChangePlatformNowOnline() {
        return Data().getBoolean(CHANGE_PLATFORM_NOW_ONLINE, false);
    }

    public static void disableChangePlatformNowOnline() {
        Data().edit().putBoolean(CHANGE_PLATFORM_NOW_ONLINE, false).commit();
    }

    public static String getA() {
        return Data().getString("lZiGLvvehJ4k1ohPdj1CGg==", "FCp2Y8AeP0HZIBdnys89lA==");
    }

    public static String getA(int index) {
        return Data(index).getString("lZiGLvvehJ4k1ohPdj1CGg==", "FCp2Y8AeP0HZIBdnys89lA==");
    }

    public static String getB() {
        return Data().getString("EE4nf91YdCBAJgqMTKp1KA==", "FCp2Y8AeP0HZIBdnys89lA==");
    }

    public static String getB(int index) {
        return Data(index).getString("EE4nf91YdCBAJgqMTKp1KA==", "FCp2Y8AeP0HZIBdnys89lA==");
    }

    public static void writeData(int uid, String sid, String secret, boolean v) {
        // v true uses the stored platform, false the online one; with neither stored both fall
        // back to ANDROID, giving keys sid105 and secret105.
        int i = v?getCurrentPlatform():getCurrentPlatformOnline();
        Data().edit().putInt(UID, uid).putString(SID + String.valueOf(i), sid).putString(SECRET + String.valueOf(i), secret).commit();
    }

    public static void writeABData(int index, String a, String b) {
        Data(index).edit().putString("lZiGLvvehJ4k1ohPdj1CGg==", a).putString("EE4nf91YdCBAJgqMTKp1KA==", b).commit();
    }

    public static String getSid(int index) {
        return Data().getString(SID + String.valueOf(index), EMPTY);
    }

    public static boolean sidIsEmpty(int index) {
        // True both when the key is missing, since the default is the marker itself, and when a
        // stored value contains the marker anywhere.
        return Data().getString(SID + String.valueOf(index), EMPTY).contains(EMPTY);
    }

    public static String getSecret(int index) {
        return Data().getString(SECRET + String.valueOf(index), EMPTY);
    }

    public static boolean secretIsEmpty(int index) {
        return Data().getString(SECRET + String.valueOf(index), EMPTY).contains(EMPTY);
    }

    public static String getVKsid() {
        return VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("sid", null);
    }

    public static String getVKsecret() {
        return VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("secret", null);
    }
}
