/*
 * Runs the library end to end as a Robolectric test: it starts an OcrServer, points AppConfig at
 * that server's URL and public key, and logs in through WbCloudOcrSdk.init. It then calls
 * OcrScanner.prepareRecognize and feeds one drawn NV21 card frame over and over until the scan
 * reports a result. Last, it extracts a face feature from a drawn bitmap. Each asynchronous step
 * becomes a blocking one through a CountDownLatch and the await helper, so the steps run strictly
 * in order. The scanner quit and the server stop sit in a finally block around the scan only, so
 * the face step runs after the server has stopped.
 */
package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import callback.ErrorCallback;
import callback.FrameCallback;
import callback.RecognizeCallback;
import callback.ResultCallback;
import model.ErrorInfo;
import ocr.scan.OcrScanner;
import ocr.scan.WbCloudOcrSdk;
import ocrserver.OcrServer;
import search.Image2FaceFeature;
import util.AppConfig;

/**
 * The library used as an app would, under Robolectric: log in to the OCR service (its stand-in on
 * 127.0.0.1), scan the front of an ID card from drawn camera frames and print the recognised
 * fields, then extract a face feature from a drawn picture and print its length.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrAndFaceExample {

    /**
     * Frame size in pixels. cardFrame sizes its NV21 buffer from these, and processPreviewFrame is
     * told the same width and height, so the two uses must stay in step.
     */
    private static final int W = 640;
    private static final int H = 480;
    /**
     * The same order number and app id go into the login input and into prepareRecognize.
     */
    private static final String ORDER_NO = "EXAMPLE0001";
    private static final String APP_ID = "APPDEMO01";

    /**
     * The finally block covers only scanIdCard, so quitRecognize and server.stop run whether the
     * scan succeeds or throws. If the scan throws, extractFaceFeature is never reached.
     */
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OcrServer server = OcrServer.withDefaultData();
        server.start();
        // AppConfig is set on its singleton before any SDK call below.
        AppConfig.getInstance().setServerUrl(server.url());
        AppConfig.getInstance().setServerPublicKey(server.publicKey());
        try {
            scanIdCard(context);
        } finally {
            OcrScanner.getInstance().quitRecognize();
            server.stop();
        }
        extractFaceFeature(context);
    }

    /**
     * Runs three phases, each waiting for the one before: login through init, then
     * prepareRecognize, then the frame loop. The failure callbacks throw IllegalStateException on
     * whatever thread calls them. If that is not the test thread, no latch is counted down and
     * await fails after 20 seconds with "did not answer" instead.
     */
    private static void scanIdCard(Context context) throws InterruptedException {
        Bundle input = new Bundle();
        // InputData carries the same literal version, nonce, user and sign strings that
        // prepareRecognize receives below.
        input.putSerializable(WbCloudOcrSdk.KEY_INPUT_DATA,
                new WbCloudOcrSdk.InputData(ORDER_NO, APP_ID, "1.0.0", "nonce0001", "user0001", "sign0001"));
        CountDownLatch login = new CountDownLatch(1);
        WbCloudOcrSdk.getInstance().init(context, WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, input,
                new WbCloudOcrSdk.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        System.out.println("login: ok");
                        login.countDown();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        throw new IllegalStateException("login failed: " + code + " " + msg);
                    }
                });
        await(login, "login");

        CountDownLatch prepared = new CountDownLatch(1);
        OcrScanner.getInstance().prepareRecognize(context, ORDER_NO, APP_ID, "1.0.0", "nonce0001",
                "user0001", "sign0001", new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        prepared.countDown();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        throw new IllegalStateException("prepare failed: " + code + " " + msg);
                    }
                });
        await(prepared, "prepareRecognize");

        // The card rectangle spans 400x253 pixels inside the 640x480 frame. The same frame array
        // is sent on every pass. The full-screen rectangle serves as both capture and preview
        // rect.
        Scan scan = new Scan();
        byte[] frame = cardFrame(new Rect(120, 113, 520, 366));
        Rect screen = new Rect(0, 0, W, H);
        long end = System.currentTimeMillis() + 20000;
        // Waits 20 ms on the done latch between frames, so a frame goes in about every 20 ms until
        // onResult fires. The 20000 ms deadline bounds the whole scan. Errors passed to onError do
        // not end the loop.
        while (!scan.done.await(20, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no OCR result");
            }
            // Scan fills all three callback roles. The loop only watches its done latch.
            OcrScanner.getInstance().processPreviewFrame(frame, false, W, H, 0xff00ff00,
                    WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide, screen, screen, scan, scan, scan);
        }
        // onResult can report failure. In that case error carries the code and message that are
        // printed.
        if (!scan.success) {
            throw new IllegalStateException("OCR failed: " + scan.error.getCode() + " " + scan.error.getMessage());
        }
        // The front-side ID card scan is expected to deliver an EXIDCardResult, one of the types
        // RecognizeCallback names. If any other type arrives, this cast throws ClassCastException.
        EXIDCardResult card = (EXIDCardResult) scan.result;
        System.out.println("name: " + card.name);
        System.out.println("sex: " + card.sex);
        System.out.println("nation: " + card.nation);
        System.out.println("birth: " + card.birth);
        System.out.println("address: " + card.address);
        System.out.println("cardNum: " + card.cardNum);
        System.out.println("orderNo: " + card.orderNo);
        System.out.println("ocrId: " + card.ocrId);
    }

    /**
     * Passes a 480x640 drawn face under the id "example-face". onFailed throws, which fails the
     * test directly only if it runs on this thread; otherwise await times out.
     */
    private static void extractFaceFeature(Context context) throws InterruptedException {
        CountDownLatch extracted = new CountDownLatch(1);
        Image2FaceFeature.getInstance(context).extractFeature(facePicture(480, 640), "example-face",
                new Image2FaceFeature.ResultCallback() {
                    @Override
                    public void onFailed(String errorMessage) {
                        throw new IllegalStateException("feature failed: " + errorMessage);
                    }

                    @Override
                    public void onSuccess(Bitmap croppedBitmap, String faceID, String base64Feature) {
                        // Prints only sizes; the Base64 feature itself is never shown.
                        System.out.println("face feature length: " + base64Feature.length()
                                + " (Base64 characters), crop " + croppedBitmap.getWidth() + "x" + croppedBitmap.getHeight());
                        extracted.countDown();
                    }
                });
        await(extracted, "extractFeature");
    }

    /**
     * Waits up to 20 seconds. A timeout becomes an IllegalStateException naming the step, while an
     * interruption propagates as InterruptedException.
     */
    private static void await(CountDownLatch latch, String what) throws InterruptedException {
        if (!latch.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException(what + " did not answer");
        }
    }

    /** A camera's NV21 frame: a dark background with a bright card-like rectangle. */
    private static byte[] cardFrame(Rect card) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes. For 640x480 that
        // is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Luma is 220 inside the card and 20 outside. Rect.contains includes left and top
                // but excludes right and bottom, so the bright area covers x 120..519 and y
                // 113..365.
                nv21[y * W + x] = (byte) (card.contains(x, y) ? 220 : 20);
            }
        }
        // Every chroma byte set to 128 carries no colour, so the frame is grey-scale.
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    /** A skin-coloured oval with two dark eyes and a dark mouth on a blue background. */
    private static Bitmap facePicture(int w, int h) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // fx runs from 0 at x = w/4 to 1 at x = 3w/4, and fy likewise over h. For 480x640,
                // fx = 0.5 falls at x 240 and fy = 0.5 at y 320.
                double fx = (x - w / 4.0) / (w / 2.0);
                double fy = (y - h / 4.0) / (h / 2.0);
                int color = 0xFF3050A0;
                // The face is the ellipse of radius 0.5 in these units. For 480x640 it is centred
                // at (240,320) with semi-axes of 120 and 160 pixels.
                if (Math.pow(fx - 0.5, 2) + Math.pow(fy - 0.5, 2) <= 0.25) {
                    color = 0xFFE0B090;
                    // The eyes are circles of radius 0.06 at fx 0.3 and 0.7, fy 0.375; taking the
                    // absolute value of fx - 0.5 folds both eyes into one test. In pixels their
                    // centres fall at (192,280) and (288,280). The mouth is the box with x in
                    // 204..276 and y in about 381..419.
                    if (Math.hypot(Math.abs(fx - 0.5) - 0.2, fy - 0.375) < 0.06
                            || Math.abs(fx - 0.5) < 0.15 && Math.abs(fy - 0.75) < 0.06) {
                        color = 0xFF202020;
                    }
                }
                pixels[y * w + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // With a stride of w, the int array fills the ARGB_8888 bitmap row by row, top to bottom.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One scan session's outcome. */
    private static final class Scan implements FrameCallback, ErrorCallback, RecognizeCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean success;
        volatile ErrorInfo error;
        volatile Parcelable result;

        /**
         * The frame-check outcome is ignored; the loop only waits for the final result.
         */
        @Override
        public void onFrame(boolean clear, boolean hasBorder, boolean tooSmall) {
        }

        /**
         * The scan carries on after an error, so only the code is logged and the loop keeps
         * sending frames.
         */
        @Override
        public void onError(ErrorInfo errorInfo) {
            System.out.println("retrying after: " + errorInfo.getCode());
        }

        /**
         * The fields are assigned before countDown, so the waiting thread sees all three once
         * done.await returns true. A later call would overwrite them, but the latch is already at
         * zero.
         */
        @Override
        public void onResult(boolean success, ErrorInfo errorInfo, Parcelable result) {
            this.success = success;
            this.error = errorInfo;
            this.result = result;
            done.countDown();
        }
    }
}
