/*
 * One-shot boolean flag kept in the private "PH" preferences: one call sets it, and the next read
 * returns it and clears it.
 */
package com.renlaria.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoData {
    private static SharedPreferences Data(){
        return VKApplication.context.getSharedPreferences("PH", Context.MODE_PRIVATE);
    }

    public static void positiveChangeRev(){
        Data().edit().putBoolean("rev", true).commit();
    }

    /**
     * Reads and then removes the flag, so right after positiveChangeRev the first call returns
     * true and the next returns false.
     */
    public static boolean changedRev(){
        boolean realState = Data().getBoolean("rev", false);
        Data().edit().remove("rev").commit();
        return realState;
    }
}
