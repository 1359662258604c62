/*
 * Keeps the first signing certificate of the app's own package, read once by init, and hashes
 * those stored bytes again on every getter call: SHA-1 for getCertFingerprint and MD5 for getCer.
 * init has to run before either getter, because until then mCert is null and both getters return
 * null.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Reads the app's own signing certificate. Both digests are upper-case hex pairs joined by ':',
 * and null when no certificate could be read.
 */
public class CertManager {
    private static final String TAG = "CertManager";
    private byte[] mCert = null;

    public void init(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is kept. A null or empty signatures array throws here, and
            // the catch then leaves mCert null.
            mCert = info.signatures[0].toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "init: no signing certificate " + e);
            mCert = null;
        }
    }

    public String getCertFingerprint() {
        return digest("SHA-1");
    }

    public String getCer() {
        return digest("MD5");
    }

    private String digest(String algorithm) {
        if (mCert == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(mCert)) {
                // The colon goes before every pair except the first, so digest bytes 0x0A, 0xFF
                // give 0A:FF.
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
