/*
 * End-to-end tests of the OcrScanner singleton against a local OcrServer, which each test starts
 * from default data and whose per-order properties choose its answers. A session is
 * prepareRecognize, whose ResultCallback is awaited through Login, then repeated
 * processPreviewFrame calls with a synthetic NV21 frame until the RecognizeCallback fires or 10 s
 * pass. Session records the frame reports, the error callbacks and the result. setUp points
 * AppConfig at the server, clears the saved ocrIds and ends any earlier session with
 * quitRecognize; tearDown ends it again and stops the server.
 */
package ocr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.net.Param;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import callback.ErrorCallback;
import callback.FrameCallback;
import callback.RecognizeCallback;
import callback.ResultCallback;
import model.ErrorInfo;
import ocrserver.OcrServer;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class OcrScannerTest {

    static final int W = 640;
    static final int H = 480;
    /**
     * The whole frame, used as both capture rect and preview rect when the frame is not turned.
     */
    static final Rect SCREEN = new Rect(0, 0, W, H);

    private OcrServer server;
    private Context context;
    private OcrScanner scanner;

    /** The outcome of one scan session, as the callbacks report it. */
    static class Session implements FrameCallback, ErrorCallback, RecognizeCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> frames = new ArrayList<>();
        final List<ErrorInfo> errors = new ArrayList<>();
        /**
         * The result fields are volatile and the lists guarded, so the test thread polling between
         * frames sees what the callbacks wrote.
         */
        volatile boolean success;
        volatile ErrorInfo error;
        volatile Parcelable result;

        @Override
        public synchronized void onFrame(boolean clear, boolean hasBorder, boolean tooSmall) {
            // Kept as "clear,hasBorder,tooSmall" so a report compares as one string.
            frames.add(clear + "," + hasBorder + "," + tooSmall);
        }

        @Override
        public synchronized void onError(ErrorInfo errorInfo) {
            errors.add(errorInfo);
        }

        @Override
        public void onResult(boolean success, ErrorInfo errorInfo, Parcelable result) {
            this.success = success;
            this.error = errorInfo;
            this.result = result;
            // Counted down only here, so done stays at 1 for sessions that only report errors.
            done.countDown();
        }

        synchronized int errorCount() {
            return errors.size();
        }

        synchronized int frameCount() {
            return frames.size();
        }
    }

    /** Login's outcome: "ok" or the code. */
    static class Login implements ResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * "ok" on success, otherwise the failure code; msg is set only on failure.
         */
        volatile String code;
        volatile String msg;

        @Override
        public void onSuccess() {
            code = "ok";
            done.countDown();
        }

        @Override
        public void onFail(String code, String msg) {
            this.code = code;
            this.msg = msg;
            done.countDown();
        }

        String await() throws InterruptedException {
            assertTrue("login answered", done.await(10, TimeUnit.SECONDS));
            return code;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = OcrServer.withDefaultData();
        server.start();
        AppConfig.getInstance().setServerUrl(server.url());
        AppConfig.getInstance().setServerPublicKey(server.publicKey());
        AppConfig.getInstance().setSaveImages(true);
        context = RuntimeEnvironment.getApplication();
        // Saved ocrIds are kept per order in these preferences; clearing them keeps one test's id
        // out of another.
        context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE).edit().clear().commit();
        // Ends any session still held by the singleton before the test takes it.
        OcrScanner.getInstance().quitRecognize();
        scanner = OcrScanner.getInstance();
    }

    @After
    public void tearDown() {
        OcrScanner.getInstance().quitRecognize();
        server.stop();
    }

    /** An NV21 frame: a dark background with, when card is set, a bright card-like rectangle. */
    static byte[] frame(Rect card) {
        // W * H Y bytes plus W * H / 2 chroma bytes, 460,800 in all; Y is 220 inside the card and
        // 20 outside, and chroma 128 means no colour.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                nv21[y * W + x] = (byte) (card != null && card.contains(x, y) ? 220 : 20);
            }
        }
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    static byte[] noise() {
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Fixed seed 7, so the noise is the same on every run; every byte, chroma included, is
        // random.
        new Random(7).nextBytes(nv21);
        return nv21;
    }

    /**
     * 400 x 253 px inside the 640 x 480 frame.
     */
    static final Rect CARD = new Rect(120, 113, 520, 366);

    private String prepare(String orderNo, String appId) throws InterruptedException {
        Login login = new Login();
        // The argument order is context, orderNo, appId, version, nonce, userId, sign, callback.
        scanner.prepareRecognize(context, orderNo, appId, "1.0.0", "nonce1", "user1", "sign1", login);
        return login.await();
    }

    /** Feeds the frame as the camera would until the session ends (or 10 s pass). */
    private Session scan(WbCloudOcrSdk.OcrType side, byte[] frame) throws InterruptedException {
        Session s = new Session();
        long end = System.currentTimeMillis() + 10000;
        // The same frame is offered every 20 ms, as a preview would keep delivering it.
        while (System.currentTimeMillis() < end) {
            scanner.processPreviewFrame(frame, false, W, H, 0xff00ff00, side, SCREEN, SCREEN, s, s, s);
            if (s.done.await(20, TimeUnit.MILLISECONDS)) {
                return s;
            }
        }
        throw new AssertionError("no result");
    }

    @Test
    public void idCardFrontIsScannedUploadedAndRead() throws Exception {
        assertEquals("ok", prepare("ORDER1", "APPDEMO01"));
        Session s = scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, frame(CARD));
        assertTrue(s.success);
        EXIDCardResult r = (EXIDCardResult) s.result;
        assertEquals(1, r.type);
        assertEquals("Sample Person", r.name);
        assertEquals("110101199001011234", r.cardNum);
        assertEquals("ORDER1", r.orderNo);
        assertTrue(r.ocrId.startsWith("ocr"));
        // With saveImages on, the front image is written to a file.
        assertTrue(new File(r.frontFullImageSrc).exists());
        // The ocrId is saved under the order number.
        assertEquals(r.ocrId, context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE)
                .getString("ORDER1", null));
        assertTrue("one stable frame told before the upload", s.frames.contains("true,true,false"));

        // Taken before quitRecognize, which ends the thread; join then waits up to 2 s for it to
        // stop.
        HandlerThread decode = ReflectionHelpers.getField(scanner, "decodeThread");
        scanner.quitRecognize();
        decode.join(2000);
        assertFalse("quitRecognize ends the session's decode thread", decode.isAlive());
    }

    @Test
    public void aPortraitCaptureRectIsFoundOnTheTurnedFrame() throws Exception {
        assertEquals("ok", prepare("ORDER10", "APPDEMO01"));
        // the back camera's landscape frame shown turned clockwise on a 480x640 portrait screen:
        // the tall card at x 190..443, y 40..440 of the frame is wide on screen
        Rect screen = new Rect(0, 0, H, W);
        // A capture rect in screen coordinates; the 253 x 400 card in the frame becomes 400 x 253
        // once turned, the size of CARD.
        Rect capture = new Rect(20, 170, 460, 463);
        Session s = new Session();
        long end = System.currentTimeMillis() + 10000;
        while (s.done.getCount() > 0) {
            assertTrue("no result", System.currentTimeMillis() < end);
            // Passed with true and theme colour 0 where scan passes false, with the portrait
            // screen as the preview rect.
            scanner.processPreviewFrame(frame(new Rect(190, 40, 443, 440)), true, W, H, 0,
                    WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, capture, screen, s, s, s);
            s.done.await(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(s.success);
    }

    @Test
    public void eachUploadTypeGivesItsFields() throws Exception {
        assertEquals("ok", prepare("ORDER2", "APPDEMO01"));
        // With saving off, the back image path stays null; saving is turned on again for the other
        // types.
        AppConfig.getInstance().setSaveImages(false);
        // All five results come from fresh sessions under the one login for ORDER2.
        EXIDCardResult back = (EXIDCardResult) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide, frame(CARD)).result;
        assertEquals(2, back.type);
        assertEquals("Sample City Police", back.office);
        assertEquals("2020.01.01-2040.01.01", back.validDate);
        assertNull(back.backFullImageSrc);
        AppConfig.getInstance().setSaveImages(true);
        ResultOfBank bank = (ResultOfBank) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide, frame(CARD)).result;
        assertEquals("6222020200000000000", bank.bankcardNo);
        assertNotNull(bank.bankcardFullPhotoSrc);
        ResultOfDriverLicense driver = (ResultOfDriverLicense) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeDriverLicenseSide, frame(CARD)).result;
        assertEquals("C1", driver.drivingClass);
        assertNotNull(driver.imageSrc);
        VehicleLicenseResult front = (VehicleLicenseResult) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide, frame(CARD)).result;
        assertEquals("A12345", front.plateNo);
        assertEquals("0", front.originalCode);
        assertNotNull(front.originalImageSrc);
        assertNull(front.fileNumber);
        VehicleLicenseResult backSide = (VehicleLicenseResult) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide, frame(CARD)).result;
        assertEquals("110000000001", backSide.fileNumber);
        assertNotNull(backSide.transcriptImageSrc);
        assertNull(backSide.plateNo);
        assertEquals("ORDER2", backSide.orderNo);
    }

    @Test
    public void theSideTheServerReportsWinsAndAnUnknownSideIsRetried() throws Exception {
        // Side 2 from the server makes a front-side request come back with back-side fields.
        server.data().setProperty("order.ORDER3.vehicleLicenseSide", "2");
        assertEquals("ok", prepare("ORDER3", "APPDEMO01"));
        VehicleLicenseResult r = (VehicleLicenseResult) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide, frame(CARD)).result;
        assertEquals("110000000001", r.fileNumber);
        assertNotNull(r.transcriptImageSrc);
        assertNull(r.originalImageSrc);

        // The unknown side 9 is reported as -30000 through the error callback, and the session
        // goes on.
        server.data().setProperty("order.ORDER3.vehicleLicenseSide", "9");
        Session s = new Session();
        feedUntil(s, WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide, frame(CARD), 1);
        assertEquals("-30000", s.errors.get(0).getCode());
        assertEquals(1, s.done.getCount());
    }

    /** Feeds frames until errorCallback has been told n times. */
    private void feedUntil(Session s, WbCloudOcrSdk.OcrType side, byte[] frame, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Stops at n errors or when the session ends, and fails after 10 s.
        while (s.errorCount() < n && s.done.getCount() > 0) {
            assertTrue("no error callback", System.currentTimeMillis() < end);
            scanner.processPreviewFrame(frame, false, W, H, 0, side, SCREEN, SCREEN, s, s, s);
            s.done.await(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void serverErrorsRetryOrEndTheSession() throws Exception {
        server.data().setProperty("order.ORDER4.code", "400401");
        server.data().setProperty("order.ORDER4.msg", "card unreadable");
        // retry 1 keeps the session open: the second error carries the server's code and message,
        // and no result comes.
        server.data().setProperty("order.ORDER4.retry", "1");
        assertEquals("ok", prepare("ORDER4", "APPDEMO01"));
        Session s = new Session();
        feedUntil(s, WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide, frame(CARD), 2);
        assertEquals("400401", s.errors.get(1).getCode());
        assertEquals("card unreadable", s.errors.get(1).getMessage());
        assertEquals(1, s.done.getCount());

        // retry 0 ends the session with that code and no result.
        server.data().setProperty("order.ORDER4.retry", "0");
        s = scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide, frame(CARD));
        assertFalse(s.success);
        assertEquals("400401", s.error.getCode());
        assertNull(s.result);
    }

    @Test
    public void aTokenTheServerDidNotIssueEndsTheSession() throws Exception {
        assertEquals("ok", prepare("ORDER5", "APPDEMO01"));
        // Replaces the token the login stored, so the upload carries one the server did not issue.
        Param.setCsrfToken("forged");
        Session s = scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, frame(CARD));
        assertFalse(s.success);
        assertEquals("400201", s.error.getCode());
    }

    @Test
    public void networkFailuresUseTheRetryBudgetThenEnd() throws Exception {
        assertEquals("ok", prepare("ORDER6", "APPDEMO01"));
        // Stopped after login, so only the upload fails: 100101 is reported once through the error
        // callback, then ends the session with the same code.
        server.stop();
        Session s = scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeDriverLicenseSide, frame(CARD));
        assertEquals(1, s.errorCount());
        assertEquals("100101", s.errors.get(0).getCode());
        assertFalse(s.success);
        assertEquals("100101", s.error.getCode());
        // Restarted before tearDown stops it again.
        server.start();
    }

    @Test
    public void aSavedOcrIdIsReusedForTheSameOrder() throws Exception {
        context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE).edit()
                .putString("ORDER7", "ocrSAVED").commit();
        assertEquals("ok", prepare("ORDER7", "APPDEMO01"));
        // The id saved for the order is used in place of a new one, and the result carries it.
        assertEquals("ocrSAVED", Param.getOcrId());
        EXIDCardResult r = (EXIDCardResult) scan(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, frame(CARD)).result;
        assertEquals("ocrSAVED", r.ocrId);
    }

    @Test
    public void frameChecksTellBlurNoBorderAndSmallBorder() throws Exception {
        assertEquals("ok", prepare("ORDER8", "APPDEMO01"));
        // A uniform dark frame is not clear but has a border; random noise is clear with no
        // border.
        assertEquals("false,true,false", firstFrameReport(frame(null)));
        assertEquals("true,false,false", firstFrameReport(noise()));
        // With the minimum at 0.9, CARD, 400 x 253 of a 640 x 480 frame, is reported too small.
        scanner.setMinPercent(0.9f);
        assertEquals("true,false,true", firstFrameReport(frame(CARD)));
    }

    /** processFrame reports from the first analysed frame; the first report for this frame. */
    private String firstFrameReport(byte[] frame) throws InterruptedException {
        // Resets the ready flags so the first report comes from this frame.
        scanner.resetReadyFlags();
        Session s = new Session();
        long end = System.currentTimeMillis() + 10000;
        while (s.frameCount() == 0) {
            assertTrue("no frame report", System.currentTimeMillis() < end);
            // processFrame is called here directly, not through processPreviewFrame.
            scanner.processFrame(frame, false, W, H, 0, WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide,
                    SCREEN, SCREEN, s, s, s);
            s.done.await(20, TimeUnit.MILLISECONDS);
        }
        return s.frames.get(0);
    }

    @Test
    public void prepareChecksItsInputInOrder() throws Exception {
        // Each row holds a context marker, orderNo, appId, userId, version, nonce, sign and the
        // expected message; the loop reorders them into prepareRecognize's order.
        String[][] cases = {
                {null, "O", "A", "u", "v", "n", "s", "传入context为空！"},
                {"c", "O", "", "u", "v", "n", "s", "传入appId为空"},
                {"c", "012345678901234567890123456789012", "A", "u", "v", "n", "s", "传入orderNo长度超过32位"},
                {"c", "", "A", "u", "v", "n", "s", "传入orderNo为空"},
                {"c", "O", "A", "", "v", "n", "s", "传入userId为空"},
                {"c", "O", "A", "u", "", "n", "", "传入version为空"},
                {"c", "O", "A", "u", "v", "", "", "传入nonce为空"},
                {"c", "O", "A", "u", "v", "n", "", "传入sign为空"},
        };
        // Rows fail in the order checked: null context, empty appId, a 33-character orderNo, empty
        // orderNo, userId, version, nonce, then sign; rows that also have an empty sign show
        // version and nonce are checked before it.
        for (String[] c : cases) {
            Login login = new Login();
            scanner.prepareRecognize(c[0] == null ? null : context, c[1], c[2], c[4], c[5], c[3], c[6], login);
            // Each input failure answers code -20000 with its own message.
            assertEquals(c[7], "-20000", login.await());
            assertEquals(c[7], login.msg);
        }
        // A well-formed request for app NOSUCHAPP fails with 400104 rather than -20000.
        assertEquals("400104", prepare("ORDER9", "NOSUCHAPP"));
    }
}
