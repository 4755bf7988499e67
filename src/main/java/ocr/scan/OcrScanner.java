/*
 * Runs a card-recognition session. prepareRecognize checks the caller's parameters and starts a
 * login. After that, camera preview frames are taken one at a time and checked on a background
 * decode thread, first for sharpness and then for a large enough card border. After two qualifying
 * frames in a row, the frame is saved as a JPEG and uploaded for the chosen card type. Encrypted
 * replies are decoded and delivered through recognizeCallback, while retryable failures reopen
 * frame intake through errorCallback. The volatile needInit and canDoNextFrame flags, shared by
 * the caller, decode and network threads, order this flow, and prepareRecognize must run before
 * any frame call.
 */
package ocr.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import analytics.AnalyticsHub;

import callback.ErrorCallback;
import callback.FrameCallback;
import callback.RecognizeCallback;
import callback.ResultCallback;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkocr.net.GetBankCardResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetDriverLicenseResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetIDCardResultEn;
import com.tencent.cloud.huiyansdkocr.net.GetVehicleLicenseResultEn;
import com.tencent.cloud.huiyansdkocr.net.LoginRequestEn;
import com.tencent.cloud.huiyansdkocr.net.Param;
import com.tencent.cloud.huiyansdkocr.net.Result;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseNetResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfBank;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;
import com.tencent.youtu.sdk.ocr.imagerefiner.jni.ImageRefinerNative;

import login.LoginRequester;

import model.ErrorInfo;

import params.ParamStore;

import util.AppConfig;
import util.CameraSettings;
import util.CryptoUtil;
import util.DeviceIdProvider;
import util.DeviceInfoCollector;
import util.EventTracker;
import util.NetManager;
import util.OrderReporter;
import util.ResponseDecoder;
import util.ServerInfo;
import util.ServerRouter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * OcrScanner是单例模式。
 */
public class OcrScanner {
    private static final String TAG = "WbCloudOcrSimpleSDK";
    static {
        // Loads the native image-refiner library when the class is first initialized, ahead of any
        // ImageRefinerNative call in preClearAndBorderDetect. If the library cannot be loaded,
        // class initialization fails and no OcrScanner can be obtained.
        System.loadLibrary("YTImageRefiner");
    }
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object.
     * quitRecognize sets it back to null, so the next getInstance call creates a new scanner with
     * fresh field defaults.
     */
    private volatile static OcrScanner instance;
    private Context context;
    /**
     * Built in initConfigAndLogin and handed to DeviceInfoCollector by initSdk. Both of its
     * callbacks build the same URL and start the same login request, so login goes ahead whichever
     * one is invoked.
     */
    private WbCloudOcrSdk.PullCdnCallback ssoListener;
    /**
     * Number of consecutive bad frames of one kind (blurred, no border, too small) before
     * frameCallback gets a hint. processFrame sets it to 0 during first-frame init, and after that
     * every bad frame on that path produces a hint.
     */
    private int frameThreshold = 5;
    private int detectTimeout = 1000;
    /**
     * Default of 20000 ms, read and written only through getTimeoutMs and setTimeoutMs.
     */
    private long timeoutMs = 20000;
    //支持串行处理，只有在当前帧处理完成后才能接着算下一帧
    private volatile boolean canDoNextFrame = true;
    //首次处理帧时需要初始化监听和参数
    private volatile boolean needInit = true;
    /**
     * Minimum blur score for both ID-card sides. initConfigAndLogin writes 0.5 here on every
     * prepareRecognize, so a value from setIdBlurThreshold only holds if it is set after that
     * call.
     */
    private float idBlurThreshold;
    /**
     * Minimum blur score for bank cards, reset to 0.55 on each prepareRecognize in the same way as
     * idBlurThreshold.
     */
    private float bankBlurThreshold;
    /**
     * Smallest fraction of the capture rectangle's area the detected border may cover. Only
     * setMinPercent assigns it, so it starts at 0 and, until set, every detected border passes the
     * size test.
     */
    private float minPercent;
    /**
     * Both ratios are reset to 0.4 by each prepareRecognize and are otherwise only exposed through
     * their getters and setters.
     */
    private float minRatioX;
    private float minRatioY;
    /**
     * Time of the latest first-frame init. Frames that arrive within 300 ms of it are skipped
     * before detection.
     */
    private long initTime;
    //当前识别类型
    private WbCloudOcrSdk.OcrType currentSide;
    /**
     * Created by the first prepareRecognize and reset by later ones. The ID-card upload delivers
     * its own new EXIDCardResult and does not fill this object.
     */
    private EXIDCardResult lastResult;
    /**
     * prepareRecognize sets this to the ID front side every time, so setDefaultSide only takes
     * effect when called after it.
     */
    private WbCloudOcrSdk.OcrType defaultSide;
    /**
     * Network-failure retries left, shared by all four upload types. prepareRecognize sets it to
     * 1. Each first-frame init re-reads it from the SDK's version flag, which prepareRecognize
     * also sets to "1", and falls back to 1 when that flag does not parse as a long.
     */
    private volatile long uploadRetry =1;
    /**
     * Set at the very end of prepareRecognize to the app's files directory plus "/ocr/".
     * createImageFile builds every full-frame path from it.
     */
    private String ocrDir;
    /**
     * Preview size taken during first-frame init only. Detection, the rotation in saveYuvAsJpeg
     * and the device-info string all use these stored values, not the width and height passed on
     * later calls.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Full frame written by the latest saveAndUpload. The result handlers read its path after the
     * upload returns, so this must still point at the uploaded frame when the reply arrives.
     */
    private File imageFile;
    /**
     * Crop files for the ID front, the ID back and the bank-card number. saveAndUpload creates the
     * one for the current side, and the result handlers fill it from base64 image data sent back
     * by the server.
     */
    private File frontCropFile;
    private File backCropFile;
    private File bankCardFile;
    /**
     * Each detection outcome increments its own counter and zeroes the other three, so a count
     * grows only while the same outcome repeats on consecutive processed frames.
     */
    private int unclearCount;
    private int noBorderCount;
    private int narrowCount;
    /**
     * Consecutive frames whose border passed the size test. The second such frame triggers
     * saveAndUpload.
     */
    private int stableCount;
    /**
     * Captured during first-frame init and cleared by quitRecognize. The callback arguments of
     * later frame calls are ignored until needInit is true again.
     */
    private FrameCallback frameCallback;
    private ErrorCallback errorCallback;
    private RecognizeCallback recognizeCallback;
    /**
     * prepareRecognize resets it, and initOcrEngine then sets its debug mode and server URL before
     * any login or upload request goes through its client.
     */
    private NetManager networkManager = new NetManager();
    /**
     * Receives prepareRecognize's parameter errors, all with code "-20000", and the login outcome.
     */
    private ResultCallback callback;
    /**
     * Stays null until prepareRecognize has passed every check. preClearAndBorderDetect returns
     * early while it is null.
     */
    private CameraSettings cameraSettings;
    private volatile int detectCount;
    /**
     * Orientation taken during first-frame init. It chooses the native frame-detection mode and
     * decides whether saveYuvAsJpeg rotates the frame.
     */
    private boolean portrait;
    //初始化后第一次启动检测。
    private volatile boolean preDetectStarted = false;
    private long lastDetectTime = 0;
    private int frameCount;
    /**
     * Start of the current upload. The reply callbacks subtract it from responseTime to log how
     * long the request took.
     */
    private long requestStartTime;
    private long responseTime;


    public float getMinRatioY() {
        return minRatioY;
    }

