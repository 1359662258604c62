/*
 * Splash screen that opens BaseActivity when the parent class signals through onSplashStop that
 * the splash has ended.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.frozenfrogxiaomi.GameSplashActivity;

public class BaseSplashActivity extends GameSplashActivity {
  private String TAG = "BaseSplashActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate: ");

  }

  @Override
  public void onSplashStop() {
    Log.d(TAG, "onSplashStop: quick");
    Intent intent = new Intent(this, BaseActivity.class);
    startActivity(intent);
    // Finishing removes the splash from the back stack, so back from the game does not return to
    // it.
    finish();
  }

  @Override
  protected void onResume() {
    Log.d(TAG, "onResume: ");
    super.onResume();
  }

  @Override
  public int getBackgroundColor() {
    return 0;
  }
}
