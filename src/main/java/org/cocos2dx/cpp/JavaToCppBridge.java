/*
 * Static helpers that native code calls to reach one Android Activity: a certificate value for
 * build queries, runtime permission checks and requests, SDK re-initialisation, opening a
 * group-join link, and clipboard writes. init must run first, because it stores the Activity that
 * most other methods use. setNeedPermission must run before either permission method.
 * setQuickActivity must run before the two SDK callbacks.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class JavaToCppBridge{

    /**
     * Set once by init; link opening and clipboard writes go through it, and so do permission
     * requests via getActivity.
     */
    private static Activity sActivity = null;
    /**
     * Guards init, so a second call keeps the first Activity and certificate value.
     */
    private static boolean sInited = false;
    private static BaseActivity sQuickActivity = null;
    private static final String TAG = "JavaToCppBridge";
    private static CertManager sCertManager = null;
    private static String[] permissionArray;
    /**
     * Holds the permissions last passed to requestPermissions; starts empty.
     */
    private static String[] toaddPermission = {};
    /**
     * Null until init runs, so getBuildConfig("CER") returns null before then.
     */
    private static String sMD5Cer = null;

    /**
     * Builds a CertManager on the activity and caches its getCer() value; the fingerprint is only
     * logged.
     */
    public static void init(Activity activity) {
        if (!sInited) {
            Log.i(TAG, "init()");
            sActivity = activity;
            sInited = true;

            sCertManager = new CertManager();
            sCertManager.init(sActivity);
            String fingerprint = sCertManager.getCertFingerprint();
            String md5Cer = sCertManager.getCer();
            Log.d(TAG, "fingerprint: " + fingerprint);
            Log.d(TAG, "md5Cer: " + md5Cer);
            sMD5Cer = md5Cer;
        }
    }

    /**
     * Only "CER" gives a stored value; "BUILD_TYPE", "FLAVOR" and any other flag return an empty
     * string, the last also logging an error. A null flag throws at equals.
     */
    public static String getBuildConfig(final String flag) {
        if (flag.equals("BUILD_TYPE")) {
            return "";
        } else if (flag.equals("FLAVOR")) {
            return "";
        } else if (flag.equals("CER")) {
            return sMD5Cer;
        } else {
            Log.e(TAG, "getBuildConfig unhandle case " + flag);
            return "";
        }
    }

    /**
     * Stores a copy of the array, so later changes to the caller's array don't alter the list.
     */
    public static void setNeedPermission(String[] needPermission){
        permissionArray = needPermission.clone();
    }

    /**
     * Returns true only when every listed permission is granted, and also when the list is empty.
     */
    public static boolean isPermissionOK(Activity activity){
        Log.d(TAG, "isPermissionOK:");
        List<String> permissionList = new ArrayList<String>();
        for (int i = 0; i < permissionArray.length; i++) {
            String permission = permissionArray[i];
            if (ActivityCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {
            Log.d(TAG, "isPermissionOK: true");
            return true;
        }
        Log.d(TAG, "isPermissionOK: false");
        return false;
    }

    /**
     * Returns true when a request was sent, and false when nothing is missing or an exception was
     * caught. The user's answer arrives later through the activity's permission-result callback,
     * with request code 1.
     */
    public static boolean requestPermissionIfNecessary(){
        Log.d(TAG, "requestPermissionIfNecessary permissionArray " + permissionArray.length);
        try {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissionArray.length; i++) {
                String permission = permissionArray[i];
                Log.d(TAG, "requestPermissionIfNecessary:" + permission);
                if (ActivityCompat.checkSelfPermission(JavaToCppBridge.getActivity(), permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (!permissionList.isEmpty()) {
                toaddPermission = permissionList.toArray(new String[permissionList.size()]);
                // Logs only the first missing permission.
                Log.d(TAG, "to add Permission:" + permissionList.get(0));
                ActivityCompat.requestPermissions(JavaToCppBridge.getActivity(), toaddPermission, 1);
                return true;
            } else {//没有缺少的权限就不再申请
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing before init; after it, needs setQuickActivity to have run.
     */
    public static void tryInitQuickSDK(){
        Log.d(TAG, "tryInitQuickSDK");
        if (sInited) {
            sQuickActivity.initSdkAgain(sQuickActivity);
        }
    }

    /**
     * Marks the stored activity's SDK as initialised; needs setQuickActivity first.
     */
    public static void initQuickSuccesCB(){
        Log.d(TAG, "initQuickSuccesCB");
        sQuickActivity.m_isInitQuick = true;
    }
    public static void setQuickActivity(BaseActivity quickActivity){
         sQuickActivity = quickActivity;
    }

    //加QQ群
    public static void joinQQGroup(String key) {
        Log.d(TAG, "joinQQGroup: " + key);
        // The key becomes the last query value of the nested, percent-encoded link.
        String baseJumpUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(baseJumpUrl));
        // With no app for the link on the device, nothing opens.
        try {
            sActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setClipBord(final String content) {
        Log.d(TAG, "setClipBord"+content);
        // Blank or whitespace-only content leaves the clipboard untouched; null content throws
        // here.
        if (content.trim().equals("")) {
            return;
        }

        // The clipboard write is posted to the UI thread, so it may happen after this method
        // returns.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.content.ClipboardManager clip = (android.content.ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", content);
                clip.setPrimaryClip(clipData);
            }
        });
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getClipBord() {
        // Returns fixed text instead of reading the clipboard.
        return "unhandle case getClipBord";
    }
}
