/*
 * Reads and sets the brightness override on an activity's window, and starts a WorkerThread for a
 * context.
 */
package app.vision;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import tasks.WorkerThread;

public class ScreenUtils {

    /**
     * The value is 0 to 1 when an override is set, or negative (BRIGHTNESS_OVERRIDE_NONE) when the
     * system brightness applies.
     */
    public static float getScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return lp.screenBrightness;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Changing the copy has no effect until setAttributes writes it back.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    public static void startBackgroundTask(Context context, Boolean isBackground) {
        new WorkerThread(context, isBackground).start();
    }
}
