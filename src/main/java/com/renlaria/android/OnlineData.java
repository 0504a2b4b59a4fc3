/*
 * Stores values in the private preferences file "Ab". The int id is kept as is; every string
 * reader passes its stored value through Java.decrypt, so writers must receive text in the form
 * decrypt accepts.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.SharedPreferences;

public class OnlineData {

    /**
     * Default each string reader decrypts when its key is absent.
     */
    private static String noData = "chgGEXir1KPl1nEkUrnWvVzY4Vr8IJ5R833gzkIxZETlmmBOXlVx30gmX4SIrsiwMET4lK15qs1PCOneqKeKBklhsBjbQGtSWPpiocQ2CWOVReZW0NYo8W/RT1oIf/Z2";

    /**
     * Looked up on every call, so VKApplication.context must be set first.
     */
    private static SharedPreferences Data() {
        return VKApplication.context.getSharedPreferences("Ab", Context.MODE_PRIVATE);
    }

    public static void APIdogWriteID(int id) {
        // commit writes synchronously before returning.
        Data().edit().putInt("APIdogID", id).commit();
    }

    public static int APIdogGetID() {
        return Data().getInt("APIdogID", -104924272);
    }

    public static void suppIDwrite(String id) {
        Data().edit().putString("ds", id).commit();
    }

    public static int suppIDget() {
        // Decrypts then parses; NumberFormatException if the decrypted text is not an integer.
        return Integer.parseInt(Java.decrypt(Data().getString("ds", "RIUNKrotwuGlSoCtGS+DAw==")));
    }

    public static void saveKeys(String q1, String q2, String p1, String p2, String w1, String w2, String w3) {
        // All seven keys go in one edit and one commit.
        Data().edit().putString("q1",q1).putString("q2",q2).putString("p1",p1).putString("p2",p2).putString("w1",w1).putString("w2",w2).putString("w3",w3).commit();
    }

    public static String q1() {
        // Each of the seven readers follows this pattern, only the key differs.
        String res = noData;
        res = Java.decrypt(Data().getString("q1", res));
        return res;
    }

    public static String q2() {
        String res = noData;
        res = Java.decrypt(Data().getString("q2", res));
        return res;
    }

    public static String p1() {
        String res = noData;
        res = Java.decrypt(Data().getString("p1", res));
        return res;
    }

    public static String p2() {
        String res = noData;
        res = Java.decrypt(Data().getString("p2", res));
        return res;
    }

    public static String w1() {
        String res = noData;
        res = Java.decrypt(Data().getString("w1", res));
        return res;
    }

    public static String w2() {
        String res = noData;
        res = Java.decrypt(Data().getString("w2", res));
        return res;
    }

    public static String w3() {
        String res = noData;
        res = Java.decrypt(Data().getString("w3", res));
        return res;
    }

}
