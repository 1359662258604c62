// Stand-in for the notch library, which no registry here serves: it reads the display's cutout
// and reports its bounding rects in dp.
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.util.ArrayList;

public class NotchScreenManager {
    private static final NotchScreenManager sInstance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return sInstance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        info.notchRects = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayCutout cutout = display.getCutout();
            if (cutout != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                for (Rect rect : cutout.getBoundingRects()) {
                    info.notchRects.add(new Rect((int) (rect.left / metrics.density),
                            (int) (rect.top / metrics.density), (int) (rect.right / metrics.density),
                            (int) (rect.bottom / metrics.density)));
                }
            }
        }
        info.hasNotch = !info.notchRects.isEmpty();
        callback.onResult(info);
    }
}
