/*
 * Exercises the static entry points of JavaToCppBridge and BaseUtils after BaseActivityTest.launch
 * has reset their state and started BaseActivity. It covers build-config keys and the certificate
 * digest, the clipboard, the group-join intent, immersive mode and the permission helpers. Package
 * info is changed before launch, so that whatever startup reads already sees the change.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bridges as the game's native side calls them, once BaseActivity has started them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Test
    public void buildConfigGivesFlagsAndTheCertificateMd5() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The signature is replaced before launch so that the CER lookup sees it.
        info.signatures = new Signature[]{new Signature("cafebabe")};
        BaseActivityTest.launch(true);

        // This is the MD5 of that signature's bytes, written as 16 colon-separated pairs.
        String md5 = "2D:1B:BD:E2:AC:AC:0A:FD:07:64:6D:98:15:4F:40:2E";
        assertEquals(md5, JavaToCppBridge.getBuildConfig("CER"));
        assertEquals(md5, BaseUtils.getBuildConfig("CER"));
        // The two bridges differ here: JavaToCppBridge gives "" for BUILD_TYPE and FLAVOR, while
        // BaseUtils gives the real values. Both give "" for an unknown key.
        assertEquals("", JavaToCppBridge.getBuildConfig("BUILD_TYPE"));
        assertEquals("", JavaToCppBridge.getBuildConfig("FLAVOR"));
        assertEquals("release", BaseUtils.getBuildConfig("BUILD_TYPE"));
        assertEquals("quick", BaseUtils.getBuildConfig("FLAVOR"));
        assertEquals("", JavaToCppBridge.getBuildConfig("NOPE"));
        assertEquals("", BaseUtils.getBuildConfig("NOPE"));
    }

    @Test
    public void unsignedPackageGivesNoCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no signatures at all, CER comes back null, not as an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        BaseActivityTest.launch(true);
        assertNull(JavaToCppBridge.getBuildConfig("CER"));
    }

    @Test
    public void clipboardTakesTextButNotBlanks() throws Exception {
        BaseActivityTest.launch(true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        JavaToCppBridge.setClipBord("bridge");
        // This check runs without idling, so JavaToCppBridge's write has already landed.
        assertEquals("bridge", clipboard.getPrimaryClip().getItemAt(0).getText());
        BaseUtils.setClipBord("utils");
        JavaToCppBridge.setClipBord("  ");
        BaseUtils.setClipBord("");
        // The idle lets any posted write run first. The final check then shows that the blank and
        // empty strings left "utils" in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utils", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void joinQQGroupOpensTheGroupLink() throws Exception {
        BaseActivity activity = BaseActivityTest.launch(true).get();
        JavaToCppBridge.joinQQGroup("abc123");
        // The group link, carrying the key passed in as k, is percent-encoded into the url
        // parameter.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr"
                        + "%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3Dabc123",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // From here, starting an intent that no activity resolves throws. The second call passes
        // only if joinQQGroup stops that failure from escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        JavaToCppBridge.joinQQGroup("abc123");
    }

    @Test
    public void hideBottomNavGoesImmersive() throws Exception {
        BaseActivity activity = BaseActivityTest.launch(true).get();
        BaseUtils.hideBottomNav();
        // Exact equality, so no other visibility flag may be set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void permissionHelpersRequestOnlyWhatIsMissing() throws Exception {
        BaseActivity activity = BaseActivityTest.launch(true).get();
        String[] wifi = {BaseActivityTest.PERMISSIONS[1]};
        // Narrows the needed set to one permission. requestPermissionIfNecessary returns true when
        // it had to request and false once everything is granted.
        BaseUtils.setNeedPermission(wifi);
        assertFalse(BaseUtils.isPermissionOK(activity));
        assertTrue(BaseUtils.requestPermissionIfNecessary());
        assertArrayEquals(wifi, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(wifi);
        assertTrue(BaseUtils.isPermissionOK(activity));
        assertFalse(BaseUtils.requestPermissionIfNecessary());
    }
}
