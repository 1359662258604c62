/*
 * Robolectric tests of BaseActivity's first start: the consent dialog and the tip it opens, the
 * permission request, when the SDK is initialised, and the window and safe-area setup. Every test
 * goes through launch, which clears the static sInited flags of JavaToCppBridge and BaseUtils and
 * stores or removes the agreement key before building the activity. Button clicks are followed by
 * draining the main looper, so posted dialog work has run before the asserts. SDK initialisation
 * is counted from log lines under the "Sdk" tag.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.frozenfrog.DungeonSurvival.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * This is the order BaseActivity is expected to request permissions in, since
     * assertArrayEquals also compares order. BridgeTest uses index 1 as its single permission.
     */
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE};

    /** Launches BaseActivity in a fresh process, with agreement stored beforehand or missing. */
    static ActivityController<BaseActivity> launch(boolean agreed) throws Exception {
        // sInited is private, so it is cleared by reflection. Tests that call launch twice rely on
        // this reset, or a flag set by the first launch would still hold for the second.
        Field inited = JavaToCppBridge.class.getDeclaredField("sInited");
        inited.setAccessible(true);
        inited.set(null, false);
        BaseUtils.sInited = false;
        // Passing false removes the key instead of storing false, so the missing case is the one
        // tested. commit writes synchronously, so the value is in place before the activity reads
        // it.
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Cocos2dxPrefsFile", 0).edit();
        (agreed ? prefs.putBoolean("isAgreePrivacy", true) : prefs.remove("isAgreePrivacy")).commit();
        // setup runs create, start and resume, so any consent dialog or permission request already
        // exists when launch returns.
        return Robolectric.buildActivity(BaseActivity.class).setup();
    }

    static int sdkInits() {
        // Sdk.init logs one line under this tag per call, so the count equals the number of SDK
        // inits since the log was last cleared.
        return ShadowLog.getLogsForTag("Sdk").size();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button handling is delivered through the main looper, so without this idle the
        // dismiss and listener effects would not be visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean agreed() {
        // A removed key reads as false here, matching launch(false).
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0)
                .getBoolean("isAgreePrivacy", false);
    }

    @Test
    public void freshInstallAsksForConsentAndAgreeingStartsTheNextPhase() throws Exception {
        BaseActivity activity = launch(false).get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertEquals("请确认声明与条款", shadowOf(consent).getTitle());
        CheckBox checkBox = consent.findViewById(R.id.my_checkbox);
        // This assumes the text is the checkbox's sibling at index 1 in the same layout.
        // Reordering the layout breaks this cast.
        TextView text = (TextView) ((ViewGroup) checkBox.getParent()).getChildAt(1);
        // Two link spans are expected. LinkMovementMethod is what lets taps on them open.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        // With the box unchecked, the negative button does not agree; it opens a second dialog,
        // the tip.
        click(consent, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, tip);
        assertFalse(agreed());
        click(tip, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(consent.isShowing());
        click(consent, DialogInterface.BUTTON_NEGATIVE);
        // Back on the tip returns to the consent dialog, just as the tip's negative button does.
        tip.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isShowing());

        checkBox.setChecked(true);
        // Once the box is checked, the same negative button records agreement, then triggers one
        // permission request and one SDK init.
        click(consent, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(agreed());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, sdkInits());
    }

    @Test
    public void storedConsentSkipsTheDialogAndMissingConsentComesBackOnResume() throws Exception {
        BaseActivity activity = launch(true).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With consent already stored, launching requests permissions but logs no SDK init.
        assertEquals(0, sdkInits());

        ActivityController<BaseActivity> fresh = launch(false);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing hides the consent dialog and resuming shows it again.
        fresh.pause();
        assertFalse(consent.isShowing());
        fresh.resume();
        assertTrue(consent.isShowing());

        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class);
        // An activity that is not the task root shows no new consent dialog, so the latest dialog
        // is still the one from the earlier launch. Built without launch, it also keeps the static
        // flags as they are.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().pause().resume();
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedPermissionsAreRequestedAgain() throws Exception {
        BaseActivity activity = launch(true).get();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        // With every result granted, nothing new is requested, so the last request object is
        // unchanged.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted});
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        // A single denied entry is enough to trigger a new request.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void sdkIsInitialisedOnlyAfterConsentAndUntilTheNativeSideConfirms() throws Exception {
        BaseActivity fresh = launch(false).get();
        // Without stored consent, initSdkAgain logs no init.
        fresh.initSdkAgain(fresh);
        assertEquals(0, sdkInits());

        launch(true);
        JavaToCppBridge.tryInitQuickSDK();
        assertEquals(1, sdkInits());
        // After the native side confirms, a further try does not initialise again, so the count
        // stays at 1.
        JavaToCppBridge.initQuickSuccesCB();
        JavaToCppBridge.tryInitQuickSDK();
        assertEquals(1, sdkInits());
    }

    @Test
    public void missingPermissionAlertShows() throws Exception {
        launch(true).get().showAltertDialog();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("必备权限缺失，无法正常初始化", shadowOf(alert).getTitle());
    }

    @Test
    public void windowReachesIntoTheNotchAndSafeAreaIsInPixels() throws Exception {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setDensity(2f);
        display.setWidth(2400);
        // The display has density 2, width 2400 and a 100-pixel left safe inset. A dp value would
        // read 50, so the expected 100.0 shows the pixel inset and 2400.0 the pixel width.
        display.setDisplayCutout(new DisplayCutout(Insets.of(100, 0, 0, 0),
                new Rect(0, 400, 100, 700), null, null, null));
        WindowManager.LayoutParams lp = launch(true).get().getWindow().getAttributes();

        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Masking with the same flags lets other window bits be set without failing the check.
        assertEquals(flags, lp.flags & flags);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                lp.layoutInDisplayCutoutMode);
        assertEquals("100.0:2400.0", BaseUtils.GetSafeArea());
        // getBuildConfig answers the "GetSafeArea" key with the same string.
        assertEquals("100.0:2400.0", BaseUtils.getBuildConfig("GetSafeArea"));
    }
}
