/*
 * Checks three helpers under Robolectric: ScreenUtils reading and setting the window brightness,
 * ScreenUtils.startBackgroundTask announcing the app's background or foreground status by local
 * broadcast, and AppDirectory creating its folder only when external storage reports mounted.
 */
package app.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndDirectoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setsAndReadsTheWindowBrightness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // -1 is the window's no-override brightness, what a fresh window reports.
        assertEquals(-1f, ScreenUtils.getScreenBrightness(activity), 0f);

        ScreenUtils.setScreenBrightness(activity, 0.4f);

        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.4f, ScreenUtils.getScreenBrightness(activity), 0f);
    }

    @Test
    public void backgroundTaskReportsTheAppStatus() throws InterruptedException {
        List<String> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("extra_status_type"));
            }
        }, new IntentFilter("com.myapp.action.APP_STATUS_CHANGE"));

        // The status arrives from another thread, so the test polls up to 100 times 20 ms, about 2
        // s, idling the main looper each time so the broadcast is delivered; the second wait needs
        // both statuses.
        ScreenUtils.startBackgroundTask(app, true);
        for (int i = 0; i < 100 && statuses.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ScreenUtils.startBackgroundTask(app, false);
        for (int i = 0; i < 100 && statuses.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // true gives background and false foreground, in call order.
        assertEquals(List.of("type_background", "type_foreground"), statuses);
    }

    @Test
    public void createsTheDirectoryOnlyOnMountedStorage() {
        File path = new File(app.getCacheDir(), "faces/nested");

        AppDirectory unmounted = new AppDirectory(path.getPath());
        // Storage is not mounted here by default, so no directory is made and resolve returns the
        // bare name.
        assertNull(unmounted.directory);
        assertEquals(new File("a.jpg"), unmounted.resolve("a.jpg"));

        // Once mounted, the nested path is created along with its parent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDirectory mounted = new AppDirectory(path.getPath());
        assertTrue(path.isDirectory());
        assertEquals(new File(path, "a.jpg"), mounted.resolve("a.jpg"));
    }
}
