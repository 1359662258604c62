// Stand-in for the channel (sign-in) SDK's cocos2d-x activity, which is not rebuilt: its onCreate
// only calls the initSdk hook.
package com.qk.game.cocos2dx;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class QKCocos2dxActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk(this);
    }

    public abstract void initSdk(Activity activity);
}