    public float getMinRatioX() {
        return minRatioX;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public EXIDCardResult getLastResult() {
        return lastResult;
    }

    public WbCloudOcrSdk.OcrType getDefaultSide() {
        return defaultSide;
    }

    /**
     * Looper thread that runs preClearAndBorderDetect. First-frame init creates it when it is
     * null, and stopDecodeThread tears it down and nulls both fields.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    /**
     * Double-checked locking: the unsynchronized test skips the lock once an instance exists, and
     * the second test inside the lock stops two racing threads from each creating one.
     */
    public static OcrScanner getInstance() {
        if (instance == null) {
            synchronized (OcrScanner.class) {
                if (instance == null) {
                    instance = new OcrScanner();
                }
            }
        }
        return instance;
    }

    /**
     * 必备的字段有 appId,orderNo,userId,version,nonce,sign
     */
    public void prepareRecognize(Context context, String orderNo, String appId, String version, String nonce, String userId, String sign,
                                 ResultCallback callback) {
        // The previous result object is reused and cleared once it exists, so each session starts
        // without earlier recognition data.
        if(lastResult == null){
            lastResult = new EXIDCardResult();
        }else{
            lastResult.reset();
        }
        // Every session starts on the ID front side; callers that want another default call
        // setDefaultSide afterwards.
        defaultSide = WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide;
        // Stored before any validation so that notifyError can report a null context or a missing
        // parameter through it.
        this.callback = callback;
        EventTracker.getInstance().setExtra("field_y_1","custom");
        if(context ==null){
            notifyError("传入context为空！");
            return;
        }
        // Session state is cleared before validation: the network manager is reset, one retry is
        // allowed, the version flag "1" is read back into uploadRetry on the first frame, and the
        // 5000 ms pull timeout is used by every upload.
        networkManager.reset();
        uploadRetry = 1;
        WbCloudOcrSdk.getInstance().setOcrVersionFlag("1");
        WbCloudOcrSdk.getInstance().setPullTimeout("5000");
        // The application context is kept instead of the one passed in. Preferences, the files
        // directory and the device calls made later all go through this field.
        this.context = context.getApplicationContext();
        // resetFlags sets needInit so the next frame reruns first-frame init, reopens
        // canDoNextFrame, and lets StartPreDetect be tracked again.
        resetFlags();
        AnalyticsHub.getInstance().init(this.context);
        // Runs before validation, so logging and the server URL are configured even when a
        // parameter is then rejected.
        initOcrEngine();
        // Parameters are checked in a fixed order: appId, orderNo, userId, version, nonce, sign.
        // The first empty one reports "-20000" and returns, leaving the later parameters, the
        // login, cameraSettings and ocrDir unset for this call.
        if (!TextUtils.isEmpty(appId)) {
            Param.setAppId(appId);
        }else{
            WLogger.e(TAG,"appId is null!");
            notifyError("传入appId为空");
            return;
        }
        if (!TextUtils.isEmpty(orderNo)) {
            // orderNo may hold at most 32 characters. A 32-character value passes; 33 characters
            // are rejected and reported as an ExternalParamIllegal event along with the value.
            if(orderNo.length() >32){
                WLogger.e(TAG,"传入orderNo长度超过32位!");
                OrderReporter.report(this.context, AppConfig.getInstance().getAppKey(),
                        AppConfig.getInstance().isDebug(), null);
                EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "orderNo>32,=" + orderNo, null);
                notifyError("传入orderNo长度超过32位");
                return;
            }
            Param.setOrderNo(orderNo);
            // An ocrId saved by saveOcrId under this same orderNo is reused. Otherwise the ocrId
            // left over from an earlier order is cleared, so it is not sent with the new one.
            SharedPreferences sp = this.context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE);
            String ocrId = sp.getString(orderNo, null);
            if (!TextUtils.isEmpty(ocrId)) {
                Param.setOcrId(ocrId);
            } else {
                Param.setOcrId(null);
            }
        }else{
            WLogger.e(TAG,"orderNo is null!");
            OrderReporter.report(this.context, AppConfig.getInstance().getAppKey(),
                    AppConfig.getInstance().isDebug(), null);
            EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "orderNo=" + orderNo, null);
            notifyError("传入orderNo为空");
            return;
        }
        if (!TextUtils.isEmpty(userId)) {
            Param.setUserId(userId);
        }else{
            WLogger.e(TAG,"userId is null!");
            OrderReporter.report(this.context, AppConfig.getInstance().getAppKey(),
                    AppConfig.getInstance().isDebug(), Param.getOrderNo());
            EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "userId=" + userId, null);
            notifyError("传入userId为空");
            return;
        }
        // Reached only after appId, orderNo and userId passed, so this report always carries the
        // order number; the earlier failure reports pass null or the value at hand.
        OrderReporter.report(this.context, AppConfig.getInstance().getAppKey(),
                AppConfig.getInstance().isDebug(), Param.getOrderNo());
        if (!TextUtils.isEmpty(version)) {
            Param.setVersion(version);
        }else{
            WLogger.e(TAG,"version is null!");
            EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "version=" + version, null);
            notifyError("传入version为空");
            return;
        }
        if (!TextUtils.isEmpty(nonce)) {
            Param.setNonce(nonce);
        }else{
            WLogger.e(TAG,"nonce is null!");
            EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "nonce=" + nonce, null);
            notifyError("传入nonce为空");
            return;
        }
        if (!TextUtils.isEmpty(sign)) {
            Param.setSign(sign);
        }else{
            WLogger.e(TAG,"sign is null!");
            EventTracker.getInstance().track(this.context, "ExternalParamIllegal", "sign=" + sign, null);
            notifyError("传入sign为空");
            return;
        }
        // Order matters: initConfigAndLogin builds ssoListener before initSdk hands it to
        // DeviceInfoCollector, and it also resets the blur and ratio thresholds.
        initConfigAndLogin(this.context);
        initSdk(this.context);
        // cameraSettings and ocrDir are only set once every parameter has passed.
        // preClearAndBorderDetect drops frames while cameraSettings is null.
        cameraSettings = CameraSettings.getInstance(this.context);
        ocrDir = this.context.getFilesDir().getAbsolutePath() + "/ocr/";
    }

    private void initConfigAndLogin(final Context context){
        WLogger.d(TAG,"initConfigAndLogin");
        // These values replace anything set through the matching setters before prepareRecognize,
        // since this runs on every successful validation.
        idBlurThreshold = 0.5f;
        //bankBlurThreshold 银行卡清晰度不能低于55%
        bankBlurThreshold = 0.55f;
        minRatioX = 0.4f;
        minRatioY = 0.4f;

         ssoListener = new WbCloudOcrSdk.PullCdnCallback() {
             @Override
             public void onSuccess() {
                 // The login URL carries the validated parameters as query values. Tag_orderNo
                 // joins appId and orderNo with no separator, so appId "A1" and orderNo "O9" give
                 // "A1O9".
                 String url = "idap/ssoLoginEn" + "?app_id=" + Param.getAppId() +
                         "&version=" + Param.getVersion() + "&nonce=" + Param.getNonce() +
                         "&user_id=" + Param.getUserId() + "&sign=" + Param.getSign() +
                         "&Tag_orderNo=" + Param.getAppId() +
                         Param.getOrderNo();
                 // The login request may wait up to 5 * 1000 = 5000 ms.
                 fetchLoginState(context, url, 5 * 1000);
             }

             @Override
             public void onFail() {
                 // The failure callback builds the identical URL and sends the same login request
                 // as onSuccess.
                 String url = "idap/ssoLoginEn" + "?app_id=" + Param.getAppId() +
                         "&version=" + Param.getVersion() + "&nonce=" + Param.getNonce() +
                         "&user_id=" + Param.getUserId() + "&sign=" + Param.getSign() +
                         "&Tag_orderNo=" + Param.getAppId() +
                         Param.getOrderNo();
                 fetchLoginState(context, url, 5 * 1000);
             }
         };

    }

    /**
     * Runs during first-frame init and copies the session values from Param into ParamStore, so
     * ParamStore matches the parameters of the latest prepareRecognize before any upload.
     */
    private void applyRequestParams(Context context){
        ParamStore.setAppId(Param.getAppId());
        ParamStore.setVersion(Param.getVersion());
        ParamStore.setCardType(Param.getCardType());
        ParamStore.setCsrfToken(Param.getCsrfToken());
        ParamStore.setDeviceInfo(Param.getDeviceInfo());
        ParamStore.setName(Param.getName());
        ParamStore.setNonce(Param.getNonce());
        ParamStore.setUserId(Param.getUserId());
        ParamStore.setOrderNo(Param.getOrderNo());
        SharedPreferences sp = context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE);
        // The ocrId is looked up in the same "wbocrconfig" preferences that saveOcrId writes to,
        // under the key from ParamStore.getOrderNoKey. An empty or missing entry clears
        // ParamStore's ocrId.
        String ocrId = sp.getString(ParamStore.getOrderNoKey(), null);
        if (!TextUtils.isEmpty(ocrId)) {
            ParamStore.setOcrId(ocrId);
        } else {
            ParamStore.setOcrId(null);
        }
        ParamStore.setSign(Param.getSign());
    }

    /**
     * Sends the login through LoginRequester. The LoginCallback sends the request with the device
     * id and its encrypted AES key, and hands the raw reply back. The LoginResponseHandler decodes
     * the reply and reports to the session callback.
     */
    private void fetchLoginState(Context context, String url, final long timeout) {
        WLogger.d(TAG,"getLoginState");
        // Copied at call time, so the reply reaches the callback of the session that started this
        // login even if prepareRecognize replaces the field before the reply arrives.
        final ResultCallback resultCallback = callback;
        new LoginRequester(networkManager, AppConfig.getInstance()).request(context, url, timeout,
                new LoginRequester.LoginCallback() {
                    @Override
                    public void call(final String url, final long timeout, final boolean debug, final LoginRequester.LoginResultCallback loginResultCallback) {
                       // getDeviceId is called a second time only when the first call returns
                       // empty. The resulting id is used both to derive the AES key and to decode
                       // the reply.
                       final String tempDeviceId = DeviceIdProvider.getDeviceId();
                        final String deviceId;
                        deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdProvider.getDeviceId() : tempDeviceId;
                        String enAESKey= null;
                        // If encrypting the key throws, including when the device id is null,
                        // enAESKey stays null and the request is still sent with that value.
                        try {
                           enAESKey= CryptoUtil.encryptAesKey(deviceId.getBytes("utf8"));
                           WLogger.d(TAG,"get enAESKey:" +enAESKey);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            WLogger.e(TAG,"enAESKey failed:"+e.getLocalizedMessage());
                        }
                        LoginRequestEn.requestExec(networkManager.getClient(), url, timeout, debug, deviceId, enAESKey, new WeReq.Callback<LoginRequestEn.LoginRequestEnResponse>() {

                            @Override
                            public void onStart(WeReq req) {

                            }

                            @Override
                            public void onSuccess(WeReq req, LoginRequestEn.LoginRequestEnResponse response) {
                                loginResultCallback.onSuccess(response,deviceId);
                            }

                            @Override
                            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
                                loginResultCallback.onFailed(errType, code, msg);
                            }

                            @Override
                            public void onFinish() {

                            }

                        });
                    }
                }, new LoginRequester.LoginResponseHandler() {
                    @Override
                    public void handleResponse(LoginRequestEn.LoginRequestEnResponse response, final String deviceId, String tag) {
                        // Outcome codes: a null response gives "-30000". An empty enMsg gives
                        // "300101" with the response code in the message. A decode exception or
                        // null decoded result gives "300101". Decoded code "0" is success, an
                        // empty decoded code gives "-10000", and any other code is passed on with
                        // its msg.
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.enMsg)) {
                                LoginRequestEn.Result result=null;
                                String enMsg = response.enMsg;
                                WLogger.d(TAG,"enMsg"+enMsg);
                                try {
                                    // Decoded with the same device id that the request's AES key
                                    // was derived from.
                                    result = ResponseDecoder.getInstance().decode(enMsg, LoginRequestEn.Result.class, deviceId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WLogger.d(TAG, "result---------exception" + e.toString());
                                    if (resultCallback != null) {
                                        resultCallback.onFail("300101", " 不合法请求(300102)");
                                    }

                                    EventTracker.getInstance().track(context, "SSOLoginDecryptFailed", "code="+response.code+",msg="+response.msg+",exception=" + e.toString(), EventTracker.toProperties(tag));
                                    return;
                                }
                                if (result != null) {
                                    // On code "0", the CSRF token and business sequence number are
                                    // stored in Param only when present, so absent fields keep
                                    // their earlier values. Then onSuccess is called.
                                    if ("0".equals(result.code)) {
                                        EventTracker.getInstance().track(context, "SSOLoginSucceed", null, EventTracker.toProperties(tag));
                                        String csrfToken = result.csrfToken;
                                        if (csrfToken != null) {
                                            Param.setCsrfToken(csrfToken);
                                        }
                                        String bizSeqNo = result.bizSeqNo;
                                        if (bizSeqNo != null) {
                                            Param.setBizeSeqNo(bizSeqNo);
                                        }
                                        if (resultCallback != null) {
                                            resultCallback.onSuccess();
                                        }
                                    } else {
                                        EventTracker.getInstance().track(context, "SSOLoginFailed", "code="+result.code+",msg="+result.msg, EventTracker.toProperties(tag));
                                        if (TextUtils.isEmpty(result.code)) {
                                            if (resultCallback != null) {
                                                resultCallback.onFail("-10000", "login enMsg code null");
                                            }
                                        } else {
                                            if (resultCallback != null) {
                                                resultCallback.onFail(result.code, result.msg);
                                            }
                                        }
                                    }
                                } else {
                                    WLogger.w(TAG,"csrfToken is null!");
                                    if (resultCallback != null) {
                                        resultCallback.onFail("300101", "不合法请求(300102)");
                                    }
                                    EventTracker.getInstance().track(context, "SSOLoginDecryptFailed", "code=" + response.code+",msg=" + response.msg +",decry result is null", EventTracker.toProperties(tag));
                                }
                            } else {
                                if (resultCallback!= null) {
                                    resultCallback.onFail("300101", "不合法请求("+response.code+")");
                                }
                                EventTracker.getInstance().track(context, "SSOLoginDecryptFailed", "code=" + response.code+",msg=" + response.msg+",enMsg null", EventTracker.toProperties(tag));

                            }
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onFail("-30000", "login response null");
                            }
                            EventTracker.getInstance().track(context, "SSOLoginFailed", "response null", EventTracker.toProperties(tag));
                        }
                    }

                    @Override
                    public void handleError(String code, String desc, String tag) {
                        if (resultCallback != null) {
                            resultCallback.onFail(code, desc);
                        }
                    }
                });
    }

    /**
     * @param cameraData 视频流数据
     * @param portrait   竖屏/横屏
     * @param previewWidth 预览size的宽
     * @param previewHeight 预览size的高
     * @param themeColor  主题色
     * @param currentSide 识别类型
     * @param captureRect   取景框在屏幕上的尺寸
     * @param previewRect   预览流在屏幕上的尺寸
     * @param frameCallback  正在分析回调
     * @param errorCallback  分析时出错回调
     * @param recognizeCallback  识别结果回调
     */
    public void processPreviewFrame(byte[] cameraData, boolean portrait, final int previewWidth, final int previewHeight, int themeColor,
                                    WbCloudOcrSdk.OcrType currentSide, Rect captureRect, Rect previewRect, final FrameCallback frameCallback, ErrorCallback errorCallback,
                                    RecognizeCallback recognizeCallback) {
        // Null frame data or a null capture rect throws right away, before any state changes or
        // first-frame init.
        if (null == cameraData) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (null == captureRect) {
            throw new IllegalArgumentException("input rect is null!");
        }
        // First-frame init runs once per session behind needInit. prepareRecognize, resetFlags,
        // resetReadyFlags, quitRecognize and every delivered result set it back to true.
        if (needInit) {
            applyRequestParams(context);
            try {
               // Copies the shared retry budget from the SDK's version flag, which
               // prepareRecognize sets to "1". A null or non-numeric flag makes parseLong throw,
               // and the catch falls back to 1.
               uploadRetry= Long.parseLong(WbCloudOcrSdk.getInstance().getOcrVersionFlag());
            }catch (Exception e){
                e.printStackTrace();
                uploadRetry = 1;
            }
            WLogger.d(TAG,"First time need  init listeners：type="+currentSide);
            WLogger.d(TAG,"First time need  init listeners：uploadRetry="+uploadRetry);
            needInit = false;
            initTime = System.currentTimeMillis();
            // The callbacks, preview size, orientation, theme and side are captured only here.
            // Later frames keep these values even if the caller passes different ones.
            this.frameCallback = frameCallback;
            this.errorCallback= errorCallback;
            this.recognizeCallback = recognizeCallback;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            WbCloudOcrSdk.getInstance().setThemeColor(themeColor);
            this.portrait = portrait;
            this.currentSide =currentSide;
            String dv = String.valueOf(Build.VERSION.SDK_INT);
            String dm = Build.MODEL;
            String st = CryptoUtil.getDeviceStatus(context);
            // Point.toString gives the form "Point(1280, 720)", so for a 1280x720 preview the
            // device info starts "previewsize=Point(1280, 720)". processFrame writes "ps=1280x720"
            // instead.
            String ps = "previewsize=" + new Point(previewWidth, previewHeight).toString();
            Param.setDeviceInfo(ps + ";dt=Android;dv=" + dv + ";dm=" + dm + ";st=" + st + ";wv=v3.7.2");

            // The decode thread survives between sessions. Only stopDecodeThread, after a final
            // failure or on quitRecognize, tears it down, and it is rebuilt here when that left it
            // null.
            if(decodeThread==null) {
                WLogger.d(TAG,"new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper());
            }
            // The hint counters start from zero so that streaks from an earlier session do not
            // trigger early hints.
            unclearCount = 0;
            noBorderCount = 0;
            narrowCount = 0;
            stableCount = 0;

        }
        // Frames within 300 ms of init are skipped; with init at t=0, a frame at t=250 is only
        // logged and one at t=301 goes to startDetect.
        if (System.currentTimeMillis() - initTime > 300) {
            startDetect(cameraData, captureRect, previewRect);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * @param cameraData 视频流数据
     * @param portrait   竖屏/横屏
     * @param previewWidth 预览size的宽
     * @param previewHeight 预览size的高
     * @param themeColor  主题色
     * @param currentSide 识别类型
     * @param captureRect   取景框在屏幕上的尺寸
     * @param previewRect   预览流在屏幕上的尺寸
     * @param frameCallback  正在分析回调
     * @param errorCallback  分析时出错回调
     * @param recognizeCallback  识别结果回调
     */
    public void processFrame(byte[] cameraData, boolean portrait, final int previewWidth, final int previewHeight, int themeColor,
                             WbCloudOcrSdk.OcrType currentSide, Rect captureRect, Rect previewRect, final FrameCallback frameCallback, ErrorCallback errorCallback,
                             RecognizeCallback recognizeCallback) {
        if (null == cameraData) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (null == captureRect) {
            throw new IllegalArgumentException("input rect is null!");
        }
        // Same first-frame init as processPreviewFrame, except that the device info uses the
        // "ps=WxH" form and more counters are zeroed, frameThreshold among them.
        if (needInit) {
            applyRequestParams(context);
            try {
                uploadRetry= Long.parseLong(WbCloudOcrSdk.getInstance().getOcrVersionFlag());
            }catch (Exception e){
                e.printStackTrace();
                uploadRetry = 1;
            }
            WLogger.d(TAG,"First time need  init listeners：type="+currentSide);
            WLogger.d(TAG,"First time need  init listeners：uploadRetry="+uploadRetry);
            needInit = false;
            initTime = System.currentTimeMillis();
            this.frameCallback = frameCallback;
            this.errorCallback= errorCallback;
            this.recognizeCallback = recognizeCallback;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            WbCloudOcrSdk.getInstance().setThemeColor(themeColor);
            Log.d(TAG,"previewWidth="+previewWidth);
            Log.d(TAG,"previewHeight="+previewHeight);
            this.portrait = portrait;
            this.currentSide =currentSide;
            String dv = String.valueOf(Build.VERSION.SDK_INT);
            String dm = Build.MODEL;
            String st = CryptoUtil.getDeviceStatus(context);
            Point point = new Point(previewWidth, previewHeight);
            String ps = "ps=" + point.x + "x" + point.y;
            Param.setDeviceInfo( ps + ";dt=Android;dv=" + dv + ";dm=" + dm + ";st=" + st + ";wv=v3.7.2");

            if(decodeThread==null) {
                WLogger.d(TAG,"new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper());
            }
            unclearCount = 0;
            noBorderCount = 0;
            narrowCount = 0;
            stableCount = 0;
            frameCount = 0;
            detectCount = 0;
            lastDetectTime = 0;
            // With frameThreshold at 0, the >= tests in preClearAndBorderDetect pass from the
            // first bad frame, so every blurred, borderless or too-small frame sends a hint unless
            // setFrameThreshold is called after this init.
            frameThreshold = 0;
            narrowCount = 0;
            noBorderCount = 0;
        }
        if (System.currentTimeMillis() - initTime > 300) {
            startDetect(cameraData, captureRect, previewRect);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * Serializes detection. A frame is posted to the decode thread only while canDoNextFrame is
     * true, and the flag is cleared first, so no second frame enters until a later result path
     * reopens it.
     */
    private void startDetect(final byte[] data, final Rect captureRect, final Rect previewRect) {
        WLogger.d(TAG, "startDetect:" + canDoNextFrame);
        try {

            // Frames arriving while one is being processed are dropped, not queued. The posted
            // runnable holds the caller's byte array itself, so any later change to that array
            // shows up in detection.
            if (canDoNextFrame) {
                canDoNextFrame = false;
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        preClearAndBorderDetect(data, captureRect, previewRect);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets logging from the debug mode, then points networkManager at the first ServerInfo that
     * ServerRouter returns for the app key, environment and region. The route list must hold at
     * least one entry.
     */
    private void initOcrEngine(){
        initLogger();
        networkManager.setDebugMode(AppConfig.getInstance().isDebug());
        AppConfig appConfig = AppConfig.getInstance();
        List<ServerInfo> list = ServerRouter.route(appConfig.getAppKey(), appConfig.getEnv(), appConfig.getRegion());
        ServerInfo remoteOcrServer = list.get(0);
        networkManager.setServerUrl(remoteOcrServer.url);
    }

    /**
     * In debug mode each call starts a new local log file named with the current millisecond
     * timestamp; otherwise logging is turned off.
     */
    private void initLogger() {
        boolean isDebug = AppConfig.getInstance().isDebug();
        WLogger.setEnable(isDebug, "wbOcr");
        if (isDebug) {
            WLogger.localLogFileName("WeOcrLog_" + System.currentTimeMillis());
        }
    }


    /**
     * Returns without doing anything on a null context. Otherwise it creates DeviceInfoCollector
     * with the device model, SDK level and ssoListener, through which the login request is
     * started.
     */
    private void initSdk(Context context) {
        if (context == null) {
            return;
        }
        String sdkInt = String.valueOf(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        CryptoUtil.getDeviceStatus(context);
        new DeviceInfoCollector(context, model, sdkInt,ssoListener);
    }

    /**
     * Every parameter error shares code "-20000". Nothing is reported while no callback is set.
     */
    private void notifyError(String message) {
        if (callback != null) {
            callback.onFail("-20000", message);
        }
    }

    /**
     * Forces first-frame init on the next frame and reopens frame intake, but leaves
     * preDetectStarted unchanged.
     */
    public void resetReadyFlags(){
        needInit=true;
        canDoNextFrame=true;
    }

    /**
     * Does what resetReadyFlags does and also clears preDetectStarted, so StartPreDetect is
     * tracked again on the next detection.
     */
    public void resetFlags() {
        canDoNextFrame=true;
        WLogger.d(TAG,"resetFlags canDoNextFrame"+canDoNextFrame);
        preDetectStarted = false;
        needInit = true;
    }

    /**
     * Drops the singleton so the next getInstance builds a new scanner, and stops the decode
     * thread. Uploads still in flight on this object find no callbacks to call.
     */
    public void quitRecognize(){
        WLogger.d(TAG,"quitRecoginize");
        needInit = true;
        canDoNextFrame = true;
        WLogger.d(TAG,"quitRecoginize canDoNextFrame"+canDoNextFrame);
        if (null != frameCallback) {
            frameCallback = null;
        }
        if(null!=errorCallback){
            errorCallback= null;
        }
        if (null != recognizeCallback) {
            recognizeCallback = null;
        }
        if (instance != null) {
            instance = null;
        }
        // Stopping the decode thread drops queued detections; a detection already running still
        // completes.
        stopDecodeThread();
    }

    /**
     * Reopens frame intake after a frame that does not lead to an upload, so startDetect accepts
     * the next preview frame.
     */
    private void resetNextFrame() {
        WLogger.d(TAG,"reset,do next frame");
        canDoNextFrame = true;
        WLogger.d(TAG,"sendResetMsg  canDoNextFrame"+canDoNextFrame);
    }

    /**
     * Synchronized so two callers cannot both pass the null check. Pending runnables are removed
     * before quitSafely, so only a detection already running finishes. Both fields become null,
     * and the next first-frame init builds a new thread.
     */
    private synchronized void stopDecodeThread() {
        if(decodeHandler==null){
            return;
        }
        decodeHandler.removeCallbacksAndMessages(null);
        decodeThread.quitSafely();
        decodeThread = null;
        decodeHandler = null;
        WLogger.i(TAG,"stop camera thread finish");
    }

    /**
     * Writes the whole NV21 preview frame as a JPEG at quality 90. It returns false if the
     * YuvImage cannot be built, or if the file cannot be opened, flushed or closed.
     */
    private boolean saveYuvAsJpeg(byte[] data, File file) {
        int bitmapWidth = previewWidth;
        int bitmapHeight = previewHeight;
        // In portrait the frame is rotated and width and height swap, so a 1280x720 preview
        // becomes a 720x1280 image. The compress rectangle then covers the whole rotated frame.
        if (portrait) {
            data = CryptoUtil.rotateYuv(data, bitmapWidth, bitmapHeight);
            int temp = bitmapWidth;
            bitmapWidth = bitmapHeight;
            bitmapHeight = temp;
        }
        YuvImage yuvImage;
        Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        try {
            yuvImage = new YuvImage(
                    data,
                    ImageFormat.NV21,
                    bitmapWidth,
                    bitmapHeight,
                    null);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream outputStream  = null;
        try {
            outputStream  = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        yuvImage.compressToJpeg(rect, 90, outputStream );
        try {
            outputStream .flush();
            outputStream .close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Creates the ocr directory and an empty "<name>.jpg" when missing. A failed createNewFile is
     * only printed, and the File is returned either way for saveYuvAsJpeg to open.
     */
    private File createImageFile(String fileName) {
        File appDir = new File(ocrDir);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File imageFile = new File(ocrDir + fileName + ".jpg");
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }


    /**
     * Runs on the decode thread while canDoNextFrame is still false. It picks a file prefix from
     * the side, prepares crop files, writes the frame and starts the matching upload, whose
     * callbacks reopen intake. A failed save reopens intake at once.
     */
    private void saveAndUpload(byte[] data){
        WLogger.d(TAG,"saveFileAndNetRequest");
        // The same folder as ocrDir, built again here from the stored context.
        String folderPath = context.getFilesDir().getAbsolutePath() + "/ocr/";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String prefix = null;
        // Crop files are prepared only for the two ID sides and the bank card, the three cases
        // whose result handlers decode a base64 crop. Driver and vehicle licenses get only the
        // full frame.
        if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide)) {
            //保存人像面crop
            prefix = "ID_card_front";
            frontCropFile = new File(folderPath + "front_crop.jpg");
            if(!frontCropFile.exists()){
                try {
                    frontCropFile.createNewFile();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide)) {
            //保存国徽面的crop
            prefix = "ID_card_back";
            backCropFile = new File(folderPath + "back_crop.jpg");
            if(!backCropFile.exists()){
                try {
                    backCropFile.createNewFile();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide)) {
            //保存银行卡号的crop
            prefix = "bank_card";
            bankCardFile = new File(folderPath + "bankcard_no.jpg");
            if(!bankCardFile.exists()){
                try {
                    bankCardFile.createNewFile();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeDriverLicenseSide)) {
            prefix = "driver_license";
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide)) {
            prefix = "vehicle_license_back";
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide)) {
            prefix = "vehicle_license_front";
        }
        // The full frame goes to a file named after the prefix, e.g. "ID_card_front.jpg". Opening
        // it with FileOutputStream truncates it, so each new save for the same side replaces the
        // previous image.
        imageFile = createImageFile(prefix);
        boolean result = saveYuvAsJpeg(data, imageFile);

        if (result) {
            if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide) || currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide)) {
                // The ID upload type is "1" for the back side and "0" for the front.
                uploadIdCard(imageFile, currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide)?"1":"0");
            } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide)) {
                uploadBankCard(imageFile);
            } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeDriverLicenseSide)) {
                uploadDriverLicense(imageFile);
            } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide) || currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide)) {
                // Vehicle licenses are sent as side "2" for the back and "1" for the front.
                String licenseSide = currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide) ? "2" : "1";
                uploadVehicleLicense(imageFile, licenseSide);
            }
        } else {
            resetNextFrame();
        }


    }

    // 先检测清晰度，清晰则检测边框，连续两帧边框稳定后保存并上传
    private void preClearAndBorderDetect(byte[] data, Rect captureRect, final Rect previewRect) {
        Log.d(TAG, "preClearAndBorderDetect 捕获矩形在屏幕上尺寸captureRect:"+captureRect.toString()+",预览流在屏幕上尺寸previewRect:"+previewRect.toString());
        // Four corners as x,y pairs filled by nativeDetectFrame, read in order as p1 to p4.
        int[] corners = new int[8];
        // This early return does not call resetNextFrame, so canDoNextFrame stays false until a
        // reset call such as resetFlags reopens it.
        if (cameraSettings == null) {
            WLogger.e(TAG, "globalDataUtils is null!");
            return;
        }
        // StartPreDetect is tracked once per session, on the first frame that gets this far;
        // resetFlags clears the flag.
        if (!preDetectStarted) {
            long now = System.currentTimeMillis();
            preDetectStarted = true;

            EventTracker.getInstance().track(null, "StartPreDetect", "time=" + now, null);
        }

        Point screenSize = cameraSettings.getScreenSize();
        float ratioX = (float) screenSize.x / previewHeight;
        float ratioY = (float) screenSize.y/ previewWidth;
        WLogger.d(TAG, "previewSize:" + previewWidth + "x" + previewHeight + ",screenSize:" + screenSize.toString() + ",ratioX=" + ratioX +",ratioY="+ratioY);
        // cameraSettings converts the on-screen capture rectangle into preview-frame coordinates,
        // using the on-screen preview rectangle and the stored preview size. The native calls and
        // the area ratio below use this converted rectangle.
        Rect rectInPreview = cameraSettings.getPreviewCaptureRect(captureRect,previewRect,previewWidth,previewHeight);
        WLogger.d(TAG, "previewCaptureRect:" + rectInPreview.toString());
        // The native refiner is initialized on every frame and given the frame plus the converted
        // rectangle's left, top, right and bottom before the blur score is read.
        ImageRefinerNative.nativeInit();
        ImageRefinerNative.nativeYUV2RGB(data, previewWidth, previewHeight,
                rectInPreview.left, rectInPreview.top,
                rectInPreview.right, rectInPreview.bottom);
        // ID card sides use idBlurThreshold (0.5 after prepareRecognize) and bank cards
        // bankBlurThreshold (0.55); every other type is judged against 0.45.
        double blurThreshold = 0.45f;
        double blur = ImageRefinerNative.nativeBlurDetect();
        if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBankSide)) {
            blurThreshold = bankBlurThreshold;
        } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide) || currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide)) {
            blurThreshold = idBlurThreshold;
        }

        WLogger.d(TAG, "blur=" + blur + ",blurThreshold=" + blurThreshold);
        // Example: a bank card scoring 0.5 fails its 0.55 minimum and counts as blurred, while the
        // same score passes for a driver license, which is checked against 0.45.
        if (blur >= blurThreshold) {

            // The last argument to nativeDetectFrame is 3 in portrait and 2 in landscape; the
            // other two arguments are the same in both cases.
            if (portrait) {
                WLogger.d(TAG, "isPortrait ImageRefinerNative.nativeDetectFrame");
                ImageRefinerNative.nativeDetectFrame(corners, 1.5, 2.0, 3);
            } else {
                WLogger.d(TAG, "landscape ImageRefinerNative.nativeDetectFrame");
                ImageRefinerNative.nativeDetectFrame(corners, 1.5, 2.0, 2);
            }
            // A zero x coordinate for the first corner is taken as no border found.
            if (corners[0] != 0) {
                Point p1 = new Point(corners[0], corners[1]);
                Point p2 = new Point(corners[2], corners[3]);
                Point p3 = new Point(corners[4], corners[5]);
                Point p4 = new Point(corners[6], corners[7]);

                // The four side lengths feed the cyclic-quadrilateral area formula, exact for a
                // rectangle. Sides 300, 200, 300, 200 give p = 500 and area sqrt(200*300*200*300)
                // = 60000. In a 400x250 capture rectangle that is 60000 / 100000 = 0.6.
                double a = CryptoUtil.distance(p1, p2); // a
                double b = CryptoUtil.distance(p2, p3); // b
                double c = CryptoUtil.distance(p3, p4); // c
                double d = CryptoUtil.distance(p4, p1); // d
                // 计算矩形周长一半
                double p = (a + b + c + d) / 2.0;
                // 计算面积
                double area = Math.sqrt((p - a) * (p - b) * (p - c) * (p - d));
                //计算比率
                double percent = area / (rectInPreview.width() * rectInPreview.height());
                WLogger.d(TAG, "   realPercent is " + percent);
                // Too small: only narrowCount grows. Once it reaches frameThreshold, e.g. on the
                // fifth such frame in a row with the default 5, each further one calls
                // onFrame(true, false, true).
                if (percent < minPercent) {
                    WLogger.e(TAG, "当前边框宽占比太小:" + percent);
                    unclearCount = 0;
                    noBorderCount = 0;
                    stableCount = 0;
                    narrowCount++;
                    if (narrowCount >= frameThreshold) {
                        if (frameCallback != null) {
                            frameCallback.onFrame(true, false, true);
                        }
                    }
                    resetNextFrame();
                } else {
                    unclearCount = 0;
                    noBorderCount = 0;
                    narrowCount = 0;
                    stableCount++;
                    // The second qualifying frame in a row starts the upload without
                    // resetNextFrame, so intake stays closed until the upload's callbacks reopen
                    // it. A first qualifying frame only reports onFrame(true, true, false) and
                    // reopens intake.
                    if (stableCount >= 2) {
                        WLogger.d(TAG, "stable two frame can send to server");
                        saveAndUpload(data);
                    } else {
                        if (frameCallback != null) {
                            frameCallback.onFrame(true, true, false);
                        }
                        resetNextFrame();
                    }
                }
            } else {
                // No border: the hint is onFrame(true, false, false) once noBorderCount reaches
                // frameThreshold, e.g. on the fifth borderless frame in a row with the default 5.
                WLogger.e(TAG, "找不到边框");
                unclearCount = 0;
                noBorderCount++;
                narrowCount = 0;
                stableCount = 0;
                if (noBorderCount >= frameThreshold) {
                    if (frameCallback != null) {
                        frameCallback.onFrame(true, false, false);
                    }
                }

                resetNextFrame();
            }
        } else {
            // Too blurred: border detection is skipped for this frame. After frameThreshold
            // blurred frames in a row, the hint is onFrame(false, true, false).
            WLogger.d(TAG, "不够清晰：" + blur);
            unclearCount++;
            noBorderCount = 0;
            narrowCount = 0;
            stableCount = 0;
            if (unclearCount >= frameThreshold) {
                if (frameCallback != null) {
                    frameCallback.onFrame(false, true, false);
                }
            }
            resetNextFrame();
        }
    }

    /**
     * Uploads the saved ID frame and maps the reply. Decode problems and server errors go through
     * serverFailCallback, and success builds an EXIDCardResult for the current side and hands it
     * to recognizeCallback.
     */
    private void uploadIdCard(File file, String type) {
        requestStartTime = System.currentTimeMillis();
        String tempDeviceId = DeviceIdProvider.getDeviceId();
        // Same device-id and AES-key steps as the login request. The id stays final because the
        // reply callback needs it to decode enMsg.
        final String deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdProvider.getDeviceId() : tempDeviceId;
        String enAESKey = null;
        try{
            enAESKey = CryptoUtil.encryptAesKey(deviceId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // Starts at 5000 ms and takes the SDK's pull timeout when that parses as an int.
        // prepareRecognize sets it to "5000", and a parse failure keeps the default.
        int pullTimeOut = 5000;
        try{
            pullTimeOut= Integer.parseInt(WbCloudOcrSdk.getInstance().getPullTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WLogger.d(TAG, "GetIDCardResultEn 连接超时时间为=" + pullTimeOut);
        // The boolean argument is true only for the front side, whose type is "0".
        GetIDCardResultEn.requestExec(networkManager.getClient(),
                "ocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() +
                        Param.getOrderNo(), pullTimeOut, deviceId, enAESKey, "0".equals(type), file.getAbsolutePath(), new BaseCallback<GetIDCardResultEn.GetIDCardResultEnResponse>() {
                    @Override
                    public void onSuccess(WeReq req, final GetIDCardResultEn.GetIDCardResultEnResponse response) {
                        responseTime = System.currentTimeMillis();
                        long requestTimeSpent = responseTime -requestStartTime;
                        WLogger.d(TAG,"网络返回数据时刻耗时："+requestTimeSpent);
                        // Failure mapping: a null response gives "-30000". An empty enMsg gives
                        // "300101" with the response code in the message. A decode exception or a
                        // null decoded result gives "300101". All of these are reported as
                        // retryable "1".
                        if (response != null) {
                                    if (!TextUtils.isEmpty(response.enMsg)) {
                                        WLogger.d(TAG, "GetIDCardResultEn Result begin");
                                        Result result = null;
                                        String enMsg = response.enMsg;
                                        try {
                                            result= ResponseDecoder.getInstance().decode(enMsg, Result.class, deviceId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ErrorInfo errorInfo = new ErrorInfo();
                                            errorInfo.setCode("300101");
                                            errorInfo.setMessage("不合法请求(300102)");
                                            Properties properties = new Properties();
                                            properties.put("type", currentSide.toString());
                                            EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), properties);
                                            serverFailCallback("1",errorInfo);
                                            return;
                                        }
                                        if (result != null) {
                                            WLogger.d(TAG, "GetIDCardResultEn resultnew=" + result.toString());
                                            // Only code "0" counts as success. The success and
                                            // exit events record orderNo and ocrId only when they
                                            // are non-empty, plus the side.
                                            if ("0".equals(result.code)) {
                                                Properties properties = new Properties();
                                                putIfNotEmpty(properties, "orderNo", result.orderNo);
                                                putIfNotEmpty(properties, "ocrId", result.ocrId);
                                                properties.put("type", currentSide.toString());
                                                EventTracker.getInstance().track(null, "RecognizeSucceed", null, properties);
                                                // The ocrId is saved only when the reply's orderNo
                                                // matches the current order, so a reply for another
                                                // order never overwrites the stored one.
                                                if (TextUtils.equals(result.orderNo, Param.getOrderNo())) {
                                                    saveOcrId(result.ocrId);
                                                }
                                                final EXIDCardResult resultModel = new EXIDCardResult();
                                                if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide)) {
                                                    resultModel.type = 1;
                                                    // When images are to be saved, the full-frame path
                                                    // is returned and the base64 crop is rewritten to
                                                    // the side's crop file. A missing or undecodable
                                                    // crop leaves the crop path null.
                                                    if( AppConfig.getInstance().isSaveImages()){
                                                        resultModel.frontFullImageSrc = imageFile.getAbsolutePath();
                                                        if (saveBase64Image(result.frontCrop, frontCropFile, "frontCrop")) {
                                                            resultModel.frontCropSrc = frontCropFile.getAbsolutePath();
                                                        } else {
                                                            resultModel.frontCropSrc = null;
                                                        }
                                                    }else{
                                                        resultModel.frontFullImageSrc = null;
                                                        resultModel.frontCropSrc = null;
                                                    }
                                                    resultModel.name = result.name;
                                                    resultModel.sex = result.sex;
                                                    resultModel.nation = result.nation;
                                                    resultModel.birth = result.birth;
                                                    resultModel.address = result.address;
                                                    resultModel.cardNum = result.idcard;
                                                    resultModel.frontWarning = result.warning;
                                                    resultModel.frontIdcardForm=result.frontIdcardForm;
                                                    resultModel.frontMultiWarning = result.multiWarning;
                                                    resultModel.frontClarity = result.clarity;

                                                } else if (currentSide.equals(WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide)) {
                                                    resultModel.type = 2;
                                                    if(AppConfig.getInstance().isSaveImages()){
                                                        resultModel.backFullImageSrc = imageFile.getAbsolutePath();
                                                        if (saveBase64Image(result.backCrop, backCropFile, "backCrop")) {
                                                            resultModel.backCropSrc = backCropFile.getAbsolutePath();
                                                        } else {
                                                            resultModel.backCropSrc = null;
                                                        }
                                                    }else{
                                                        resultModel.backFullImageSrc = null;
                                                        resultModel.backCropSrc = null;
                                                    }
                                                    resultModel.office = result.authority;
                                                    resultModel.validDate = result.validDate;
                                                    resultModel.backIdcardForm = result.backIdcardForm;
                                                    resultModel.backWarning = result.warning;
                                                    resultModel.backMultiWarning = result.multiWarning;
                                                    resultModel.backClarity = result.clarity;
                                                }
                                                resultModel.sign = result.sign;
                                                resultModel.orderNo = result.orderNo;
                                                resultModel.ocrId = result.ocrId;
                                                // Intake stays closed while the result is delivered.
                                                // It reopens, together with needInit, only when a
                                                // recognizeCallback is present; without one, later
                                                // frames stay blocked.
                                                canDoNextFrame = false;
                                                WLogger.d(TAG,"onSuccess canDoNextFrame"+canDoNextFrame);
                                                Properties exitProperties = new Properties();
                                                putIfNotEmpty(exitProperties, "orderNo", result.orderNo);
                                                putIfNotEmpty(exitProperties, "ocrId", result.ocrId);
                                                exitProperties.put("type", currentSide.toString());
                                                EventTracker.getInstance().track(null, "RecognizePageSucceedExit", null, exitProperties);

                                                if (recognizeCallback != null) {
                                                    recognizeCallback.onResult(true, null, resultModel);
                                                    needInit = true;
                                                    canDoNextFrame = true;
                                                    WLogger.d(TAG,"onSuccess onFinish canDoNextFrame" + canDoNextFrame);
                                                }

                                            } else {
                                                WLogger.d(TAG, "GetIDCardResultEnResult.code is " + result.code);
                                                WLogger.d(TAG, "GetIDCardResultEn result is null");
                                                String errCode = result.code;
                                                final ErrorInfo errorInfo = new ErrorInfo();
                                                if (TextUtils.isEmpty(errCode)) {
                                                    errorInfo.setCode("-30000");
                                                    errorInfo.setMessage("idcard enMsg code null");
                                                } else {
                                                    errorInfo.setCode(result.code);
                                                    errorInfo.setMessage(result.msg);
                                                }
                                                Properties properties = new Properties();
                                                properties.put("type", currentSide.toString());
                                                EventTracker.getInstance().track(null, "RecognizeFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), properties);
                                                // A non-empty retry value from the server decides
                                                // whether the failure is final. When it is empty,
                                                // the failure is treated as retryable "1".
                                                if (!TextUtils.isEmpty(result.retry)) {
                                                    serverFailCallback(result.retry, errorInfo);
                                                } else {
                                                    serverFailCallback("1", errorInfo);
                                                }

                                            }
                                            long totalTime = System.currentTimeMillis() -requestStartTime;
                                            WLogger.d(TAG,"总共耗时:"+totalTime);
                                        }else{
                                            WLogger.d(TAG, "GetIDCardResultEn result is null");
                                            ErrorInfo errorInfo = new ErrorInfo();
                                            errorInfo.setCode("300101");
                                            errorInfo.setMessage("不合法请求(300102)");
                                            Properties properties = new Properties();
                                            properties.put("type", currentSide.toString());
                                            EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), properties);
                                            serverFailCallback("1",errorInfo);
                                        }
                                        }
                                    else {
                                        WLogger.d(TAG, "GetIDCardResultEnResult.enMsg is null");
                                        ErrorInfo errorInfo = new ErrorInfo();
                                        errorInfo.setCode("300101");
                                        errorInfo.setMessage("不合法请求(" + response.code+")");
                                        EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                        serverFailCallback("1",errorInfo);
                                    }
                        } else {
                                        ErrorInfo errorInfo = new ErrorInfo();
                                        errorInfo.setCode("-30000");
                                        errorInfo.setMessage("idcard response null");
                                        Properties properties = new Properties();
                                        properties.put("type", currentSide.toString());
                                        EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), properties);
                                        serverFailCallback("1",errorInfo);
                        }

                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, final int code, final String msg, IOException e) {
                        WLogger.d(TAG,"GetIDCardResultEn onFailed="+msg);
                        EventTracker.getInstance().trackError(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errType, null);
                        responseTime = System.currentTimeMillis();
                        long requestTimeSpent = responseTime -requestStartTime;
                        WLogger.d(TAG,"网络返回数据时刻耗时："+requestTimeSpent);
                        final ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setCode("100101");
                        errorInfo.setMessage("errTye=" + errType + ",code=" + code + "msg=" + msg);
                        WLogger.e(TAG, "getIDCardInfo onFailed:" + "errTye=" + errType + ",code=" + code + "msg=" + msg);
                        // Network failures spend the shared budget. With uploadRetry at 1, the
                        // first failure is reported as retryable and drops it to 0. The next one
                        // is final and ends the session.
                        if(uploadRetry>0){
                            WLogger.d(TAG,"GetIDCardResultEn uploadRetry="+uploadRetry);
                            EventTracker.getInstance().track(context, "ocrservice_upload_network_fail_retry", "uploadRetry="+uploadRetry, null);
                            uploadRetry--;
                            serverFailCallback("1",errorInfo);
                        }else{
                            serverFailCallback("0",errorInfo);
                        }

                    }
                });
    }

    /**
     * Vehicle-license upload with the same timeout, key, decoding and failure mapping as
     * uploadIdCard. A decoded code "0" goes to handleVehicleLicenseResult together with the
     * requested side.
     */
    private void uploadVehicleLicense(File file, String vehicleLicenseSide) {
        requestStartTime = System.currentTimeMillis();
        String tempDeviceId = DeviceIdProvider.getDeviceId();
        final String deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdProvider.getDeviceId() : tempDeviceId;
        String enAESKey = null;
        try{
            enAESKey = CryptoUtil.encryptAesKey(deviceId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // The requested side is stored in Param before the request is built.
        Param.setVehicleLicenseSide(vehicleLicenseSide);
        int pullTimeOut = 5000;
        try{
            pullTimeOut= Integer.parseInt(WbCloudOcrSdk.getInstance().getPullTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WLogger.d(TAG, "getVehicleLicenseInfoEn 连接超时时间为=" + pullTimeOut);
        GetVehicleLicenseResultEn.requestExec(networkManager.getClient(), "vehiclelicenseocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(), pullTimeOut, deviceId, enAESKey, file.getAbsolutePath(), new WeReq.Callback<GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn>() {
            @Override
            public void onStart(WeReq req) {

            }
            @Override
            public void onSuccess(WeReq req, GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn response) {
                responseTime = System.currentTimeMillis();
                long requestTimeSpent = responseTime -requestStartTime;
                WLogger.d(TAG,"网络返回数据时刻耗时："+requestTimeSpent);
                if (response != null) {
                            if (!TextUtils.isEmpty(response.enMsg)) {
                                WLogger.d(TAG, "getVehicleLicenseInfoEn Result begin");
                                VehicleLicenseNetResult result = null;
                                String enMsg = response.enMsg;
                                try {
                                    result = ResponseDecoder.getInstance().decode(enMsg, VehicleLicenseNetResult.class, deviceId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1",errorInfo);
                                    return;
                                }
                                if (result != null) {
                                    WLogger.d(TAG, "getVehicleLicenseInfoEn result=" + result.toString());
                                    if ("0".equals(result.code)) {
                                        Properties properties = new Properties();
                                        if(!TextUtils.isEmpty(result.orderNo)){
                                            properties.put("orderNo", result.orderNo);
                                        }
                                        if(!TextUtils.isEmpty(result.ocrId)){
                                            properties.put("ocrId", result.ocrId);
                                        }
                                        EventTracker.getInstance().track(null, "RecognizeSucceed", null, properties);
                                        handleVehicleLicenseResult(response, result, vehicleLicenseSide);
                                    } else {
                                        WLogger.d(TAG, "getVehicleLicenseInfoEn.code is " + result.code);
                                        WLogger.d(TAG, "getVehicleLicenseInfoEn result is null");
                                        String errCode = result.code;
                                        final ErrorInfo errorInfo = new ErrorInfo();
                                        if (TextUtils.isEmpty(errCode)) {
                                            errorInfo.setCode("-30000");
                                            errorInfo.setMessage("vehicle enMsg code null");
                                        } else {
                                            errorInfo.setCode(errCode);
                                            errorInfo.setMessage(result.msg);
                                        }

                                        EventTracker.getInstance().track(null, "RecognizeFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                        // A server retry value is passed on and the method
                                        // returns; without one the failure is reported as
                                        // retryable.
                                        if (!TextUtils.isEmpty(result.retry)) {
                                            serverFailCallback(result.retry, errorInfo);
                                            return;
                                        }
                                        serverFailCallback("1", errorInfo);
                                    }
                                } else {
                                    WLogger.e(TAG, "getVehicleLicenseInfoEn result is null");
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1",errorInfo);
                                }
                            } else {
                                WLogger.e(TAG, "getVehicleLicenseInfoEn.enMsg is null");
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode("300101");
                                errorInfo.setMessage("不合法请求(" + response.code+")");
                                EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                serverFailCallback("1", errorInfo);
                            }
                        } else {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode("-30000");
                    errorInfo.setMessage("vehicle response null");
                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                    serverFailCallback("1", errorInfo);
                        }

                    }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
                responseTime = System.currentTimeMillis();
                Properties properties = new Properties();
                properties.put("type", "vehicleLicense");
                EventTracker.getInstance().trackError(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errType, properties);
                final ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode("100101");
                errorInfo.setMessage("errTye=" + errType + ",code=" + code + "msg=" + msg);
                WLogger.e(TAG, "getVehicleLicenseInfoEn onFailed:" + "errTye=" + errType + ",code=" + code + "msg=" + msg);
                // Here the error callback runs before the retry event is tracked and the count is
                // decremented. The event still records the value before the decrement.
                if(uploadRetry>0){
                    WLogger.d(TAG,"GetIDCardResultEn uploadRetry="+uploadRetry);
                    serverFailCallback("1",errorInfo);
                    EventTracker.getInstance().track(context, "ocrservice_upload_network_fail_retry", "uploadRetry="+uploadRetry, null);
                    uploadRetry--;
                }else{
                    serverFailCallback("0", errorInfo);
                }

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Bank-card upload. A decoded code "0" goes to handleBankResult; other outcomes use the same
     * codes and retry rules as the ID upload.
     */
    private void uploadBankCard(File file) {
        requestStartTime =System.currentTimeMillis();
        String tempDeviceId = DeviceIdProvider.getDeviceId();
        final String deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdProvider.getDeviceId() : tempDeviceId;
        String enAESKey = null;
        try{
            enAESKey = CryptoUtil.encryptAesKey(deviceId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        int pullTimeOut = 5000;
        try{
            pullTimeOut= Integer.parseInt(WbCloudOcrSdk.getInstance().getPullTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WLogger.d(TAG, "getBankCardInfoEn 连接超时时间为=" + pullTimeOut);
        GetBankCardResultEn.requestExec(networkManager.getClient(), "bankcardocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(), pullTimeOut, deviceId, enAESKey, file.getAbsolutePath(), new WeReq.Callback<GetBankCardResultEn.GetBankCardResultEnResponse>() {
            @Override
            public void onStart(WeReq req) {

            }
            @Override
            public void onSuccess(WeReq req, GetBankCardResultEn.GetBankCardResultEnResponse response) {
                responseTime =System.currentTimeMillis();
                WLogger.d(TAG,"GetBankCardResultEn onSuccess");
                if (response != null) {
                            if (!TextUtils.isEmpty(response.enMsg)) {
                                WLogger.d(TAG, "GetBankCardResultEn Result begin");
                                ResultOfBank result = null;
                                String enMsg = response.enMsg;
                                try {
                                    result = ResponseDecoder.getInstance().decode(enMsg, ResultOfBank.class, deviceId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1",errorInfo);
                                    return;
                                }
                                if (result != null) {
                                    WLogger.d(TAG, "GetBankCardResultEn result=" + result.bankcardNo);
                                    if ("0".equals(result.code)) {
                                        Properties properties = new Properties();
                                        putIfNotEmpty(properties, "orderNo", result.orderNo);
                                        putIfNotEmpty(properties, "ocrId", result.ocrId);
                                        EventTracker.getInstance().track(null, "RecognizeSucceed", null, properties);

                                        WLogger.d(TAG, "卡号 is " + result.bankcardNo);
                                        handleBankResult(result);
                                    } else {
                                        WLogger.d(TAG, "GetBankCardResultEn.code is " + result.code);
                                        WLogger.d(TAG, "GetBankCardResultEn result is null");
                                        String errCode = result.code;
                                        final ErrorInfo errorInfo = new ErrorInfo();
                                        if (TextUtils.isEmpty(errCode)) {
                                            errorInfo.setCode("-30000");
                                            errorInfo.setMessage("baseResponse code is null");
                                        }else {
                                            errorInfo.setCode(errCode);
                                            errorInfo.setMessage(result.msg);
                                        }
                                        EventTracker.getInstance().track(null, "RecognizeFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                        if (!TextUtils.isEmpty(result.retry)) {
                                            serverFailCallback(result.retry, errorInfo);
                                            return;
                                        }
                                        serverFailCallback("1", errorInfo);
                                    }
                                } else {
                                    WLogger.d(TAG, "GetBankCardResultEn result is null");
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1", errorInfo);
                                }
                            } else {
                                WLogger.d(TAG, "GetBankCardResultEn.enMsg is null");
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode("300101");
                                errorInfo.setMessage("不合法请求(" + response.code + ")");
                                EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                serverFailCallback("1",errorInfo);
                            }
                        } else {
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode("-30000");
                            errorInfo.setMessage("bankcard response null");
                            EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                            serverFailCallback("1", errorInfo);
                        }

                    }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
                WLogger.d(TAG,"onFinish onFailed");
                Properties properties = new Properties();
                properties.put("type", "bankcard");
                EventTracker.getInstance().trackError(context, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errType, properties);
                responseTime =System.currentTimeMillis();
                final ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode("100101");
                errorInfo.setMessage("errTye=" + errType + ",code=" + code + "msg=" + msg);
                WLogger.e(TAG, "getIDCardInfo onFailed:" + "errTye=" + errType + ",code=" + code + "msg=" + msg);
                // The budget is shared, so a retry spent on a bank upload is gone for the next
                // upload of any type until uploadRetry is reloaded at first-frame init.
                if(uploadRetry>0){
                    WLogger.d(TAG,"GetIDCardResultEn uploadRetry="+uploadRetry);
                    serverFailCallback("1",errorInfo);
                    EventTracker.getInstance().track(context, "ocrservice_upload_network_fail_retry", "uploadRetry="+uploadRetry, null);
                    uploadRetry--;
                }else{
                    serverFailCallback("0",errorInfo);
                }


            }

            @Override
            public void onFinish() {


            }
        });
    }

    /**
     * Driver-license upload with the same device-id, timeout, decoding and retry handling. A
     * decoded code "0" goes to handleDriverLicenseResult.
     */
    private void uploadDriverLicense(File file) {
        requestStartTime =System.currentTimeMillis();
        String tempDeviceId = DeviceIdProvider.getDeviceId();
        final String deviceId = TextUtils.isEmpty(tempDeviceId) ? DeviceIdProvider.getDeviceId() : tempDeviceId;
        String enAESKey = null;
        try{
            enAESKey = CryptoUtil.encryptAesKey(deviceId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        int pullTimeOut = 5000;
        try{
            pullTimeOut= Integer.parseInt(WbCloudOcrSdk.getInstance().getPullTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WLogger.d(TAG, "getDriverLicenseInfoEn 连接超时时间为=" + pullTimeOut);
        GetDriverLicenseResultEn.requestExec(networkManager.getClient(), "driverlicenseocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(), pullTimeOut, deviceId, enAESKey, file.getAbsolutePath(), new WeReq.Callback<GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn>() {
            @Override
            public void onStart(WeReq req) {

            }
            @Override
            public void onSuccess(WeReq req, GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn response) {
                responseTime =System.currentTimeMillis();
                if (response != null) {
                            responseTime =System.currentTimeMillis();
                            long requestTimeSpent = responseTime -requestStartTime;
                            WLogger.d(TAG,"网络返回数据时刻耗时："+requestTimeSpent);
                            if (!TextUtils.isEmpty(response.enMsg)) {
                                WLogger.d(TAG, "getDriverLicenseInfoEn Result begin");
                                ResultOfDriverLicense result = null;
                                String enMsg = response.enMsg;
                                try {
                                    result = ResponseDecoder.getInstance().decode(enMsg, ResultOfDriverLicense.class, deviceId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1",errorInfo);
                                    return;
                                }
                                if (result != null) {
                                    WLogger.d(TAG, "getDriverLicenseInfoEn result=" + result.address);
                                    if ("0".equals(result.code)) {
                                        Properties properties = new Properties();
                                        putIfNotEmpty(properties,"orderNo",result.orderNo);
                                        putIfNotEmpty(properties,"ocrId",result.ocrId);
                                        EventTracker.getInstance().track(null, "RecognizeSucceed", null, properties);
                                        handleDriverLicenseResult(response, result);
                                    } else {
                                        WLogger.d(TAG, "getDriverLicenseInfoEn.code is " + result.code);
                                        WLogger.d(TAG, "getDriverLicenseInfoEn result is null");
                                        String errCode = result.code;
                                        final ErrorInfo errorInfo = new ErrorInfo();
                                        if (TextUtils.isEmpty(errCode)) {
                                            errorInfo.setCode("-30000");
                                            errorInfo.setMessage("driver enMsg code null");
                                        } else {
                                            errorInfo.setCode(result.code);
                                            errorInfo.setMessage(result.msg);
                                        }
                                        EventTracker.getInstance().track(null, "RecognizeFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                        if(!TextUtils.isEmpty(result.retry)){
                                            serverFailCallback(result.retry,errorInfo);
                                            return;
                                        }
                                        serverFailCallback("1",errorInfo);
                                    }
                                } else {
                                    WLogger.d(TAG, "getDriverLicenseInfoEn result is null");
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode("300101");
                                    errorInfo.setMessage("不合法请求(300102)");
                                    EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                    serverFailCallback("1",errorInfo);
                                }
                            } else {
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode("300101");
                                errorInfo.setMessage("不合法请求(" + response.code + ")");
                                EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                                serverFailCallback("1",errorInfo);
                            }
                        } else {
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode("-30000");
                            errorInfo.setMessage("driver response null");
                            EventTracker.getInstance().track(null, "RecognizeDecryptFailed", "code=" + errorInfo.getCode() + " msg=" + errorInfo.getMessage(), null);
                            serverFailCallback("1",errorInfo);
                        }

                    }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
                responseTime =System.currentTimeMillis();
                Properties properties = new Properties();
                properties.put("type", "driverLicense");
                EventTracker.getInstance().trackError(null, "ocrservice_upload_network_fail", "code=" + code + " msg=" + msg + " errType=" + errType, properties);
                final ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode("100101");
                errorInfo.setMessage("errTye=" + errType + ",code=" + code + "msg=" + msg);
                WLogger.e(TAG, "getDriverLicenseInfoEn onFailed:" + "errTye=" + errType + ",code=" + code + "msg=" + msg);
                if(uploadRetry>0){
                    WLogger.d(TAG,"GetIDCardResultEn uploadRetry="+uploadRetry);
                    serverFailCallback("1",errorInfo);
                    EventTracker.getInstance().track(context, "ocrservice_upload_network_fail_retry", "uploadRetry="+uploadRetry, null);
                    uploadRetry--;
                }else{
                    serverFailCallback("0",errorInfo);
                }

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Retry "1" reopens frame intake and reports to errorCallback, so scanning continues. Any
     * other value, e.g. "0" or "2", ends the session: intake closes, an exit event is tracked, and
     * recognizeCallback gets the failure. Only when that callback exists are the decode thread
     * stopped and init and intake reset.
     */
    private void serverFailCallback(String retry, final ErrorInfo errorInfo) {
        if("1".equals(retry)){
            canDoNextFrame = true;
            WLogger.d(TAG,"serverFailCallback  canDoNextFrame"+canDoNextFrame);
            if (errorCallback != null) {
                errorCallback.onError(errorInfo);
            }
        }else{
            canDoNextFrame = false;
            WLogger.d(TAG,"else serverFailCallback  canDoNextFrame"+canDoNextFrame);
            EventTracker.getInstance().track(context, "RecognizePageFailedExit", "code=" + errorInfo.getCode() + ",msg=" + errorInfo.getMessage(), null);
            if (recognizeCallback != null) {
                recognizeCallback.onResult(false, errorInfo, null);
                stopDecodeThread();
                needInit = true;
                canDoNextFrame = true;
                WLogger.d(TAG, "else serverFailCallback onFinish  canDoNextFrame" + canDoNextFrame);
            }
        }

    }

    /**
     * Adds the full-frame path when images are to be saved, delivers the result, and tracks the
     * exit event after the callback returns.
     */
    private void handleDriverLicenseResult(GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn response, ResultOfDriverLicense result) {
        WLogger.d(TAG, "驾驶证 is " + result.toString());
        if(AppConfig.getInstance().isSaveImages()){
            result.imageSrc = imageFile.getAbsolutePath();
        }else{
            result.imageSrc = null;
        }
        canDoNextFrame = false;
        if (recognizeCallback != null) {
            recognizeCallback.onResult(true, null, result);
            needInit = true;
            canDoNextFrame = true;
        }
        EventTracker.getInstance().track(context, "RecognizePageSucceedExit", null, null);
    }

    /**
     * A non-empty side from the server overrides the requested one: requested "1" with server "2"
     * is delivered as a back-side result. Any side other than "1" or "2" becomes a retryable
     * "-30000" failure.
     */
    private void handleVehicleLicenseResult(GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn response, VehicleLicenseNetResult result, String vehicleLicenseSide) {
        String tempSide = vehicleLicenseSide;
        if (!TextUtils.isEmpty(result.vehicleLicenseSide)) {
            tempSide = result.vehicleLicenseSide;
        }
        if (!"1".equals(tempSide) && !"2".equals(tempSide)) {
            WLogger.e(TAG, "invalid vehicle license result side: " + tempSide);
            final ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode("-30000");
            errorInfo.setMessage("vehicle license result side invalid");
            serverFailCallback("1", errorInfo);
            return;
        }

        result.vehicleLicenseSide = tempSide;
        VehicleLicenseResult resultModel = new VehicleLicenseResult();
        // Copies after the side is settled, because copyVehicleLicenseFields picks the field set
        // from result.vehicleLicenseSide.
        copyVehicleLicenseFields(resultModel, result);
        if(TextUtils.equals(result.orderNo,Param.getOrderNo())) {
            saveOcrId(result.ocrId);
        }

        // Side "1" fills the original image, code and message fields; side "2" fills the
        // transcript ones.
        if ("1".equals(result.vehicleLicenseSide)) {
            if(AppConfig.getInstance().isSaveImages()){
                resultModel.originalImageSrc = imageFile.getAbsolutePath();
            }else{
                resultModel.originalImageSrc = null;
            }
            resultModel.originalCode = result.code;
            resultModel.originalMsg = result.msg;
        } else {
            if(AppConfig.getInstance().isSaveImages()){
                resultModel.transcriptImageSrc = imageFile.getAbsolutePath();
            }else{
                resultModel.transcriptImageSrc = null;
            }
            resultModel.transcriptCode = result.code;
            resultModel.transcriptMsg = result.msg;
        }
        WLogger.d(TAG, "VehicleLicenseResult =" + result.toString());
        if (recognizeCallback != null) {
            recognizeCallback.onResult(true, null, resultModel);
            needInit = true;
            canDoNextFrame = true;
        }
    }

    /**
     * With saving on, adds the full-frame path and rewrites the base64 card-number crop to
     * bankcard_no.jpg; a missing or undecodable crop leaves its path null. The exit event is
     * tracked before the result is delivered.
     */
    private void handleBankResult(ResultOfBank result) {
        if(AppConfig.getInstance().isSaveImages()){
            result.bankcardFullPhotoSrc = imageFile.getAbsolutePath();
            if (saveBase64Image(result.bankcardNoPhoto, bankCardFile, "bankcardNoPhoto")) {
                result.bankcardNoPhotoSrc = bankCardFile.getAbsolutePath();
            } else {
                result.bankcardNoPhotoSrc = null;
            }
        }else{
            result.bankcardFullPhotoSrc = null;
            result.bankcardNoPhotoSrc = null;
        }
        canDoNextFrame = false;
        EventTracker.getInstance().track(context, "RecognizePageSucceedExit", null, null);
        if (recognizeCallback != null) {
            recognizeCallback.onResult(true, null, result);
            needInit = true;
            canDoNextFrame = true;
        }
    }

    /**
     * Stores the ocrId in Param and in the "wbocrconfig" preferences under the current orderNo,
     * where prepareRecognize looks for it for the same order. commit writes synchronously on the
     * calling thread.
     */
    private void saveOcrId(String ocrId) {
        WLogger.d(TAG, "Param.getOcrId() null");
        Param.setOcrId(ocrId);
        SharedPreferences sp = context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Param.getOrderNo(), ocrId);
        editor.commit();
    }

    /**
     * Copies orderNo, ocrId and sign plus one side's fields. Side "1" gets the plate, owner and
     * registration fields, and anything else the capacity, inspection and dimension fields. retry
     * is copied either way.
     */
    private void copyVehicleLicenseFields(VehicleLicenseResult resultModel, VehicleLicenseNetResult result) {
        if ("1".equals(result.vehicleLicenseSide)) {
            resultModel.orderNo = result.orderNo;
            resultModel.ocrId = result.ocrId;
            resultModel.sign = result.sign;
            resultModel.plateNo = result.plateNo;
            resultModel.vehicleType = result.vehicleType;
            resultModel.owner = result.owner;
            resultModel.address = result.address;
            resultModel.useCharacter = result.useCharacter;
            resultModel.model = result.model;
            resultModel.vin = result.vin;
            resultModel.engineNo = result.engineNo;
            resultModel.registeDate = result.registeDate;
            resultModel.issueDate = result.issueDate;
            resultModel.licenseStamp = result.licenseStamp;
        } else {
            resultModel.orderNo = result.orderNo;
            resultModel.ocrId = result.ocrId;
            resultModel.sign = result.sign;
            resultModel.authorizedCarryCapacity = result.authorizedCarryCapacity;
            resultModel.authorizedLoadQuality = result.authorizedLoadQuality;
            resultModel.fileNumber = result.fileNumber;
            resultModel.total = result.total;
            resultModel.inspectionRecord = result.inspectionRecord;
            resultModel.externalDimensions = result.externalDimensions;
            resultModel.totalQuasiTractionMass = result.totalQuasiTractionMass;
            resultModel.curbWeright = result.curbWeright;
            resultModel.licensePlateNum = result.licensePlateNum;
        }
        resultModel.retry = result.retry;
    }

    /**
     * Decodes base64 image data into a Bitmap and re-encodes it as a JPEG at quality 90. It
     * returns false for empty input, a null file, data that does not decode or a failed compress,
     * and closes the stream on every path.
     */
    private boolean saveBase64Image(String base64, File outputFile, String tag) {
        if (TextUtils.isEmpty(base64) || outputFile == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                WLogger.e(TAG, tag + " bitmap decode failed");
                return false;
            }
            outputStream = new FileOutputStream(outputFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (Exception e) {
            WLogger.e(TAG, "save " + tag + " failed: " + e.getMessage());
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    WLogger.e(TAG, "close " + tag + " failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Properties extends Hashtable, which throws on null keys and values, so null or empty entries
     * are skipped instead of being stored.
     */
    private static void putIfNotEmpty(Properties properties, String key, String value) {
        if (properties == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        properties.put(key, value);
    }

    /**
     * Takes effect only after prepareRecognize, which resets the default side to the ID front.
     */
    public void setDefaultSide(WbCloudOcrSdk.OcrType defaultSide) {
        this.defaultSide = defaultSide;
    }

    /**
     * prepareRecognize resets this object, or creates one when it is null.
     */
    public void setLastResult(EXIDCardResult lastResult) {
        this.lastResult = lastResult;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * processFrame overwrites this with 0 during first-frame init, so on that path set it after
     * the first frame.
     */
    public void setFrameThreshold(int frameThreshold) {
        this.frameThreshold = frameThreshold;
    }

    public void setDetectTimeout(int detectTimeout) {
        this.detectTimeout = detectTimeout;
    }

    /**
     * initConfigAndLogin overwrites this with 0.5 on every prepareRecognize.
     */
    public void setIdBlurThreshold(float idBlurThreshold) {
        this.idBlurThreshold = idBlurThreshold;
    }

    /**
     * initConfigAndLogin overwrites this with 0.55 on every prepareRecognize.
     */
    public void setBankBlurThreshold(float bankBlurThreshold) {
        this.bankBlurThreshold = bankBlurThreshold;
    }

    /**
     * Fraction of the capture rectangle the border's area must cover; with 0.6, a border covering
     * 0.55 counts as too small.
     */
    public void setMinPercent(float minPercent) {
        this.minPercent = minPercent;
    }

    /**
     * Reset to 0.4 by each prepareRecognize.
     */
    public void setMinRatioX(float minRatioX) {
        this.minRatioX = minRatioX;
    }

    /**
     * Reset to 0.4 by each prepareRecognize.
     */
    public void setMinRatioY(float minRatioY) {
        this.minRatioY = minRatioY;
    }

}
