/*
 * Exercises the OCR SDK singleton against a local OcrServer that is started before each test and
 * stopped after it. The server's URL and public key are written into the AppConfig singleton so
 * that login requests reach it. Each init reports through a Listener whose latch lets the test
 * block until success or an error code arrives. The tests cover how init reads and trims Bundle
 * settings, the order in which it validates inputs, the codes for each kind of login failure,
 * which settings a new session resets, and the JPEG Base64 encoder.
 */
package ocr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.cloud.huiyansdkocr.net.Param;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ocrserver.OcrServer;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WbCloudOcrSdkTest {

    private OcrServer server;
    private Context context;
    /**
     * Every test gets this same instance, so any setting that init does not reset survives from
     * earlier tests.
     */
    private final WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();

    /**
     * Records the outcome of one login: each callback counts the latch down once, and the fields
     * are volatile so the waiting test thread sees values written by a callback thread.
     */
    static class Listener implements WbCloudOcrSdk.LoginListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String code;
        volatile String msg;

        @Override
        public void onLoginSuccess() {
            // Success is stored as "ok" so that await can return one string for both outcomes; msg
            // stays null in that case.
            code = "ok";
            done.countDown();
        }

        @Override
        public void onError(String code, String msg) {
            this.code = code;
            this.msg = msg;
            done.countDown();
        }

        /**
         * Fails the test if neither callback fires within 10 s, and otherwise returns "ok" or the
         * error code.
         */
        String await() throws InterruptedException {
            assertTrue("login answered", done.await(10, TimeUnit.SECONDS));
            return code;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = OcrServer.withDefaultData();
        // The server must be running before its URL and key are read into the process-wide
        // AppConfig, which routes login to this server and checks it against this key.
        server.start();
        AppConfig.getInstance().setServerUrl(server.url());
        AppConfig.getInstance().setServerPublicKey(server.publicKey());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Frees the server after each test; one test stops it earlier to force a connection
        // failure.
        server.stop();
    }

    /**
     * Wraps the six login fields in an InputData under KEY_INPUT_DATA; the argument order here is
     * not the order in which init checks them.
     */
    static Bundle input(String orderNo, String appId, String version, String nonce, String userId, String sign) {
        Bundle b = new Bundle();
        b.putSerializable(WbCloudOcrSdk.KEY_INPUT_DATA,
                new WbCloudOcrSdk.InputData(orderNo, appId, version, nonce, userId, sign));
        return b;
    }

    private String init(Bundle bundle, Listener listener) throws InterruptedException {
        // Always uses the continuous OCR type, then blocks on the listener because the answer
        // arrives through the callback.
        sdk.init(context, WbCloudOcrSdk.OcrType.WBOCRSDKTypeContinus, bundle, listener);
        return listener.await();
    }

    @Test
    public void initReadsTheInputAndLogsIn() throws Exception {
        Bundle b = input("ORDERA", "APPAUTH02", "1.0.0", "nonce", "user", "sign");
        b.putString(WbCloudOcrSdk.KEY_TITLE_BAR_COLOR, "#FF0000");
        b.putString(WbCloudOcrSdk.KEY_TITLE_BAR_CONTENT, "Scan");
        // Ten characters, of which only the first 8 are kept, as asserted below.
        b.putString(WbCloudOcrSdk.KEY_WATER_MASK_TEXT, "ABCDEFGHIJ");
        // Twenty digits, cut to the first 17.
        b.putString(WbCloudOcrSdk.KEY_CUSTOMER_CAM_REASON, "01234567890123456789");
        b.putLong(WbCloudOcrSdk.KEY_SCAN_TIME, 15000);
        b.putString(WbCloudOcrSdk.KEY_OCR_FLAG, "flag");
        assertEquals("ok", init(b, new Listener()));
        assertEquals("1", sdk.getNeedAuth());
        assertEquals("Auth Corp", sdk.getProtocolCorpName());
        assertEquals("2.1", sdk.getAuthProtocolVersion());
        // A successful login leaves a 32-character CSRF token, a business sequence number and a
        // device string in the shared Param class.
        assertEquals(32, Param.getCsrfToken().length());
        assertNotNull(Param.getBizeSeqNo());
        assertTrue(Param.getDeviceInfo().startsWith("dt=Android;dv="));
        // The hex string "#FF0000" is parsed to Color.RED.
        assertEquals(Color.RED, sdk.getTitleBarColor());
        assertEquals("Scan", sdk.getTitleBarTitle());
        assertEquals("ABCDEFGH", sdk.getWaterMaskText());
        assertEquals("01234567890123456", sdk.getCustomerCamReason());
        assertEquals(15000, sdk.getScanTime());
        assertEquals("flag", sdk.getOcrFlag());
    }

    @Test
    public void initChecksTheInputInOrder() throws Exception {
        // A null OCR type and a null context are rejected with an exception, not an error code.
        try {
            sdk.init(context, null, new Bundle(), new Listener());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            sdk.init(null, WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide, new Bundle(), new Listener());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Columns follow input(): orderNo, appId, version, nonce, userId, sign, then the expected
        // message. Each row leaves the field under test empty and fills the fields checked before
        // it, which pins the check order appId, userId, orderNo, version, nonce, sign. Row two,
        // for example, also has orderNo empty, yet it reports the userId message.
        String[][] cases = {
                {"O", "", "", "", "", "", "传入openApiAppId为空"},
                {"", "A", "", "", "", "", "传入openApiUserId为空"},
                {"", "A", "", "", "u", "", "传入orderNo为空"},
                {"O", "A", "", "", "u", "", "传入openApiAppVersion为空"},
                {"O", "A", "v", "", "u", "", "传入openApiNonce为空"},
                {"O", "A", "v", "n", "u", "", "传入openApiSign为空"},
        };
        for (String[] c : cases) {
            Listener l = new Listener();
            // Every validation failure shares code -20000; the row's message doubles as the
            // assertion text.
            assertEquals(c[6], "-20000", init(input(c[0], c[1], c[2], c[3], c[4], c[5]), l));
            assertEquals(c[6], l.msg);
        }
        Listener l = new Listener();
        // A Bundle with no InputData at all gets the same code with its own message.
        assertEquals("-20000", init(new Bundle(), l));
        assertEquals("传入InputData对象为空", l.msg);
    }

    @Test
    public void loginErrorsCarryTheirCodes() throws Exception {
        // An appId that the server does not know gives 400104.
        assertEquals("400104", init(input("ORDERB", "NOSUCHAPP", "1", "n", "u", "s"), new Listener()));

        // Replacing the key in AppConfig with a fresh RSA key that the server does not hold makes
        // login fail with 300101, and the message carries 400102.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        AppConfig.getInstance().setServerPublicKey(
                java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded()));
        Listener l = new Listener();
        assertEquals("300101", init(input("ORDERB", "APPDEMO01", "1", "n", "u", "s"), l));
        assertEquals("不合法请求(400102)", l.msg);

        // With the server stopped the request cannot connect, which gives 100101.
        server.stop();
        assertEquals("100101", init(input("ORDERB", "APPDEMO01", "1", "n", "u", "s"), new Listener()));
    }

    @Test
    public void initResetsOnlyTheSessionSettings() throws Exception {
        // Non-default values are set first so the reset is visible.
        sdk.setCropMode(90);
        sdk.setQualityThreshold(70);
        sdk.setFrameLeftRatio(0.1f);
        sdk.setRetryCount(3);
        init(input("ORDERC", "APPDEMO01", "1", "n", "u", "s"), new Listener());
        // Crop mode, quality threshold and frame ratio go back to 0, 50 and 0.4, while the retry
        // count keeps the 3 set above.
        assertEquals(0, sdk.getCropMode());
        assertEquals(50, sdk.getQualityThreshold());
        assertEquals(0.4f, sdk.getFrameLeftRatio(), 0f);
        assertEquals(3, sdk.getRetryCount());
    }

    @Test
    public void encodeImageBase64GivesAJpegOfTheFile() throws Exception {
        // The input is a 40x30 solid blue PNG written to the cache directory.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "card.png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // The result is Base64 text that must decode to JPEG bytes, which begin with the FF D8
        // start-of-image marker; the 40-pixel width survives the re-encoding.
        byte[] jpeg = Base64.decode(sdk.encodeImageBase64(file.getAbsolutePath()), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // An empty path yields null rather than an exception.
        assertNull(sdk.encodeImageBase64(""));
    }
}
