/*
 * Resolves the launcher activity from the package's launch intent, so the test follows whatever
 * the manifest declares, and advances the main looper by one second so the splash's delayed
 * onSplashStop runs. It checks that the splash started BaseActivity and is finishing, then starts
 * BaseActivity with that same intent. Nothing after the consent dialog is asserted; its title,
 * button labels and text go to standard output.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.frozenfrog.DungeonSurvival.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app from its launcher, as a user would, and prints what the screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherSplashStopsAndStartsTheGame() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the resolved component, so it must be an Activity
        // subclass or asSubclass throws.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // idleFor runs work posted with delays of up to one second, which covers the splash's 1000
        // ms hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(BaseActivity.class, next).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // This relies on the same layout as BaseActivityTest: the text view is the checkbox's
        // sibling at index 1.
        ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.my_checkbox).getParent();
        System.out.println("Screen: " + next.getComponent().getShortClassName()
                + "\nDialog: " + shadowOf(dialog).getTitle()
                + "\nButtons: [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                + "]\nText: " + ((TextView) layout.getChildAt(1)).getText());
    }
}
