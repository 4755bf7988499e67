/*
 * Drives the camera engine under Robolectric against fake camera2 devices: addCamera registers a
 * lens, start opens it with a 180x320 request and returns what it reported, frame posts one YUV
 * image to the engine's camera thread, and idle drains that thread and the main looper so each
 * step's callbacks have run before the assertions. Each test begins from a cleared singleton and
 * ends with release. The checks cover lens fallback, size choice, preview and switching, beauty
 * parameters, face landmarks, recording, torch and tap-to-focus.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Build;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import camera.GPXVideoRecorder;

import com.pixpark.gpupixel.GPUPixelFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {

    /** Sensor frames are 320x180; upright (rotated 90) they are 180x320. */
    static final int SW = 320;
    static final int SH = 180;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    CameraManager manager;
    Activity activity;
    CameraEngine engine;

    @Before
    public void setUp() {
        // getInstance keeps one engine in a static field; clearing it gives each test a new engine
        // instead of the one the previous test released.
        CameraEngine.instance = null;
        // This CameraManager starts with no cameras; each test adds its own through addCamera.
        manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The activity is what startCamera receives, and its display at rotation 0 is what
        // displayRotation is worked out against.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (engine != null) {
            // Stops a camera thread and device left running; tests that release the engine
            // themselves set engine to null first.
            engine.release();
        }
    }

    /** A camera as the device reports it: 4000x3000 array, flash, AF modes OFF/AUTO/CONTINUOUS. */
    void addCamera(String id, int facing, int orientation) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        // The 4000x3000 array is the space tapFocus maps taps into.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 4});
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, yuvSizes(
                new Size(1920, 1080), new Size(640, 480), new Size(SW, SH), new Size(160, 120)));
        shadowOf(manager).addCamera(id, c);
    }

    /**
     * Builds configurations in pairs: entry i uses size i / 2, even entries YUV_420_888 and odd
     * ones the private format, so four sizes give eight entries, each with a 33333333 ns (30 fps)
     * frame duration.
     */
    static StreamConfigurationMap yuvSizes(Size... sizes) {
        // the map also needs the private (IMPLEMENTATION_DEFINED, 0x22) format at each size
        StreamConfiguration[] configs = new StreamConfiguration[sizes.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[sizes.length * 2];
        for (int i = 0; i < configs.length; i++) {
            Size size = sizes[i / 2];
            int format = i % 2 == 0 ? ImageFormat.YUV_420_888 : 0x22;
            configs[i] = new StreamConfiguration(format, size.getWidth(), size.getHeight(), false);
            durations[i] = new StreamConfigurationDuration(format, size.getWidth(), size.getHeight(), 33333333L);
        }
        StreamConfiguration[] noConfigs = new StreamConfiguration[0];
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        // The same durations array is passed twice and the remaining arrays are empty, so only the
        // YUV and private formats appear in the map.
        return new StreamConfigurationMap(configs, durations, durations, noConfigs, none, none, noConfigs, none, none,
                noConfigs, none, none, noConfigs, none, none, null, null, false);
    }

    /** Runs what is queued on the camera thread and then on the main thread, until both are idle. */
    void idle() {
        // Four rounds let work that hops between the threads, such as a camera callback posting
        // its result to the main thread, run through; a longer chain would stay queued.
        // cameraHandler is null before start and after release, and then only the main looper
        // runs.
        for (int i = 0; i < 4; i++) {
            if (engine.cameraHandler != null) {
                shadowOf(engine.cameraHandler.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the engine on a request of 180x320 at 30 fps and returns what it delivered. */
    Boolean start(boolean front) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        engine = CameraEngine.Companion.getInstance();
        // The request is 180 wide, 320 high and upright; the assertion fails the test unless the
        // result arrives on the main thread.
        engine.startCamera(activity, SH, SW, 30, front, ok -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            result.set(ok);
            return Unit.INSTANCE;
        });
        idle();
        // Null here means the callback never ran during idle.
        return result.get();
    }

    /** Hands one sensor-oriented frame to the engine on its camera thread, as the reader would. */
    void frame(boolean withContent) {
        Image image = new YuvFrame(SW, SH, withContent);
        // processImage runs on the camera thread, as the engine's frame work does, and idle then
        // lets its filter and landmark updates finish.
        engine.cameraHandler.post(() -> engine.processImage(image));
        idle();
    }

    static Object prop(GPUPixelFilter filter, String key) {
        return filter.getProperty(key);
    }

    @Test
    public void startCameraOpensTheOtherLensWhenTheAskedOneIsMissing() {
        // Only a back lens exists, so asking for the front one still succeeds by opening the back
        // lens.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);

        assertEquals(Boolean.TRUE, start(true));

        assertTrue(engine.isRunning());
        assertFalse(engine.isFrontFacing());
        assertTrue(engine.filtersReady);
        assertNotNull(engine.captureSession);
        // The 90-degree sensor on a display at rotation 0 gives rotation 90: frames arrive as
        // 320x180 and the preview is the upright 180x320.
        assertEquals(90, engine.displayRotation);
        assertEquals(SW, engine.outputWidth);
        assertEquals(SH, engine.outputHeight);
        assertEquals(SH, engine.getPreviewWidth());
        assertEquals(SW, engine.getPreviewHeight());
    }

    @Test
    public void startCameraFailsOnTheMainThreadOnAnUnsupportedAbiOrWithoutCamera() {
        String[] abis = Build.SUPPORTED_ABIS;
        // An ABI list holding only x86_64 makes startCamera report false without creating a camera
        // thread.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64"});
        try {
            assertEquals(Boolean.FALSE, start(false));
            assertNull(engine.cameraHandler);
        } finally {
            // SUPPORTED_ABIS is static and outlives the test, so it is restored even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        // Cleared again so the second start gets a new engine rather than the failed one.
        CameraEngine.instance = null;

        assertEquals("no lens at all", Boolean.FALSE, start(false));
        assertFalse(engine.isRunning());
    }

    @Test
    public void chooseOptimalSizePrefers16by9WithinTheRequestElseTheSmallestArea() {
        CameraEngine e = new CameraEngine();
        Size[] sizes = {new Size(1920, 1080), new Size(640, 480), new Size(640, 360), new Size(320, 180)};

        // The portrait request 720x1280 bounds landscape sizes as 1280x720: 1920x1080 is too big,
        // 640x480 is not 16:9, and 640x360 wins over 320x180 as the larger 16:9 fit.
        assertEquals(new Size(640, 360), e.chooseOptimalSize(sizes, 720, 1280));
        // With no 16:9 size the larger fitting one, 640x480 over 320x240, is taken.
        assertEquals(new Size(640, 480), e.chooseOptimalSize(new Size[] {new Size(640, 480), new Size(320, 240)}, 480, 640));
        // Nothing fits a 100x100 request, so the smallest area among the sizes is returned.
        assertEquals(new Size(640, 360), e.chooseOptimalSize(
                new Size[] {new Size(1920, 1080), new Size(640, 360), new Size(1280, 720)}, 100, 100));
        // Without sizes the request comes back as given, 720x1280, not swapped.
        assertEquals(new Size(720, 1280), e.chooseOptimalSize(null, 720, 1280));
    }

    @Test
    public void previewSurfacePreviewingSwitchAndRelease() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
        assertEquals(Boolean.TRUE, start(false));
        // Texture name 0 is enough for a Surface that nothing draws to here.
        Surface surface = new Surface(new SurfaceTexture(0));

        engine.setPreviewSurface(surface, 360, 640);
        assertSame(surface, engine.previewSink.getSurface());

        // Turning previewing off closes the device and detaches the surface; turning it on again
        // opens a new session and hands back the same surface.
        engine.setPreviewing(false);
        idle();
        assertNull(engine.cameraDevice);
        assertNull(engine.previewSink.getSurface());
        engine.setPreviewing(true);
        idle();
        assertNotNull(engine.captureSession);
        assertSame(surface, engine.previewSink.getSurface());

        AtomicReference<Boolean> switched = new AtomicReference<>();
        // switchCamera goes to the front lens added above: its sink mirrors and its 270-degree
        // sensor gives display rotation 270.
        engine.switchCamera(ok -> {
            switched.set(ok);
            return Unit.INSTANCE;
        });
        idle();
        assertEquals(Boolean.TRUE, switched.get());
        assertTrue(engine.isFrontFacing());
        assertTrue(engine.previewSink.isMirror());
        assertEquals("front lens at 270 on a display at 0", 270, engine.displayRotation);

        engine.release();
        assertNull(engine.cameraHandler);
        assertNull(engine.cameraDevice);
        assertFalse(engine.filtersReady);
        // Nulling engine keeps tearDown from releasing it a second time.
        engine = null;
    }

    @Test
    public void beautyParamsAreClampedAndScaledAndNeutralWhileOff() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals(Boolean.TRUE, start(false));

        // The expected values restate the engine's scaling: out-of-range input clamps, preset 9 to
        // 7 and the only negative level, -1, to a blusher blend_level of 0, and the other levels
        // are scaled into each filter's own range.
        engine.updateBeautyParams(true, 2F, 0.5F, 0.25F, 1F, 0.5F, 0.3F, -1F, 0.5F, 9);
        idle();
        assertEquals(7, engine.presetIndex);
        assertEquals(4F, prop(engine.bilateralFilter, "texelSpacingMultiplier"));
        assertEquals(1F, prop(engine.beautyFaceFilter, "skin_smoothing"));
        assertEquals(0.25F, prop(engine.beautyFaceFilter, "whiteness"));
        assertEquals(8, prop(engine.beautyFaceFilter, "radius"));
        assertEquals(0.1F, (float) prop(engine.faceReshapeFilter, "thin_face"), 1e-6F);
        assertEquals(0.1F, (float) prop(engine.faceReshapeFilter, "big_eye"), 1e-6F);
        assertEquals(0.3F, prop(engine.lipstickFilter, "blend_level"));
        assertEquals(0F, prop(engine.blusherFilter, "blend_level"));
        assertEquals(0.02F, prop(engine.brightnessFilter, "brightness_factor"));
        assertEquals((0.25F * 0.35F + 1F) * 0.78F, (float) prop(engine.saturationFilter, "saturation"), 1e-6F);
        // White balance follows the preset: 5500 at preset 7 here and 5000 at preset 0 below.
        assertEquals(5500F, prop(engine.whiteBalanceFilter, "temperature"));

        // Preset -4 clamps to 0.
        engine.updateBeautyParams(true, 0.3F, 0.35F, 0.25F, 0F, 0F, 0F, 0F, 0.5F, -4);
        idle();
        assertEquals(0, engine.presetIndex);
        assertEquals(5000F, prop(engine.whiteBalanceFilter, "temperature"));

        // With beauty off each filter gets its neutral value whatever the levels and preset: no
        // smoothing or reshape, brightness 0, saturation 1 and temperature 5000.
        engine.updateBeautyParams(false, 0.3F, 0.35F, 0.25F, 1F, 1F, 1F, 1F, 0.5F, 3);
        idle();
        assertEquals(0F, prop(engine.bilateralFilter, "texelSpacingMultiplier"));
        assertEquals(0F, prop(engine.faceReshapeFilter, "thin_face"));
        assertEquals(0F, prop(engine.brightnessFilter, "brightness_factor"));
        assertEquals(1F, prop(engine.saturationFilter, "saturation"));
        assertEquals(5000F, prop(engine.whiteBalanceFilter, "temperature"));
        assertFalse("no landmarks while beauty is off", engine.needsFaceLandmarks());
    }

    @Test
    public void framesAreTurnedUprightAndLandmarksFollowEveryThirdFrameWithHysteresis() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals(Boolean.TRUE, start(false));

        // All reshape and makeup levels are still 0, so this frame creates no face detector.
        frame(true);
        assertNull("no detection without a reshape or makeup level", engine.faceDetector);

        // A single level of 0.5 turns face work on; with detection on every third frame, the first
        // frame after it has no landmarks and the next, third overall, does.
        engine.updateBeautyParams(true, 0.3F, 0.35F, 0.25F, 0F, 0F, 0F, 0.5F, 0.5F, 0);
        frame(true);
        assertNull(prop(engine.blusherFilter, "face_landmark"));
        frame(true);
        float[] marks = (float[]) prop(engine.blusherFilter, "face_landmark");
        // One landmark array reaches the blusher, reshape and lipstick filters.
        assertEquals(CameraEngine.LANDMARK_COUNT, marks.length);
        assertArrayEquals(marks, (float[]) prop(engine.faceReshapeFilter, "face_landmark"), 0F);
        assertArrayEquals(marks, (float[]) prop(engine.lipstickFilter, "face_landmark"), 0F);
        // The content sits at sensor x 0..39, y 0..39: upright it is at x 140..179, y 0..39.
        for (int i = 0; i < marks.length; i += 2) {
            // The bounds allow one pixel of slack around the 40x40 square.
            assertTrue("x " + marks[i], marks[i] >= 139F && marks[i] <= 180F);
            assertTrue("y " + marks[i + 1], marks[i + 1] >= -1F && marks[i + 1] <= 40F);
        }

        // Three empty frames include one detection, at frame 6: a single miss keeps the old
        // landmarks and is counted.
        for (int i = 0; i < 3; i++) {
            frame(false);
        }
        assertArrayEquals("one miss keeps the landmarks", marks, engine.faceLandmarks, 0F);
        assertEquals(1, engine.missedFaceFrames);
        // Three more bring a second miss at frame 9, which clears the landmarks and hands the
        // filters an empty array.
        for (int i = 0; i < 3; i++) {
            frame(false);
        }
        assertNull(engine.faceLandmarks);
        assertEquals(0, ((float[]) prop(engine.faceReshapeFilter, "face_landmark")).length);
    }

    @Test
    public void recordingIsRefusedBeforeTheChainAndTwiceAndStopsWithItsResult() {
        // The file goes in the rule's temporary folder, removed after the test.
        String path = new File(tmp.getRoot(), "rec.mp4").getPath();
        List<Boolean> started = new ArrayList<>();
        engine = CameraEngine.Companion.getInstance();
        // Asked before any camera runs, so the filter chain is not built and the answer is false.
        engine.startRecording(path, false, ok -> {
            started.add(ok);
            return Unit.INSTANCE;
        });
        idle();
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals(Boolean.TRUE, start(false));
        // A fake H.264 encoder whose buffers hold one 320x180 YUV 4:2:0 frame, 320*180*3/2 = 86400
        // bytes, and that copies input straight to output, so the file grows by each frame's
        // bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(SW * SH * 3 / 2, SW * SH * 3 / 2,
                (in, out) -> out.put(in)));

        // Two tries: the first starts recording, the second is refused because one is running.
        for (int i = 0; i < 2; i++) {
            engine.startRecording(path, false, ok -> {
                started.add(ok);
                return Unit.INSTANCE;
            });
            idle();
        }
        assertEquals(List.of(false, true, false), started);
        frame(true);
        // the host clock stands still: the first frame is set 0.1 s back (it starts at 0.13 s)
        engine.videoRecorder.firstFrameTimeUs -= 100_000L;
        frame(true);
        AtomicReference<GPXVideoRecorder.Result> result = new AtomicReference<>();
        engine.stopRecording(r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        idle();

        // The result holds the path, a 100 ms length from the shifted first frame, and the upright
        // size 180x320.
        assertEquals(new GPXVideoRecorder.Result(path, 100L, SH, SW), result.get());
        // At least two frames of 86400 bytes were written.
        assertTrue(new File(path).length() >= 2L * SW * SH * 3 / 2);
        assertNull(engine.videoRecorder);
        // A non-null value first, so a null afterwards shows the callback ran and reported nothing
        // recording.
        result.set(new GPXVideoRecorder.Result("", 0L, 0, 0));
        engine.stopRecording(r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        idle();
        assertNull("nothing recording", result.get());
    }

    @Test
    public void torchStateIsKeptAndAppliedToEachSession() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals(Boolean.TRUE, start(false));

        // FLASH_MODE 2 is TORCH and CONTROL_AE_MODE 1 is ON; FLASH_MODE 0 below is OFF.
        engine.setTorch(true);
        idle();
        assertEquals(2, (int) engine.requestBuilder.get(CaptureRequest.FLASH_MODE));
        assertEquals(1, (int) engine.requestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
        // Closing and reopening builds a new request, which must still carry the kept torch state.
        engine.setPreviewing(false);
        idle();
        engine.setPreviewing(true);
        idle();
        assertEquals("a new session takes the torch on", 2, (int) engine.requestBuilder.get(CaptureRequest.FLASH_MODE));
        engine.setTorch(false);
        idle();
        assertEquals(0, (int) engine.requestBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void tapIsMappedToAMeteringSquareInTheActiveArrayForEachRotation() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        assertEquals(Boolean.TRUE, start(false));
        // {display rotation, front, tap x, tap y, left, top} on a 4000x3000 array: a 600x600 square
        double[][] cases = {{0, 0, 0.25, 0.5, 699, 1199}, {90, 0, 0.25, 0.5, 1699, 1949}, {180, 0, 0.25, 0.5, 2699, 1199},
                {270, 0, 0.25, 0.5, 1699, 449}, {90, 1, 0.25, 0.5, 1699, 449}, {0, 0, 1, 1, 3400, 2400}};
        // Worked case: at rotation 0 the tap (0.25, 0.5) lands at array point (999, 1499), and the
        // 600-side square around it starts at (699, 1199). At rotation 90 the axes swap, giving
        // centre (1999, 2249). A tap at (1, 1) would spill past the corner, so the square is
        // pushed inside to (3400, 2400). A front lens at 90 matches the back lens at 270.
        for (double[] c : cases) {
            engine.displayRotation = (int) c[0];
            engine.frontFacing = c[1] == 1;
            engine.tapFocus(c[2], c[3]);
            idle();
            MeteringRectangle[] af = engine.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
            String at = "rotation " + (int) c[0];
            assertEquals(at, new MeteringRectangle((int) c[4], (int) c[5], 600, 600, MeteringRectangle.METERING_WEIGHT_MAX), af[0]);
            assertArrayEquals(at, af, engine.requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS));
            // AF_TRIGGER 0 is IDLE and AF_MODE 4 is CONTINUOUS_PICTURE.
            assertEquals(0, (int) engine.requestBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER));
            assertEquals(4, (int) engine.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
        }
    }

    /** A YUV_420_888 frame as the camera hands it: packed Y and interleaved V/U (pixel stride 2). */
    static final class YuvFrame extends Image {
        final int width;
        final int height;
        final Plane[] planes;

        /** Dark frame; with content, a bright 40x40 square at its top left. */
        YuvFrame(int width, int height, boolean content) {
            this.width = width;
            this.height = height;
            // 16 and 235 are the black and white levels of video-range luma.
            byte[] y = new byte[width * height];
            Arrays.fill(y, (byte) 16);
            for (int row = 0; content && row < 40; row++) {
                Arrays.fill(y, row * width, row * width + 40, (byte) 235);
            }
            // Half a byte of chroma per pixel: one V and one U for each 2x2 block, interleaved V
            // first as in NV21.
            byte[] vu = new byte[width * height / 2];
            Arrays.fill(vu, (byte) 128);
            // Planes go Y, U, V: U views the interleaved array from byte 1 and V from byte 0, both
            // with pixel stride 2, so the two share the same bytes.
            planes = new Plane[] {plane(ByteBuffer.wrap(y), width, 1),
                    plane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), width, 2), plane(ByteBuffer.wrap(vu), width, 2)};
        }

        static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0L;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * Nothing to free: the planes wrap plain arrays.
         */
        @Override
        public void close() {
        }
    }
}
