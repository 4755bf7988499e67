/*
 * Robolectric tests for CameraManager2 on a shadowed back camera 0. They cover opening the camera
 * on a surface holder, picking and applying the preview size through CameraConfigurator, passing
 * NV21 preview buffers to a FrameSource on a chosen Handler, and the autofocus, focus-area and
 * flash calls. setUp registers the camera at orientation 90 and clears the WbCloudOcrSdk and
 * CameraSettings singletons, so values one test writes into them do not reach the next. The
 * FrameSource and the error lambda only append to the frames and errors lists, which the tests
 * read back. The calls run as openCamera, startPreview, startFrameCallback, then release.
 */
package face.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

import au.FrameSource;
import ocr.scan.WbCloudOcrSdk;
import params.ParamStore;
import util.CameraSettings;

@RunWith(RobolectricTestRunner.class)
public class CameraManager2Test {

    /** A camera that rejects the first parameter sets it is given. */
    @Implements(Camera.class)
    public static class RejectingCamera extends ShadowCamera {
        /**
         * Decremented on every setParameters call, so 1 fails only the next call and 2 fails the
         * next two; tests set it just before openCamera.
         */
        static int rejects;

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Post-decrement: with rejects at 2 the first call sees 2 and the second sees 1, and
            // both throw; the third sees 0 and passes, leaving -1, so every later call passes too.
            if (rejects-- > 0) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object[]> frames = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Each frame is stored as {data, Point(width, height), captureRect, previewRect} and read back
     * by index in the first test.
     */
    private final FrameSource source = (data, width, height, captureRect, previewRect) ->
            frames.add(new Object[] {data, new Point(width, height), captureRect, previewRect});
    private final Surface surface = new Surface(new SurfaceTexture(0));
    /**
     * getSurface returns the live surface; a plain FakeSurfaceHolder, as in
     * errorsAreReportedOncePerOpenCamera, makes openCamera fail with "surface is invalid".
     */
    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };
    private CameraManager2 manager;

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        WbCloudOcrSdk.instance = null;
        CameraSettings.instance = null;
        // Errors are flattened to "code message" strings so whole lists can be compared at once.
        manager = new CameraManager2(context, source,
                e -> errors.add(e.getErrCode() + " " + e.getErrMsg()), false, null);
    }

    @After
    public void tearDown() {
        surface.release();
    }

    /** Gives camera 0 these preview sizes; the shadow keeps its parameters between opens. */
    private static void previewSizes(String sizes) {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", sizes);
        // Lists torch so turnOnTorch and turnOffFlash succeed in the focus test until that test
        // replaces this list.
        parameters.set("flash-mode-values", "off,torch");
        camera.release();
    }

    @Test
    public void opensNv21PreviewAt720pAndHandsEachFrameToTheSourceOnTheHandler() {
        previewSizes("320x240,640x480,1280x720");
        WbCloudOcrSdk.getInstance().setThemeColor(0xff00ff00);
        // 1280x720 is listed, so it is the size applied; the fallback test covers the lists
        // without it.
        assertTrue(manager.openCamera(holder));

        Camera.Parameters applied = manager.camera.getParameters();
        assertEquals(1280, applied.getPreviewSize().width);
        assertEquals(720, applied.getPreviewSize().height);
        assertEquals(android.graphics.ImageFormat.NV21, applied.getPreviewFormat());
        // The display orientation becomes the crop mode; the theme colour stays the caller's.
        assertEquals(90, WbCloudOcrSdk.getInstance().getCropMode());
        assertEquals(0xff00ff00, WbCloudOcrSdk.getInstance().getThemeColor());
        assertEquals(1280, WbCloudOcrSdk.getInstance().getPreviewWidth());
        assertTrue(ParamStore.getDeviceInfo(), ParamStore.getDeviceInfo().startsWith("ps=1280x720;model=idBoth;sdkType=nor;dt=Android;"));

        ShadowCamera camera = shadowOf(manager.camera);
        // Two buffers are queued, each 1280 * 720 * 3 / 2 = 1,382,400 bytes, the NV21 size: a full
        // Y plane plus a half-size interleaved chroma plane.
        assertEquals(2, camera.getAddedCallbackBuffers().size());
        byte[] buffer = camera.getAddedCallbackBuffers().get(0);
        assertEquals(1280 * 720 * 3 / 2, buffer.length);

        assertTrue(manager.startPreview());
        assertTrue(manager.startFrameCallback(new Handler(Looper.getMainLooper())));
        // The frame is posted to the handler, so the list stays empty until the main looper runs.
        camera.invokePreviewCallback(buffer);
        assertTrue(frames.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
        assertSame(buffer, frames.get(0)[0]);
        assertEquals(new Point(1280, 720), frames.get(0)[1]);
        Point screen = CameraSettings.getInstance(context).getScreenSize();
        assertEquals(CameraSettings.getInstance(context).getFrameRect(screen), frames.get(0)[2]);
        assertEquals(new Rect(0, 0, screen.x, screen.y), frames.get(0)[3]);
        // The buffer just delivered is queued again as the last callback buffer.
        assertSame(buffer, camera.getAddedCallbackBuffers().get(camera.getAddedCallbackBuffers().size() - 1));

        manager.clearFrameCallback();
        // After clearFrameCallback a delivered buffer no longer reaches the source.
        camera.invokePreviewCallback(buffer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());

        manager.release();
        assertTrue(camera.isReleased());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void previewSizeFallsBackTo640x480ThenToTheCamerasOwnSize() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        parameters.set("preview-size-values", "1280x720,640x480");
        // With current size 320x240: 1280x720 is taken when listed, 640x480 when listed without
        // 1280x720, otherwise the current 320x240, also when the list is removed.
        assertEquals(new Point(1280, 720), CameraConfigurator.choosePreviewSize(parameters, null));
        parameters.set("preview-size-values", "320x240,640x480");
        assertEquals(new Point(640, 480), CameraConfigurator.choosePreviewSize(parameters, null));
        parameters.set("preview-size-values", "320x240,800x600");
        assertEquals(new Point(320, 240), CameraConfigurator.choosePreviewSize(parameters, null));
        parameters.remove("preview-size-values");
        assertEquals(new Point(320, 240), CameraConfigurator.choosePreviewSize(parameters, null));
        camera.release();
    }

    @Test
    @Config(shadows = RejectingCamera.class)
    public void rejectedParametersRetryWithTheSafe640x480Preview() {
        previewSizes("1280x720,640x480");
        // One rejection: the 1280x720 parameters throw, and the retry with 640x480 is applied and
        // stored in CameraSettings.
        RejectingCamera.rejects = 1;
        assertTrue(manager.openCamera(holder));
        assertEquals(480, manager.camera.getParameters().getPreviewSize().height);
        assertEquals(new Point(640, 480), CameraSettings.getInstance(context).getPreviewSize());
        manager.closeCamera();

        // Two rejections fail the retry too: openCamera returns false, reports -11 once and leaves
        // camera null.
        RejectingCamera.rejects = 2;
        assertFalse(manager.openCamera(holder));
        assertEquals(List.of("-11 Open Camera error:set parameters failed"), errors);
        assertEquals(null, manager.camera);
    }

    @Test
    public void errorsAreReportedOncePerOpenCamera() {
        assertFalse(manager.openCamera(new ShadowSurfaceView.FakeSurfaceHolder()));
        assertEquals(List.of("-11 Open Camera error:surface is invalid"), errors);

        assertTrue(manager.openCamera(holder));
        Camera camera = manager.camera;
        // An error from another Camera instance is ignored; the first error from the manager's own
        // camera is reported as -12 with code 1 (CAMERA_ERROR_UNKNOWN) and stops the preview, and
        // the repeat is dropped.
        manager.errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, Camera.open(0));
        manager.errorCallback.onError(Camera.CAMERA_ERROR_UNKNOWN, camera);
        manager.errorCallback.onError(Camera.CAMERA_ERROR_UNKNOWN, camera);
        assertEquals(List.of("-11 Open Camera error:surface is invalid", "-12 Camera runtime error: 1"), errors);
        assertFalse(manager.isPreviewing());

        // a released manager tells nobody
        manager.release();
        // After release the manager still reopens the camera, but its errors no longer reach the
        // callback, so the count stays at 2.
        assertTrue(manager.openCamera(holder));
        manager.errorCallback.onError(Camera.CAMERA_ERROR_UNKNOWN, manager.camera);
        assertEquals(2, errors.size());
    }

    @Test
    public void autoFocusFlashAndFocusAreasFollowTheOpenPreview() {
        previewSizes("1280x720");
        assertTrue(manager.openCamera(holder));
        Rect screen = new Rect(0, 0, 720, 1280);
        Rect tap = new Rect(260, 540, 460, 740);
        // Both need a running preview, so they fail right after openCamera.
        assertFalse(manager.autoFocus(null));
        assertFalse(manager.updateFocusArea(screen, tap));
        assertTrue(manager.startPreview());

        List<Boolean> focused = new ArrayList<>();
        assertTrue(manager.autoFocus((success, c) -> focused.add(success)));
        // A second request while the first is pending is refused, and its callback never runs.
        assertFalse(manager.autoFocus((success, c) -> focused.add(!success)));
        shadowOf(manager.camera).invokeAutoFocusCallback(true, manager.camera);
        assertEquals(List.of(true), focused);
        // Once the shadow has answered the first request, a new one is accepted.
        assertTrue(manager.autoFocus(null));

        // a portrait tap maps into the landscape frame turned, then into -1000..1000
        assertTrue(manager.updateFocusArea(screen, tap));
        Camera.Parameters parameters = manager.camera.getParameters();
        assertEquals(new Rect(-157, -278, 156, 277), parameters.getFocusAreas().get(0).rect);
        assertEquals(1000, parameters.getMeteringAreas().get(0).weight);

        assertTrue(manager.turnOnTorch());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, manager.camera.getParameters().getFlashMode());
        assertTrue(manager.turnOffFlash());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, manager.camera.getParameters().getFlashMode());
        // With only auto listed, neither torch nor off is supported, so both calls return false.
        manager.camera.getParameters().set("flash-mode-values", "auto");
        assertFalse(manager.turnOnTorch());
        assertFalse(manager.turnOffFlash());
        manager.release();
        // After release there is no camera, so the flash call fails.
        assertFalse(manager.turnOffFlash());
    }
}
