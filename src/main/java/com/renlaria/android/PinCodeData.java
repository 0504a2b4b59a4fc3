/*
 * Keeps the app lock's state in one private SharedPreferences store: the encrypted PIN, on/off
 * flags for the lock, strong mode and fingerprint, an entered flag, a lock timeout, a
 * failed-attempt count and the times of the last good and bad entries. Every setter commits
 * synchronously, and every getter reads the store afresh with a default for an absent key. allOK
 * and failed record the outcome of each PIN entry, and getApt turns those records into HTML prompt
 * text.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PinCodeData {


    private static String ATTEMPS = "attemps";

    private static String SUCCESSFULL_ENTER = "succPin";
    private static String UNSUCCESSFULL_ENTER = "unSuccPin";

    private static String STATE_PIN = "activate";
    private static String STATE_STRONG_MODE = "strong";
    private static String ENTERED = "ent";
    private static String PIN = "enPinCode";
    private static String FINGER = "fing";
    private static String TIME_LOCK = "tlc";

    /**
     * MANUAL is negative, so it can never equal one of the positive millisecond durations below.
     */
    public static long MANUAL = -555;
    public static long STRONG = 2 * 1000;
    public static long TWENTY_SECONDS = 20 * 1000;
    public static long ONE_MINUTE = 60 * 1000;
    public static long FIVE_MINUTES = 5 * 60 * 1000;
    public static long HALF_HOUR = 30 * 60 * 1000;
    public static long ONE_HOUR = 60 * 60 * 1000;
    public static long SIX_HOURS = 6 * 60 * 60 * 1000;

    // current time in seconds
    private static long getCurrentTime() {
        // Entry times are stored in whole seconds, unlike the millisecond durations above; for
        // example, 1,700,000,000,123 ms is stored as 1,700,000,000.
        return System.currentTimeMillis() / 1000L;
    }

    public static long getTime() {
        // Until setTime stores a value, this returns HALF_HOUR, which is 1,800,000 ms.
        return Data().getLong(TIME_LOCK, HALF_HOUR);
    }

    public static void setTime(long time) {
        Data().edit().putLong(TIME_LOCK, time).commit();
    }

    private static SharedPreferences Data() {
        //noinspection ConstantConditions
        return VKApplication.context.getSharedPreferences("P_Operations", Context.MODE_PRIVATE);
    }

    public static void allOK() {
        // A success resets the counter and stamps the success time, so failedSinceLastSuccess is
        // false until the next failure.
        Data().edit().putBoolean(ENTERED, true)
                .putInt(ATTEMPS, 0)
                .putLong(SUCCESSFULL_ENTER, getCurrentTime()).commit();
    }

    public static void failed() {
        // Adds one to the stored count and stamps the failure time that getApt later reports.
        Data().edit().putInt(ATTEMPS, getAttempsCount() + 1).putLong(UNSUCCESSFULL_ENTER, getCurrentTime()).commit();
    }

    public static int getAttempsCount() {
        return Data().getInt(ATTEMPS, 0);
    }

    public static boolean checkPinCode(String pass) {
        // Returns true when pass does not match the stored PIN, the opposite of
        // checkNormalPinCode.
        return !Helper.decrypt(getSavedPinCode()).equals(pass);
    }

    public static boolean checkNormalPinCode(String pass) {
        return Helper.decrypt(getSavedPinCode()).equals(pass);
    }

    public static void setPinCode(String pass) {
        Data().edit().putString(PIN, Helper.encrypt(pass)).commit();
    }

    private static String getSavedPinCode() {
        // If no PIN has been saved, a built-in encrypted default is returned and decrypted like
        // any stored value.
        return Data().getString(PIN, "FCp2Y8AeP0HZIBdnys89lA==");
    }

    public static void enableEnteredState() {
        Data().edit().putBoolean(ENTERED, true).commit();
    }

    public static void disableEnteredState() {
        Data().edit().putBoolean(ENTERED, false).commit();
    }

    public static boolean entered() {
        return Data().getBoolean(ENTERED, false);
    }

    public static void onFinger() {
        Data().edit().putBoolean(FINGER, true).commit();
    }

    public static void offFinger() {
        Data().edit().putBoolean(FINGER, false).commit();
    }

    public static boolean finger() {
        return Data().getBoolean(FINGER, false);
    }

    public static void onPinCode() {
        Data().edit().putBoolean(STATE_PIN, true).commit();
    }

    public static void offPinCode() {
        Data().edit().putBoolean(STATE_PIN, false).commit();
    }

    public static boolean pinCode() {
        return Data().getBoolean(STATE_PIN, false);
    }

    public static void onStrongMode() {
        Data().edit().putBoolean(STATE_STRONG_MODE, true).commit();
    }

    public static void offStrongMode() {
        Data().edit().putBoolean(STATE_STRONG_MODE, false).commit();
    }

    public static boolean strongMode() {
        return Data().getBoolean(STATE_STRONG_MODE, false);
    }

    public static boolean isEmptyPinCode() {
        // Reads the same key and the same built-in default as getSavedPinCode, then compares the
        // decrypted text with the literal "empty".
        return Helper.decrypt(Data().getString(PIN, "FCp2Y8AeP0HZIBdnys89lA==")).equals("empty");
    }

    private static long getSuccEnter() {
        // Both entry times default to 1, which failedSinceLastSuccess treats as never recorded.
        return Data().getLong(SUCCESSFULL_ENTER, 1);
    }

    private static long getUnsuccEnter() {
        return Data().getLong(UNSUCCESSFULL_ENTER, 1);
    }

    private static boolean failedSinceLastSuccess() {
        // This is true when the last failure is at or after the last success, unless neither was
        // ever stored. For example, a success at 100 and a failure at 150 give true, and allOK at
        // 200 makes it false.
        return getSuccEnter() <= getUnsuccEnter() && !(getSuccEnter() == 1 && getUnsuccEnter() == 1);
    }

    public static String getApt() {
        String ok = "<br><b>Введите pin-код</b>";
        if (failedSinceLastSuccess())
            ok = "<br><b>ВНИМАНИЕ!</b><br><i>Была неудачная попытка входа " + TimeUtils.langDate((int) getUnsuccEnter()) + "</i>.<br><i>Совершено попыток: " + getAttempsCount() + "</i>.";
        return ok;
    }
}
