/*
 * Static helpers for build values, permissions, the clipboard, the screen safe area and immersive
 * mode. All state lives in static fields. init stores the activity once, and
 * requestPermissionIfNecessary, setClipBord and hideBottomNav use it, so init must come first.
 * setNeedPermission must run before isPermissionOK or requestPermissionIfNecessary, which walk its
 * list. PreGetSafeAreaNew and showScreenSize fill the margin and width that GetSafeArea formats
 * for getBuildConfig.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

public class BaseUtils {
	protected static final String TAG = "BaseUtils";
	
	/**
	 * Makes init one-shot: later calls, even with another activity, keep the first activity and
	 * certificate value.
	 */
	protected static boolean sInited;
	protected static Activity sActivity;
	protected static String sMD5Cer;
	
	private static CertManager sCertManager;
	
	/**
	 * An instance method that writes only static fields, so every BaseUtils shares the same state.
	 */
	public void init(Activity activity) {
        if(!sInited) {
        	Log.i(TAG, "init()");
    		sActivity = activity;
    		sInited = true;
    		sCertManager = new CertManager();
    		sCertManager.init(activity);
    		String fingerprint = sCertManager.getCertFingerprint();
    		String md5Cer = sCertManager.getCer();
    		Log.d(TAG, "fingerprint: " + fingerprint);
    		Log.d(TAG, "md5Cer: " + md5Cer);

    		sMD5Cer = md5Cer;
    	}
    }
	
	/**
	 * Keys are compared exactly, and a null key throws. "GetSafeArea" yields text such as
	 * "84.0:1080.0", "CER" is null until init has run, and an unknown key is logged and answered
	 * with an empty string.
	 */
	public static String getBuildConfig(String key) {
		if (key.equals("GetSafeArea")) {
			return GetSafeArea();
		} else if (key.equals("BUILD_TYPE")) {
			return "release";
		} else if (key.equals("FLAVOR")) {
			return "quick";
		} else if (key.equals("CER")) {
			return sMD5Cer;
		} else {
			Log.e(TAG, "getBuildConfig unhandle case " + key);
            return "";
		}
	}
	
	public static String getClipBord() {
		return "unhandle case getClipBord";
	}
	
	private static String[] toaddPermission = new String[0];
	private static String[] permissionArray;
	/**
	 * Cloned so later changes to the caller's array do not alter the list; a null argument throws.
	 */
	public static void setNeedPermission(String[] neededPermission){
		permissionArray = neededPermission.clone();
	}
	/**
	 * True only when every listed permission is granted, and an empty list yields true. It checks
	 * against the given activity, not sActivity.
	 */
	public static boolean isPermissionOK(Activity activity){
		Log.d(TAG,"isPermissionOK:");
		List<String> permissionList = new ArrayList<>();
		for (int i = 0; i < permissionArray.length; i++) {
			String permission = permissionArray[i];
			int hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (permissionList.isEmpty()) {
			Log.d(TAG,"isPermissionOK: true");
			return true;
		} else {
			Log.d(TAG,"isPermissionOK: false");
			return false;
		}
	}
	public static boolean requestPermissionIfNecessary() {
		// permissionArray is read outside the try, so a call before setNeedPermission throws here
		// instead of returning false.
		Log.d(TAG,"requestPermissionIfNecessary permissionArray " + permissionArray.length);
			try {
				List<String> permissionList = new ArrayList<>();
				for (int i = 0; i < permissionArray.length; i++) {
					String permission = permissionArray[i];
					Log.d(TAG,"requestPermissionIfNecessary:" + permission);
					int hasPermission = ActivityCompat.checkSelfPermission(sActivity, permission);
					if (hasPermission != PackageManager.PERMISSION_GRANTED) {
						permissionList.add(permission);
					}
				}
				// Returns false when nothing is missing or on an exception, and true once a
				// request with code 1 was sent; the answer arrives in the activity's
				// onRequestPermissionsResult.
				if (permissionList.isEmpty()) {
					return false;
				} else {
					// Only missing permissions are requested: with INTERNET granted and the other
					// two missing, the array holds two entries.
					toaddPermission = permissionList.toArray(new String[permissionList.size()]);
					Log.d(TAG,"to add Permission:" + permissionList.get(0));
					ActivityCompat.requestPermissions(sActivity, toaddPermission, 1);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}

	public static void setClipBord(final String content)
	{
		Log.d(TAG,"setClipBord"+content);
		// Empty or whitespace-only text is ignored; null content throws on trim.
		if(content.trim().equals(""))
			return;

		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("label", content));
			}
		});
	}
	
	/**
	 * Both stay 0 until PreGetSafeAreaNew and showScreenSize fill them; GetSafeArea reads them as
	 * they are.
	 */
	private static float m_rightMargin = 0;
	private static float m_widthPixels = 0;
	/**
	 * The width is recorded at once, but m_rightMargin is set in the notch callback, so a read
	 * before that callback sees the old margin. With several notch rects, each pass overwrites the
	 * margin and the last rect wins.
	 */
	public static void PreGetSafeAreaNew(Activity activity) {	
		NotchScreenManager.getInstance().setDisplayInNotch(activity);
		showScreenSize(activity);
		//如果需要确切属于是否是刘海屏，则通过该方法获取，NotchScreenInfo类中包含了是否有刘海以及刘海的位置与高宽（如果有多个的话，会有多组数组）。
		NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
			@Override
			public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
				Log.d(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
				if (notchScreenInfo.hasNotch) {
					Log.d(TAG, "notchScreenInfo.notchRects.size():" + notchScreenInfo.notchRects.size());
					for (Rect rect : notchScreenInfo.notchRects) {
						Log.i(TAG, "notch screen Rect =  " + rect.toShortString());
						
						int left = 0;
                        if (rect.left != 0) {
                        	left = rect.left;
                        }
                        
                        int bottom = 0;
                        if (rect.bottom != 0) {
                        	bottom = rect.bottom;
                        }
                        
                        int right = 0;
                        if (rect.right != 0) {
                        	right = rect.right;
                        }
                        
                        int top = 0;
                        if (rect.top != 0) {
                        	top = rect.top;
                        }
                        
                        // Only the right edge feeds the margin; for example, right 30 at density
                        // 3.0 becomes 90.
                        m_rightMargin = Tran_dpTo_px(right);
                        
                        Log.d(TAG, "GetSafeAreaNew dp: left:" + left + " bottom:" + bottom + " right:" + right + " top:" + top);
                        Log.d(TAG, "GetSafeAreaNew px: left:" + Tran_dpTo_px(left) + " bottom:" + Tran_dpTo_px(bottom) + " right:" + Tran_dpTo_px(right) + " top:" + Tran_dpTo_px(top));
					}
				}
			}
		});
	}
	
	/**
	 * Multiplies by display density and truncates, so 25 at density 2.75 gives 68. Before init has
	 * stored an activity, the value comes back unscaled.
	 */
	public static int Tran_dpTo_px(int dpValue) {
		Activity activity = BaseUtils.getActivity();
        int pxValue = dpValue;
        if (activity != null) {
        	WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        	DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            pxValue = (int) (dpValue * metrics.density);
        }
        return pxValue;
    }
	
	/**
	 * Keeps only the width, as a float for GetSafeArea; the height is just logged.
	 */
	public static void showScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        
        int heightPixels = displayMetrics.heightPixels;
        m_widthPixels = displayMetrics.widthPixels;
        Log.d(TAG, "heightPixels:" + heightPixels + " widthPixels:" + (int)m_widthPixels);

    }
	
	/**
	 * Formats as "margin:width"; for example, 0 and 1080 give "0.0:1080.0".
	 */
	public static String GetSafeArea() {
		return Float.toString(m_rightMargin) + ":" + Float.toString(m_widthPixels);
	}
	
	
	/**
	 * On sActivity's UI thread, clears the flags to visible and then sets fullscreen, hidden
	 * navigation and sticky immersive mode; sActivity must already be set by init.
	 */
	public static void hideBottomNav() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset the flags first
                final View decorView = getActivity().getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // Hide Bottom Navigation
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            }

        });

    }
	
	public static Activity getActivity() {
		return sActivity;
	}
	
	
}
