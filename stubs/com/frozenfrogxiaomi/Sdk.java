// Stand-in for the channel (sign-in) SDK, which is not rebuilt: init only logs its arguments.
package com.frozenfrogxiaomi;

import android.app.Activity;
import android.util.Log;

public class Sdk {
    private static final String TAG = "Sdk";
    private static final Sdk sInstance = new Sdk();

    public static Sdk getInstance() {
        return sInstance;
    }

    public void init(Activity activity, String appId, String productCode) {
        Log.d(TAG, "init " + activity.getClass().getSimpleName() + " " + appId + " " + productCode);
    }
}
