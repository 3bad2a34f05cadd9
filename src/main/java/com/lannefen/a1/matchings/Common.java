package com.lannefen.a1.matchings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in the app's SharedPreferences whether a profile was completed on this device.
 */
public class Common {
    private static final String PREFS = "matchings";
    private static final String FIRST_LOGIN = "firstlogin";

    /**
     * Records that the first login on this device is done; MainActivity then opens the main
     * screen instead of the profile form.
     */
    public static void firstlogin(Context context) {
        prefs(context).edit().putBoolean(FIRST_LOGIN, true).apply();
    }

    public static boolean isFirstloginDone(Context context) {
        return prefs(context).getBoolean(FIRST_LOGIN, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
