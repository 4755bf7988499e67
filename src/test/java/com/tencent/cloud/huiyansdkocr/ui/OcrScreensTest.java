/*
 * Checks the OCR SDK's entry point and its screens under Robolectric. Each check starts OCR
 * through WbCloudOcrSdk, which starts an activity on the application, and then builds that
 * activity from the captured Intent. Whatever a screen reports reaches the SDK callback and is
 * stored in results, so the checks can count how often each screen ends and with what code. The
 * capture checks also start a local OcrServer, log in through sdk.init, and push preview frames
 * through the shadow camera while pumping the main looper.
 */
package com.tencent.cloud.huiyansdkocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmeVan.demo.R;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ocr.scan.OcrScanner;
import ocr.scan.WbCloudOcrSdk;
import ocr.scan.WbCloudOcrSdk.OcrType;
import ocrserver.OcrServer;
import util.AppConfig;
import util.CameraSettings;

@RunWith(RobolectricTestRunner.class)
public class OcrScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry holds code, message and result, in the order the callback received them; checks
     * clear the list between phases.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final WbCloudOcrSdk.ResultCallback callback = (code, msg, result) -> results.add(new Object[] {code, msg, result});
    private WbCloudOcrSdk sdk;
    private OcrServer server;
    /**
     * Backed by SurfaceTexture(0); it is handed to capture screens as their preview surface and
     * released after each check.
     */
    private final Surface surface = new Surface(new SurfaceTexture(0));

    @Before
    public void setUp() {
        // Both singletons are cleared before each check, so values an earlier check set on them
        // are not seen here.
        WbCloudOcrSdk.instance = null;
        sdk = WbCloudOcrSdk.getInstance();
        CameraSettings.instance = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registers camera id 0 with an orientation of 90.
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void tearDown() {
        surface.release();
        // The server is stopped only when a check started one.
        OcrScanner.getInstance().quitRecognize();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns the Intent the SDK started on the application, or null if it started none.
     */
    private Intent startOcr(OcrType type) {
        sdk.ocrMode = type;
        sdk.startOcr(app, callback);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Gives the class name with the ui package stripped, plus " true" or " false" when the
     * ShouldFront extra is present; for example "CaptureActivity true".
     */
    private static String screenOf(Intent intent) {
        return intent.getComponent().getClassName().replace(CaptureActivity.class.getPackage().getName() + ".", "")
                + (intent.hasExtra("ShouldFront") ? " " + intent.getBooleanExtra("ShouldFront", false) : "");
    }

    @Test
    public void startOcrOpensTheScreenEachTypeNamesAndTheGuideWhenAuthIsNeeded() {
        try {
            // A null context is rejected with IllegalArgumentException.
            sdk.startOcr(null, callback);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        List<String> screens = new ArrayList<>();
        List<String> guarded = new ArrayList<>();
        // Every type is started twice: once with needAuth "0", which opens its screen directly,
        // and once with "1", which shows what happens when authorisation is needed.
        for (OcrType type : OcrType.values()) {
            sdk.needAuth = "0";
            Intent intent = startOcr(type);
            // The result type is appended only for the first four types, and only when the SDK has
            // created an ocrResult.
            screens.add(screenOf(intent) + (sdk.ocrResult != null && type.ordinal() < 4 ? " type=" + sdk.ocrResult.type : ""));
            // The screens are started from the application context, so they must carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            sdk.needAuth = "1";
            guarded.add(screenOf(startOcr(type)));
        }
        // Entries follow the order of OcrType.values(), nine types in all.
        assertEquals(Arrays.asList("IDCardEditActivity type=0", "CaptureActivity true type=1", "CaptureActivity true type=1",
                "CaptureActivity false type=2", "CaptureActivity", "CaptureActivity", "VehicleLicenseActivity",
                "CaptureActivity true", "CaptureActivity false"), screens);
        // With auth needed, every type goes to the guide except the two that open
        // IDCardEditActivity and VehicleLicenseActivity.
        assertEquals(Arrays.asList("IDCardEditActivity", "OcrGuideActivity", "OcrGuideActivity", "OcrGuideActivity",
                "OcrGuideActivity", "OcrGuideActivity", "VehicleLicenseActivity", "OcrGuideActivity", "OcrGuideActivity"), guarded);
        assertSame(callback, sdk.getResultCallback());
    }

    @Test
    public void guideShowsTheSdkTextsThenGoesOnToCaptureOrEndsDeclined() {
        // Auth is needed, so the back-side type opens the guide rather than the capture screen.
        sdk.needAuth = "1";
        sdk.protocolCorpName = "Sample Corp";
        sdk.setPrivacyItemsText(new String[] {"item one", "item two"});
        Intent guide = startOcr(OcrType.WBOCRSDKTypeBackSide);
        OcrGuideActivity activity = Robolectric.buildActivity(OcrGuideActivity.class, guide).setup().get();
        assertEquals(sdk.getAuthDialogText(), ((TextView) activity.findViewById(R.id.ocr_guide_title)).getText().toString());
        String text = ((TextView) activity.findViewById(R.id.ocr_guide_text)).getText().toString();
        // The body text begins with the protocol title, then the corp name, then one privacy item
        // per line.
        assertTrue(text, text.startsWith(sdk.getProtocolTitleText() + "Sample Corp\nitem one\nitem two\n"));
        // Confirm stays disabled until the agree box is checked.
        assertFalse(activity.findViewById(R.id.ocr_guide_confirm).isEnabled());
        ((CheckBox) activity.findViewById(R.id.ocr_guide_agree)).setChecked(true);
        activity.findViewById(R.id.ocr_guide_confirm).performClick();
        // Confirming opens the back-side capture with ocrResult.type set to 2 and ends the guide,
        // without reporting a result yet.
        assertEquals("CaptureActivity false", screenOf(shadowOf(activity).getNextStartedActivity()));
        assertEquals(2, sdk.ocrResult.type);
        assertTrue(activity.isFinishing());
        assertTrue(results.isEmpty());

        // A second guide is built from the same Intent; cancelling and then pressing back must
        // together report a single declined result with a null payload.
        activity = Robolectric.buildActivity(OcrGuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.ocr_guide_cancel).performClick();
        activity.onBackPressed();
        assertEquals(1, results.size());
        assertEquals(CaptureActivity.CODE_DECLINED, results.get(0)[0]);
        assertNull(results.get(0)[2]);
        assertTrue(sdk.isCompleted());
    }

    /** Captures the front, then the back through the screen's buttons, as CaptureActivity returns them. */
    private Parcelable captureBothSides(Activity screen, Parcelable front, Parcelable back) {
        // For each side, confirm must still be disabled, so one captured side is not enough. A
        // CODE_CANCELED reply comes first and must not fill the side; the "0" reply that follows
        // supplies the parcel.
        ShadowActivity shadow = shadowOf(screen);
        View confirm = screen.findViewById(R.id.ocr_confirm);
        for (Parcelable side : new Parcelable[] {front, back}) {
            assertFalse(confirm.isEnabled());
            screen.findViewById(side == front ? R.id.ocr_front : R.id.ocr_back).performClick();
            Intent capture = shadow.getNextStartedActivityForResult().intent;
            assertEquals(side == front ? "CaptureActivity true" : "CaptureActivity false", screenOf(capture));
            shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("code", CaptureActivity.CODE_CANCELED));
            shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("code", "0").putExtra("result", side));
        }
        // After both sides, confirm reports exactly once with code "0", and the reported object is
        // returned.
        confirm.performClick();
        assertEquals(1, results.size());
        assertEquals("0", results.get(0)[0]);
        return (Parcelable) results.get(0)[2];
    }

    @Test
    public void editAndVehicleScreensCaptureBothSidesAndReturnThem() {
        EXIDCardResult front = new EXIDCardResult();
        front.name = "Sample Person";
        front.type = 1;
        EXIDCardResult back = new EXIDCardResult();
        back.office = "Sample Office";
        Intent edit = startOcr(OcrType.WBOCRSDKTypeNormal);
        EXIDCardResult id = (EXIDCardResult) captureBothSides(
                Robolectric.buildActivity(IDCardEditActivity.class, edit).setup().get(), front, back);
        // The edit screen hands back the SDK's own ocrResult, with type 0 although the front reply
        // said 1, the name taken from the front and the office taken from the back.
        assertSame(sdk.ocrResult, id);
        assertEquals(0, id.type);
        assertEquals("Sample Person", id.name);
        assertEquals("Sample Office", id.office);

        results.clear();
        VehicleLicenseResult original = new VehicleLicenseResult();
        original.plateNo = "A12345";
        VehicleLicenseResult transcript = new VehicleLicenseResult();
        transcript.fileNumber = "F-1";
        Intent vehicle = startOcr(OcrType.WBOCRSDKTypeVehicleLicenseNormal);
        VehicleLicenseResult both = (VehicleLicenseResult) captureBothSides(
                Robolectric.buildActivity(VehicleLicenseActivity.class, vehicle).setup().get(), original, transcript);
        // The vehicle screen merges the two replies: plateNo comes from the original side and
        // fileNumber from the transcript side.
        assertEquals("A12345", both.plateNo);
        assertEquals("F-1", both.fileNumber);

        // a side that fails ends the screen with that error
        results.clear();
        Activity screen = Robolectric.buildActivity(VehicleLicenseActivity.class, vehicle).setup().get();
        screen.findViewById(R.id.ocr_back).performClick();
        // A failing side's code and message go straight to the callback.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("code", "100101").putExtra("msg", "network"));
        assertEquals("100101 network", results.get(0)[0] + " " + results.get(0)[1]);
    }

    /** Waits for what the screens post to the main thread, up to 10 s. */
    private static void until(BooleanSupplier done) {
        // The deadline uses the wall clock, not the looper's time, so a screen that never answers
        // fails the check after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Each pass waits up to 20 ms for work posted from other threads, then runs whatever
            // is now due on the main looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void initSdk(OcrType type, String sign) throws Exception {
        initSdk(type, sign, 0);
    }

    /**
     * Points AppConfig at the local server's URL and public key, and clears the "wbocrconfig"
     * preferences so no cached configuration is reused. It then waits for the login listener and
     * requires success.
     */
    private void initSdk(OcrType type, String sign, long scanTime) throws Exception {
        server = OcrServer.withDefaultData();
        server.start();
        AppConfig.getInstance().setServerUrl(server.url());
        AppConfig.getInstance().setServerPublicKey(server.publicKey());
        app.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE).edit().clear().commit();
        Bundle input = new Bundle();
        input.putSerializable(WbCloudOcrSdk.KEY_INPUT_DATA,
                new WbCloudOcrSdk.InputData("ORDER7", "APPDEMO01", "1.0.0", "nonce1", "user1", "sign1"));
        input.putString(WbCloudOcrSdk.KEY_TITLE_BAR_CONTENT, "Scan your card");
        input.putString(WbCloudOcrSdk.KEY_CUSTOMER_CAM_REASON, "For the account");
        input.putLong(WbCloudOcrSdk.KEY_SCAN_TIME, scanTime);
        List<String> login = new ArrayList<>();
        sdk.init(app, type, input, new WbCloudOcrSdk.LoginListener() {
            @Override
            public void onLoginSuccess() {
                login.add("ok");
            }

            @Override
            public void onError(String code, String msg) {
                login.add(code);
            }
        });
        until(() -> !login.isEmpty());
        assertEquals("ok", login.get(0));
        // The sign is set only after login; the failure check passes null here, and its capture
        // then reports -20000.
        sdk.sign = sign;
    }

    /** Opens the capture screen that startOcr names on a surface, as the SurfaceView's holder would. */
    private CaptureActivity openCapture(OcrType type) {
        // setup() runs the activity through create, start and resume before the surface is
        // offered.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, startOcr(type)).setup();
        CaptureActivity activity = controller.get();
        // A holder whose getSurface returns the check's real Surface, handed to each callback the
        // preview registered.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        SurfaceView preview = activity.findViewById(R.id.ocr_preview);
        for (SurfaceHolder.Callback c : ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return activity;
    }

    @Test
    @Config(qualifiers = "land")
    public void continuousCaptureReadsFrontThenBackFromPreviewFramesAndReportsBoth() throws Exception {
        initSdk(OcrType.WBOCRSDKTypeContinus, "sign1");
        CaptureActivity activity = openCapture(OcrType.WBOCRSDKTypeContinus);
        Camera camera = activity.cameraManager.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the card sits inside the screen's capture frame as the preview shows it
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The background luma is 20, a bright card at 220 fills the middle three-fifths of the
        // width and the middle half of the height, and the chroma is set to a neutral 128.
        Arrays.fill(frame, (byte) 20);
        Rect card = new Rect(size.width / 5, size.height / 4, size.width * 4 / 5, size.height * 3 / 4);
        for (int y = card.top; y < card.bottom; y++) {
            Arrays.fill(frame, y * size.width + card.left, y * size.width + card.right, (byte) 220);
        }
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // The same frame is sent again on every poll until a result arrives.
        until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return !results.isEmpty();
        });

        // One result covers both sides: the name comes from the front, the office from the back,
        // and the order number from the input data.
        assertEquals("0", results.get(0)[0]);
        EXIDCardResult result = (EXIDCardResult) results.get(0)[2];
        assertSame(sdk.ocrResult, result);
        assertEquals(1, result.type);
        assertEquals("Sample Person", result.name);
        assertEquals("Sample City Police", result.office);
        assertEquals("ORDER7", result.orderNo);
        assertEquals(OcrType.WBOCRSDKTypeBackSide, activity.side);
        assertTrue(activity.isFinishing());
        assertTrue(sdk.isCompleted());
    }

    @Test
    public void captureEndsOnceWithItsFirstFailure() throws Exception {
        // With a null sign the screen reports -20000 without any preview frame.
        initSdk(OcrType.WBOCRSDKTypeBankSide, null);
        CaptureActivity activity = openCapture(OcrType.WBOCRSDKTypeBankSide);
        // The title and the tip text come from the input bundle.
        assertEquals("Scan your card", activity.getTitle().toString());
        assertEquals("For the account", activity.tipView.getText().toString());
        until(() -> !results.isEmpty());
        assertEquals("-20000", results.get(0)[0]);

        sdk.sign = "sign1";
        results.clear();
        activity = openCapture(OcrType.WBOCRSDKTypeDriverLicenseSide);
        assertEquals(OcrType.WBOCRSDKTypeDriverLicenseSide, activity.side);
        // A camera server-died error followed by a back press still gives one result, -12, so only
        // the first failure is reported.
        activity.cameraManager.errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.cameraManager.camera);
        activity.onBackPressed();
        assertEquals(1, results.size());
        assertEquals("-12", results.get(0)[0]);

        // in the two-side modes the side goes back to the screen that asked for it
        results.clear();
        // In the two-side vehicle mode a back press sets CODE_CANCELED on the result Intent and
        // does not call the SDK callback.
        activity = openCapture(OcrType.WBOCRSDKTypeVehicleLicenseNormal);
        activity.onBackPressed();
        assertTrue(results.isEmpty());
        assertEquals(CaptureActivity.CODE_CANCELED, shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void captureWithAScanTimeEndsOnceWhenNoCardComesInThatTime() throws Exception {
        // The scan time is 1500 ms.
        initSdk(OcrType.WBOCRSDKTypeFrontSide, "sign1", 1500);
        CaptureActivity activity = openCapture(OcrType.WBOCRSDKTypeFrontSide);
        // Frames are sent only after the scanner reports ready.
        until(() -> activity.scannerReady);
        Camera camera = activity.cameraManager.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // 14 blank frames, each followed by 100 ms of looper time, bring the total to 1400 ms,
        // still under the scan time.
        for (int i = 0; i < 14; i++) {
            shadowOf(camera).invokePreviewCallback(blank);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(results.isEmpty());
        // 200 ms more passes 1500 ms, and the following 5 s must not add a second timeout result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, results.size());
        assertEquals(CaptureActivity.CODE_TIMEOUT + " " + app.getString(R.string.ocr_msg_timeout),
                results.get(0)[0] + " " + results.get(0)[1]);
        assertTrue(activity.isFinishing());
    }
}
