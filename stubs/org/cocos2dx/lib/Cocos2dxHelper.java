// Stand-in for the cocos2d-x engine's helper: only the preference store the game's Java side uses.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void setBoolForKey(String key, boolean value) {
        sActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
