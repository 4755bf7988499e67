/*
 * Holds the configuration and session state of one OCR capture flow in a process-wide singleton
 * and opens the matching capture screen. init validates the mode and context, resets the network
 * manager, sets logging and the server URL, restores defaults (building a fresh CDN callback),
 * then parses the caller's Bundle into Param and instance fields and hands that callback to
 * DeviceInfoCollector. Either method of the callback builds a login URL and calls requestLogin,
 * whose handler stores needAuth, csrfToken and bizSeqNo and reports through LoginListener.
 * startOcr then copies Param into ParamStore, resets per-run flags and the result object, and
 * starts the Activity for ocrMode, or the guide screen when needAuth is "1". State is shared
 * through public mutable fields and the static Param and ParamStore stores, so init must come
 * before startOcr.
 */
package ocr.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkocr.net.LoginRequestEn;
import com.tencent.cloud.huiyansdkocr.net.Param;
import com.tencent.cloud.huiyansdkocr.net.resultmodel.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.ui.CaptureActivity;
import com.tencent.cloud.huiyansdkocr.ui.IDCardEditActivity;
import com.tencent.cloud.huiyansdkocr.ui.OcrGuideActivity;
import com.tencent.cloud.huiyansdkocr.ui.VehicleLicenseActivity;

import params.ParamStore;
import util.AppConfig;
import util.CryptoUtil;
import util.DeviceIdProvider;
import util.DeviceInfoCollector;
import util.EventTracker;
import util.NetManager;
import util.OrderReporter;
import util.ResponseDecoder;
import util.ServerInfo;
import util.ServerRouter;
import analytics.AnalyticsHub;
import login.LoginRequester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * OCR SDK 对外入口 — 协调初始化、登录、OCR 采集与结果回调
 */
public class WbCloudOcrSdk {

    /**
     * Keys of the Bundle passed to init; parseInput reads each by these exact strings, and a value
     * under any other key is ignored.
     */
    public static final String KEY_TITLE_BAR_CONTENT = "title_bar_content";
    public static final String KEY_TITLE_BAR_COLOR = "title_bar_color";
    public static final String KEY_WATER_MASK_TEXT = "water_mask_text";
    public static final String KEY_SCAN_TIME = "scan_time";
    public static final String KEY_OCR_FLAG = "ocr_flag";
    public static final String KEY_CUSTOMER_CAM_REASON = "customerCamReason";
    /**
     * Must map to a Serializable InputData; when it is absent, parseInput reports -20000 through
     * the login listener and stops before any login starts.
     */
    public static final String KEY_INPUT_DATA = "inputData";

    /**
     * 回调监听器，用于返回Result信息
     */
    public interface ResultCallback {
        /**
         * startOcr stores the caller's implementation in resultCallback; it is handed out through
         * getResultCallback and dropped by release.
         */
        void onResult(String code, String msg, Parcelable result) ;
    }

    /**
     * 登录监听器
     */
    public interface LoginListener {
        /**
         * Called from the login handler only when the decrypted result code is "0", and only after
         * needAuth, the corp name, the protocol version and the tokens are stored.
         */
        void onLoginSuccess();

        /**
         * Receives input validation errors as -20000 from reportInputError, 300101 or -10000 from
         * the login handler, the server's own code for other failed results, and whatever code
         * LoginRequester passes to handleError.
         */
        void onError(String code, String msg);
    }

    /**
     * OCR 模式
     */
    public enum OcrType {
        /**
         * startOcr groups these: the first four ID card modes set cardCaptured and prepare
         * ocrResult, the three vehicle modes set vehicleCaptured, and every value has its own
         * launch branch.
         */
        WBOCRSDKTypeNormal, // 身份证识别
        WBOCRSDKTypeContinus, // 使用连续拍摄的方式同时获取身份证双面
        WBOCRSDKTypeFrontSide, // 身份证正面，单次拍摄
        WBOCRSDKTypeBackSide, // 身份证反面，单次拍摄
        WBOCRSDKTypeBankSide, //银行卡识别
        WBOCRSDKTypeDriverLicenseSide, //驾驶证识别
        WBOCRSDKTypeVehicleLicenseNormal, // 行驶证识别封装版本
        WBOCRSDKTypeVehicleLicenseFrontSide, // 行驶证正面识别
        WBOCRSDKTypeVehicleLicenseBackSide, // 行驶证反面识别
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads; the field is public and can also be replaced directly.
     */
    public static volatile WbCloudOcrSdk instance;

    /**
     * 获取单例
     */
    public static WbCloudOcrSdk getInstance() {
        // The unlocked check is the fast path; the second check inside the lock makes sure that
        // two threads racing on the first call create only one instance.
        if (instance == null) {
            synchronized (WbCloudOcrSdk.class) {
                if (instance == null) {
                    instance = new WbCloudOcrSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Created with the singleton and reused across sessions; init calls reset on it, initSdk sets
     * its debug mode and server URL, and requestLogin passes it to LoginRequester.
     */
    public NetManager netManager = new NetManager();

    /**
     * Set by init to the application context rather than the caller's, since the singleton lives
     * longer than any single screen.
     */
    public Context appContext;

    /**
     * Set by init; requestLogin copies it into a local when it is called, so a later release or
     * init does not change which listener an in-flight login reports to.
     */
    public LoginListener resultListener;
    /**
     * Null until the first startOcr; replaced on each startOcr and cleared by release.
     */
    public ResultCallback resultCallback;

    // 背景色
    public int titleBarColor;
    // 标题文案
    public String titleBarTitle;
    // 水印
    public String waterMaskText;

    /**
     * Rebuilt by resetDefaults on every init and passed to DeviceInfoCollector by initDeviceInfo;
     * both of its methods start the same login request.
     */
    public PullCdnCallback pullCdnCallback;

    // 授权弹框设置，以下为默认值，不需要设置可以不调用
    public String authTitle = "请勾选授权协议";
    public String exitConfirmText = "确认退出？";
    public String waitHint = "亲，再等1秒即可完成";
    public String confirmText = "确定";
    public String cancelText = "取消";
    /**
     * Eight default messages; setAuthErrorMsg replaces the array reference as a whole instead of
     * editing elements.
     */
    public String[] errorMessages =
            {"身份验证未通过，请确保身份证边框完整", "身份验证未通过，请确保身份证为原件", "身份验证未通过，请确保身份证日期有效", "身份验证未通过，请确保身份证为原件",
                    "身份验证未通过，暂不支持临时身份证", "身份验证未通过，请确保身份证清晰无遮挡", "身份验证未通过，请确保身份证为原件", "身份验证未通过，请确保身份证清晰无反光"};
    public String privacyNoticeTitle = "您知悉并同意应用提供者";
    public String[] privacyItems = {"收集、使用您本人的证件信息", "本操作数据仅用于身份核实，安全可靠"};
    /**
     * Three entries with the last one empty by default; setProtocolBtnText replaces the whole
     * array.
     */
    public String[] protocolLines = {"上述为个人敏感信息，您知悉并同意《个人信息授权协议》，如拒绝，将无法使用本功能。", "查看协议", ""};
    // 拍摄证件照片的用途说明
    public String cameraReasonText = "用于拍摄个人证件照片";

    // 网络请求参数
    public InputData inputData;
    // pull超时时间，单位：ms
    public volatile String pullTimeout = "5000";
    // ocr校验开关
    public volatile String ocrVersionFlag = "1";
    // 主题色
    public int themeColor;
    /**
     * Defaults to the continuous two-sided mode; init overwrites it and rejects null, so the null
     * check in startOcr only fires when this public field is set to null directly.
     */
    public OcrType ocrMode = OcrType.WBOCRSDKTypeContinus;
    /**
     * Allocated by startOcr on the first ID card run and reset on later ones; its type becomes 0
     * for Normal, 1 for front or continuous and 2 for back, the last two only when the guide
     * screen is not shown.
     */
    public EXIDCardResult ocrResult;
    /**
     * nonce, userId and sign are taken from InputData by parseInput and inserted into the login
     * URL query string by the CDN callback.
     */
    public String nonce;
    public String userId;
    public String sign;
    // 登录校验是否通过
    public boolean loginOk = false;
    // ocr识别结果是否返回
    public boolean ocrCompleted = false;
    // 裁图方式
    public int cropMode = 0;
    // 裁切位置
    public volatile Rect cropRect;
    /**
     * resetDefaults puts back 0.3 for width and height and 0.4 for left and top on each init; the
     * setters store any float as given.
     */
    public float frameWidthRatio;
    public float frameHeightRatio;
    public float frameLeftRatio;
    public float frameTopRatio;
    // 扫描时间
    public long scanTime = 0;
    /**
     * Taken from the ocr_flag Bundle entry by parseInput.
     */
    public String ocrFlag;
    /**
     * 20 * 1000l is 20000 milliseconds; the l suffix makes the product a long.
     */
    public long timeoutMillis = 20 * 1000l;
    // 清晰度阈值
    public int qualityThreshold = 50;
    /**
     * These capture tuning values are only stored and returned by this class; none of its own
     * methods reads them.
     */
    public int retryCount = 5;
    public int captureInterval = 1000;
    public int minSize = 1000;
    public int previewWidth;
    public int previewHeight;
    /**
     * startOcr only ever sets these to true, and only resetDefaults, reached from init, clears
     * them.
     */
    public boolean cardCaptured = false;
    public boolean vehicleCaptured = false;
    // 是否需要弹出授权页面，需根据登录接口返回判断，"1"需要用户长授权，"0"不需要
    public String needAuth = "0";
    // 授权协议版本号，用于标识当前页面授权协议的版本号
    public String authProtocolVersion;
    // SSO企业名称，用于覆盖默认UI中的企业名称
    public String protocolCorpName = "";
    // 增加自定义拍照提示
    public String customerCamReason;
    /**
     * 6 * 1000 is 6000 milliseconds.
     */
    public long captureTimeoutMs = 6 * 1000;

    /**
     * Set by initDeviceInfo, the SDK level as text such as "30" and the device model, then passed
     * to DeviceInfoCollector.
     */
    public String sdkVersionName;
    public String deviceModel;

    /**
     * 初始化方法：配置模式、绑定上下文与登录回调，完成中间状态重置及应用参数写入。
     *
     * @param context     应用或 Activity 上下文，会转换为 appContext 保存
     * @param type        OCR 模式，见 {@link OcrType}
     * @param input       外部输入数据，必须包含 openApiAppId / openApiUserId / orderNo 等字段
     * @param listener    登录结果监听器，登录成功或失败时回调
     */
    public void init(Context context, OcrType type, Bundle input, LoginListener listener) {
        // 设置OCR类型
        if (type == null) {
            // The mode is checked before anything else, so a null type throws before any field has
            // changed, even when the context is also null.
            WLogger.d("WbCloudOcrSDK", "init wbocrtypemode is null");
            throw new IllegalArgumentException("type不能为空");
        }
        ocrMode = type;
        WLogger.d("WbCloudOcrSDK", "init " + ocrMode);
        // Passes the mode name to EventTracker as extra field_y_1 before the context is checked.
        EventTracker.getInstance().setExtra("field_y_1", ocrMode.name());

        // 设置上下文
        if (context == null) {
            // By now ocrMode is already replaced, so a null context leaves the new mode in place
            // while the rest of init does not run.
            throw new IllegalArgumentException("context不能为空");
        }
        appContext = context.getApplicationContext();

        // 网络模块
        netManager.reset();

        // 设置登录结果回调
        resultListener = listener;

        // Must run before parseInput: it fixes the server URL and debug mode that the login,
        // started later through the device-info callback, will use.
        initSdk();

        AnalyticsHub.getInstance().init(appContext);

        // 重置中间参数
        resetDefaults(appContext);

        // 校验参数
        WLogger.d("WbCloudOcrSDK", "checkParams");
        // Runs after resetDefaults so that initDeviceInfo, reached only when every required field
        // passes, hands over the freshly built pullCdnCallback and not a missing one or one bound
        // to an older context.
        parseInput(appContext, input);
    }

    /**
     * 启动 OCR 采集流程：根据 {@link #init(Context, OcrType, Bundle, LoginListener)} 中设置的模式
     * 拉起对应的采集 Activity（身份证拍照、行驶证采集、驾驶证采集等），并保存 {@link ResultCallback} 用于异步回调。
     *
     * @param context      拉起 Activity 的上下文，Intent 会附加 {@link Intent#FLAG_ACTIVITY_NEW_TASK}
     * @param callback     OCR 结果回调，采集完成或失败时调用 {@link ResultCallback#onResult(String, String, Parcelable)}
     * @throws IllegalArgumentException 当 context 或 ocrMode 为 null 时抛出
     */
    public void startOcr(Context context, ResultCallback callback) {
        // 检查参数
        if (context == null) {
            WLogger.d("WbCloudOcrSDK", "startActivityForOcr is null");
            // The failure is tracked without a context because none is available here.
            EventTracker.getInstance().track(null, "startocrservicefalied",
                    "context null",
                    null);
            throw new IllegalArgumentException("context 不能为空");
        }

        if (ocrMode == null) {
            WLogger.d("WbCloudOcrSDK", "startActivityForOcr null==modeType");
            EventTracker.getInstance().track(null, "startocrservicefalied", "modeType null", null);
            throw new IllegalArgumentException("请先初始化sdk");
        }
        // 将Param中的参数传递到ParamStore，统一存放构造requestData的参数
        applyParams(context);

        WLogger.d("WbCloudOcrSDK", "startActivityForOcr() ");

        // Tracked with the application context so the event does not depend on the calling screen.
        EventTracker.getInstance().track(context.getApplicationContext(), "StartOCRService", null, null);

        // Cleared before launch so isCompleted reflects only this run; screens mark the end
        // through setCompleted.
        ocrCompleted = false;

        // Prepares per-mode state before the launch branch; bank card and driver licence modes
        // need nothing here.
        if (ocrMode.equals(OcrType.WBOCRSDKTypeNormal) ||
                ocrMode.equals(OcrType.WBOCRSDKTypeFrontSide) ||
                ocrMode.equals(OcrType.WBOCRSDKTypeBackSide) ||
                ocrMode.equals(OcrType.WBOCRSDKTypeContinus)) {
            cardCaptured = true;
            // The first ID card run allocates the result; later runs call reset on the existing
            // object instead.
            if (ocrResult == null) {
                ocrResult = new EXIDCardResult();
            } else {
                ocrResult.reset();
            }
        } else if (ocrMode.equals(OcrType.WBOCRSDKTypeVehicleLicenseNormal) ||
                ocrMode.equals(OcrType.WBOCRSDKTypeVehicleLicenseFrontSide) ||
                ocrMode.equals(OcrType.WBOCRSDKTypeVehicleLicenseBackSide)) {
            vehicleCaptured = true;
        } else if (OcrType.WBOCRSDKTypeBankSide.equals(ocrMode)) {
        } else if (OcrType.WBOCRSDKTypeDriverLicenseSide.equals(ocrMode)) {
        }

        // 返回回调
        resultCallback = callback;

        // Every OcrType value has a branch below, so intent is set by the time setFlags runs,
        // unless a branch returned early.
        Intent intent = null;
        // Normal opens the edit screen directly and never checks needAuth, unlike the
        // single-capture modes.
        if (OcrType.WBOCRSDKTypeNormal.equals(ocrMode)) {
            intent = new Intent(context.getApplicationContext(), IDCardEditActivity.class);
            ocrResult.type = 0;
        } else if (OcrType.WBOCRSDKTypeFrontSide.equals(ocrMode) ||
                OcrType.WBOCRSDKTypeContinus.equals(ocrMode)) {
            // When needAuth is "1" the guide screen opens instead and the method returns: the
            // capture intent, ocrResult.type and flags are skipped, but resultCallback and
            // cardCaptured are already set.
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }

            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            // ShouldFront tells the capture screen which side to expect: true for front and
            // continuous, false for back.
            intent.putExtra("ShouldFront", true);

            ocrResult.type = 1;
        } else if (OcrType.WBOCRSDKTypeBackSide.equals(ocrMode)) {
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }

            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);

            ocrResult.type = 2;
        } else if (OcrType.WBOCRSDKTypeBankSide.equals(ocrMode)) {
            // Bank card capture uses the same capture screen without a ShouldFront extra.
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }

            //  进入到银行卡识别页。
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
        } else if (OcrType.WBOCRSDKTypeDriverLicenseSide.equals(ocrMode)) {
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
        } else if (OcrType.WBOCRSDKTypeVehicleLicenseNormal.equals(ocrMode)) {
            // The wrapped vehicle mode, like Normal, skips the guide check and opens its own
            // screen.
            intent = new Intent(context.getApplicationContext(), VehicleLicenseActivity.class);
        } else if (OcrType.WBOCRSDKTypeVehicleLicenseFrontSide.equals(ocrMode)) {
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }

            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", true);
        } else if (OcrType.WBOCRSDKTypeVehicleLicenseBackSide.equals(ocrMode)) {
            if (launchGuideIfNeeded(context)) {
                // 显示授权弹窗
                return;
            }

            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);
        }

        // NEW_TASK is required because the start comes from the application context, which has no
        // task of its own; CLEAR_TOP finishes any activities above an existing instance of the
        // target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * 需要用户授权时拉起授权引导页。
     *
     * @param context 拉起引导页的上下文
     * @return 已拉起引导页时返回 true
     */
    public final boolean launchGuideIfNeeded(Context context) {
        // In this class needAuth starts as "0" and changes only when a successful login returns a
        // non-null value, so before that login finishes the guide is not shown.
        if ("1".equals(needAuth)) {
            Intent intent = new Intent();
            // NEW_TASK lets the given context be a non-Activity one, such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, OcrGuideActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 将 OCR 解析结果写入 SDK 单例。
     *
     * @param result {@link EXIDCardResult} 识别结果
     */
    public void setOcrResult(EXIDCardResult result) {
        // Replaces the object startOcr allocated; the next startOcr in an ID card mode then resets
        // this one instead of allocating.
        this.ocrResult = result;
    }

    /**
     * 标记本次 OCR 流程是否已结束。
     *
     * @param isCompleted 是否已完成（成功或失败）
     */
    public void setCompleted(boolean isCompleted) {
        this.ocrCompleted = isCompleted;
    }

    /**
     * @Description 提供给外部释放内存
     */
    public void release() {
        WLogger.d("WbCloudOcrSDK", "release");
        // Only the two listener references are cleared; ocrResult, Param values, flags and texts
        // remain until the next init or startOcr.
        if (resultListener != null) {
            resultListener = null;
        }
        if (resultCallback != null) {
            resultCallback = null;
        }
    }

    /**
     * @Description 获取ocr结果回调
     */
    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * @Description 获取ocr是否完成
     */
    public boolean isCompleted() {
        return ocrCompleted;
    }

    /**
     * @Description 是否为身份证识别模式
     */
    public boolean isCardCaptured() {
        return cardCaptured;
    }

    /**
     * @Description 是否为行驶证识别模式
     */
    public boolean isVehicleCaptured() {
        return vehicleCaptured;
    }

    /**
     * @Description 设置轮询超时时间，默认5000ms
     */
    public void setPullTimeout(String pullTimeout) {
        // Stored as text, for example "5000" for five seconds; resetDefaults puts back "5000" on
        // every init, so a value set before init is lost.
        this.pullTimeout = pullTimeout;
    }
    /**
     * @Description 设置清晰度阈值
     */
    public void setQualityThreshold(int qualityThreshold) {
        // resetDefaults restores 50 on every init, so set this after init.
        this.qualityThreshold = qualityThreshold;
    }

    /**
     * @Description 获取清晰度阈值
     */
    public int getQualityThreshold() {
        return qualityThreshold;
    }

    /**
     * @Description 设置ocr服务校验开关
     */
    public void setOcrVersionFlag(String ocrVersionFlag) {
        // resetDefaults restores "1" on every init, so a value set before init is lost.
        this.ocrVersionFlag = ocrVersionFlag;
    }

    /**
     * @Description 获取ocr服务校验开关
     */
    public String getOcrVersionFlag() {
        return this.ocrVersionFlag;
    }

    /**
     * @Description 获取轮询超时时间，默认5000ms
     */
    public String getPullTimeout() {
        return this.pullTimeout;
    }


    /**
     * 将 Param 中的参数及 wbocrconfig（SharedPreferences）中保存的配置写入 ParamStore。
     *
     * @param context 用于读取 wbocrconfig（SharedPreferences）
     */
    public final void applyParams(Context context) {
        // Called by startOcr before any screen opens, so ParamStore holds the Param values present
        // at launch, including the csrfToken written by a finished login.
        ParamStore.setAppId(Param.getAppId());
        ParamStore.setVersion(Param.getVersion());
        ParamStore.setCardType(Param.getCardType());
        ParamStore.setCsrfToken(Param.getCsrfToken());
        ParamStore.setDeviceInfo(Param.getDeviceInfo());
        ParamStore.setName(Param.getName());
        ParamStore.setNonce(Param.getNonce());
        ParamStore.setUserId(Param.getUserId());
        ParamStore.setOrderNo(Param.getOrderNo());

        String configKey = ParamStore.getOrderNoKey();
        SharedPreferences prefs = context.getSharedPreferences("wbocrconfig", Context.MODE_PRIVATE);

        // A missing or empty stored value becomes null in ParamStore, so an id stored for a
        // different order is not carried into this run.
        String configValue = prefs.getString(configKey, null);
        if (!TextUtils.isEmpty(configValue))
            ParamStore.setOcrId(configValue);
        else
            ParamStore.setOcrId(null);

        ParamStore.setSign(Param.getSign());
    }

    /**
     * 生成当前 OCR 流程的会话 ID，并上报到 {@link AnalyticsHub} 与 {@link OrderReporter}。
     * sessionId = appId + orderNo。
     *
     * @param context 上报使用的上下文
     */
    public final void initReport(Context context) {
        String appId = Param.getAppId();
        String orderNo = Param.getOrderNo();

        // Plain concatenation without a separator: appId "A1" and orderNo "42" give "A142", and a
        // null part becomes the text "null".
        String sessionId = appId + orderNo;
        WLogger.i("WbCloudOcrSDK", "initReport" + sessionId);
        AnalyticsHub.getInstance().setSessionId(sessionId);
        // The order report uses the app key and debug flag from AppConfig and the order number
        // currently in Param.
        OrderReporter.report(context, AppConfig.getInstance().getAppKey(),
                AppConfig.getInstance().isDebug(), Param.getOrderNo());
    }

    /**
     * 获取 SDK 网络模块使用的 WeOkHttp 实例。
     *
     * @return {@link WeOkHttp} 实例
     */
    public WeOkHttp getWeOkHttp() {
        return netManager.getClient();
    }

    /**
     * 将字符串形式的图片文件路径编码为 Base64 字符串，读取失败时返回 {@code null}。
     *
     * @param file 图片文件绝对路径
     * @return JPEG 图片对应的 Base64 字符串；读取或编码异常、路径无效时返回 null
     */
    public String encodeImageBase64(String file) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        try {
            // decodeFile yields null for an unreadable or non-image file; the exception from
            // compress is caught below, so the method returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100 whatever the source format, so a PNG file comes
            // back as JPEG bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            // Base64.DEFAULT breaks the output into lines of 76 characters.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 初始化 SDK 核心状态：配置日志输出、设置调试模式以及服务器地址。
     */
    public final void initSdk() {
        // 配置日志输出：根据 AppConfig 的日志开关启用 WLogger，并设置文件名
        configureLogger();

        // 设置网络层是否为调试模式
        netManager.setDebugMode(AppConfig.getInstance().isDebug());

        // 根据 AppConfig 解析服务器地址，取第一个作为请求地址
        AppConfig config = AppConfig.getInstance();

        // Takes the first route; an empty list makes get(0) throw IndexOutOfBoundsException, which
        // leaves init before resetDefaults and parseInput run.
        List<ServerInfo> servers = ServerRouter.route(
                config.getAppKey(), config.getEnv(), config.getRegion());
        ServerInfo main = servers.get(0);
        netManager.setServerUrl(main.url);
    }

    /**
     * 根据 {@link AppConfig} 的日志开关配置 WLogger 输出：启用/禁用日志，日志开启时以时间戳命名本地日志文件。
     * 在 {@link #initSdk()} 的开头调用。
     */
    public final void configureLogger() {
        // The same AppConfig debug flag drives logging here and the network manager's debug mode
        // in initSdk.
        WLogger.setEnable(AppConfig.getInstance().isDebug(), "wbOcr");
        if (AppConfig.getInstance().isDebug()) {
            // The millisecond timestamp gives each init its own log file name.
            WLogger.localLogFileName("WeOcrLog_" + System.currentTimeMillis());
        }
    }

    /**
     * 从外部 Bundle 中解析 {@link InputData} 及相关标识（如 ocrFlag、cam reason），写入类字段供后续请求使用。
     *
     * @param appContext 用于上报及设备信息采集的上下文
     * @param input      外部 Bundle，需包含 {@link InputData} 及可选的 scan_time、ocr_flag 等
     */
    public final void parseInput(Context appContext, Bundle input) {

        // A null Bundle is ignored: no error reaches the listener, no device info is collected and
        // no login starts.
        if (input != null) {
            // The cast throws ClassCastException if the key holds some other Serializable type.
            this.inputData = (InputData) input.getSerializable(KEY_INPUT_DATA);
            if (this.inputData != null) {
                // Required fields are checked in a fixed order, appId, userId, orderNo, version,
                // nonce, sign; the first empty one reports -20000 and returns, which also skips
                // device-info collection and so the login.
                if (!TextUtils.isEmpty(this.inputData.openApiAppId)) {
                    Param.setAppId(this.inputData.openApiAppId);
                } else {
                    WLogger.e("WbCloudOcrSDK", "openApiAppId is null!");
                    reportInputError("传入openApiAppId为空");
                    return;
                }

                if (!TextUtils.isEmpty(this.inputData.openApiUserId)) {
                    this.userId = this.inputData.openApiUserId;
                    Param.setUserId(this.userId);
                } else {
                    WLogger.e("WbCloudOcrSDK", "openApiUserId is null!");
                    reportInputError("传入openApiUserId为空");
                    // initReport runs here before this input's orderNo has been written to Param,
                    // so the report uses whatever order number Param already holds.
                    initReport(appContext);
                    EventTracker.getInstance().track(appContext, "ExternalParamIllegal", "userId=" + this.inputData.openApiUserId, null);
                    return;
                }

                if (!TextUtils.isEmpty(this.inputData.orderNo)) {
                    Param.setOrderNo(this.inputData.orderNo);
                    // The session is reported as soon as appId and orderNo are in Param, before
                    // the remaining fields are checked.
                    initReport(appContext);
                } else {
                    WLogger.e("WbCloudOcrSDK", "orderNo is null!");
                    reportInputError("传入orderNo为空");
                    initReport(appContext);
                    EventTracker.getInstance().track(appContext, "ExternalParamIllegal", "orderNo=" + this.inputData.orderNo, null);
                    return;
                }

                if (!TextUtils.isEmpty(this.inputData.openApiAppVersion)) {
                    Param.setVersion(this.inputData.openApiAppVersion);
                } else {
                    WLogger.e("WbCloudOcrSDK", "openApiAppVersion is null!");
                    reportInputError("传入openApiAppVersion为空");
                    EventTracker.getInstance().track(appContext, "ExternalParamIllegal", "version=" + this.inputData.openApiAppVersion, null);
                    return;
                }

                if (!TextUtils.isEmpty(this.inputData.openApiNonce)) {
                    this.nonce = this.inputData.openApiNonce;
                } else {
                    WLogger.e("WbCloudOcrSDK", "openApiNonce is null!");
                    reportInputError("传入openApiNonce为空");
                    EventTracker.getInstance().track(appContext, "ExternalParamIllegal", "nonce=" + this.inputData.openApiNonce, null);
                    return;
                }

                if (!TextUtils.isEmpty(this.inputData.openApiSign)) {
                    this.sign = this.inputData.openApiSign;
                } else {
                    WLogger.e("WbCloudOcrSDK", "openApiSign is null!");
                    reportInputError("传入openApiSign为空");
                    EventTracker.getInstance().track(appContext, "ExternalParamIllegal", "sign=" + this.inputData.openApiSign, null);
                    return;
                }

                // Only a positive scan_time replaces the field; zero or absent keeps the earlier
                // value, which resetDefaults does not touch.
                if (input.getLong(KEY_SCAN_TIME, 0) > 0) {
                    this.scanTime = input.getLong(KEY_SCAN_TIME);
                }

                String flag = input.getString(KEY_OCR_FLAG);
                if (!TextUtils.isEmpty(flag)) {
                    this.ocrFlag = input.getString(KEY_OCR_FLAG);
                }

                // titleBar, bg_color
                if (!TextUtils.isEmpty(input.getString(KEY_TITLE_BAR_COLOR))) {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException for an unknown string, which propagates out of
                    // init.
                    this.titleBarColor = Color.parseColor(input.getString(KEY_TITLE_BAR_COLOR));
                    WLogger.d("WbCloudOcrSDK", "titleBar_bgColor: " + titleBarColor);
                }
                //  title
                if (!TextUtils.isEmpty(input.getString(KEY_TITLE_BAR_CONTENT))) {
                    this.titleBarTitle = input.getString(KEY_TITLE_BAR_CONTENT);
                    WLogger.d("WbCloudOcrSDK", "titleBar_title: " + titleBarTitle);
                }

                //water_mask_content
                if (!TextUtils.isEmpty(input.getString(KEY_WATER_MASK_TEXT))) {
                    // Text longer than 8 characters is cut: "ABCDEFGHIJ" becomes "ABCDEFGH".
                    int contentLen = input.getString(KEY_WATER_MASK_TEXT).length();
                    this.waterMaskText = input.getString(KEY_WATER_MASK_TEXT);
                    if (contentLen > 8) this.waterMaskText = waterMaskText.substring(0, 8);
                    WLogger.d("WbCloudOcrSDK", "water_mask_content: " + waterMaskText);
                }

                //ocr_flag
                this.ocrFlag = input.getString(KEY_OCR_FLAG);
                WLogger.d("WbCloudOcrSDK", "ocr_flag: " + ocrFlag);

                // 获取自定义文案
                this.customerCamReason = input.getString(KEY_CUSTOMER_CAM_REASON);

                if (!TextUtils.isEmpty(this.customerCamReason)) {
                    // 最大文字个数
                    int maxCamReasonCount = 17;
                    // A 20-character reason keeps its first 17 characters; 17 or fewer are kept
                    // whole.
                    if (customerCamReason.length() > maxCamReasonCount) {
                        this.customerCamReason = this.customerCamReason.substring(0,
                                maxCamReasonCount);
                    }
                }
                // Reached only when all six required fields are present; it is the one path in
                // this method that passes pullCdnCallback on, so login depends on it.
                initDeviceInfo(appContext);
            } else {
                WLogger.e("WbCloudOcrSDK", "InputData is null!");
                // Reported as -20000, the same code as the per-field errors.
                reportInputError("传入InputData对象为空");
            }
        }
    }

    /**
     * 记录系统版本与机型，并采集设备信息，结果通过 pullCdnCallback 回调。
     *
     * @param context 采集使用的上下文
     */
    public final void initDeviceInfo(Context context) {
        // Stored as text so it can be passed alongside the model string.
        sdkVersionName = String.valueOf(Build.VERSION.SDK_INT);
        deviceModel = Build.MODEL;
        // The collector is created and not kept here; what it does with pullCdnCallback decides
        // when login begins.
        new DeviceInfoCollector(context, deviceModel, sdkVersionName, pullCdnCallback);
    }

    /**
     * 发起登录请求：生成请求密钥并加密，通过 {@link LoginRequester} 调用登录接口，
     * 解密返回结果后回写 needAuth、csrfToken、bizSeqNo 等字段，并回调 {@link LoginListener}。
     *
     * @param context        事件上报使用的上下文
     * @param url            登录请求路径
     * @param connectTimeout 超时时间（毫秒）
     */
    public final void requestLogin(Context context, String url, long connectTimeout) {
        WLogger.d("WbCloudOcrSDK", "getLoginStateEn start");
        // t0 is used to log how long the request took when it succeeds.
        final long t0 = System.currentTimeMillis();
        final LoginListener loginListener = resultListener;
        new LoginRequester(netManager, AppConfig.getInstance()).request(context, url, connectTimeout,
            new LoginRequester.LoginCallback() {
                @Override
                public void call(String url, long timeoutMs, boolean printLog,
                                 LoginRequester.LoginResultCallback resultCallback) {
                    String deviceId = DeviceIdProvider.getDeviceId();
                    // An empty first result asks the provider once more; the value can still be
                    // empty afterwards.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceIdProvider.getDeviceId();
                    }
                    // A fresh random request key. Only its RSA-encrypted form is sent, and
                    // handleResponse later uses it to decode enMsg.
                    final String requestKey = deviceId;
                    String enRequestKey = null;
                    try {
                        // "utf8" is an accepted charset alias; if encryption throws, enRequestKey
                        // stays null and the request is still sent.
                        enRequestKey = CryptoUtil.encryptAesKey(requestKey.getBytes("utf8"));
                        WLogger.d("WbCloudOcrSDK", "get enAESKey:" + enRequestKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.e("WbCloudOcrSDK", "enAESKey failed:" + e.getLocalizedMessage());
                    }
                    LoginRequestEn.requestExec(netManager.getClient(), url, timeoutMs, printLog, requestKey, enRequestKey,
                        new WeReq.Callback<LoginRequestEn.LoginRequestEnResponse>() {
                            @Override
                            public void onStart(WeReq method) {

                            }

                            @Override
                            public void onSuccess(WeReq method, LoginRequestEn.LoginRequestEnResponse loginResponse) {
                                WLogger.d("WbCloudOcrSDK", "getLoginStateEn onSuccess spendtime=" + (System.currentTimeMillis() - t0));
                                // Hands the plaintext key to LoginRequester together with the
                                // response, the same key the handler later uses to decode enMsg.
                                resultCallback.onSuccess(loginResponse, requestKey);
                            }

                            @Override
                            public void onFailed(WeReq method, WeReq.ErrType errType, int code, String msg, IOException e) {
                                WLogger.d("WbCloudOcrSDK", "LoginRequestEn onFailed errType=" + errType + ",code=" + code + ",msg=" + msg);
                                // Transport failures go to LoginRequester with the error type,
                                // code and message; the IOException is not passed on.
                                resultCallback.onFailed(errType, code, msg);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                }
            },
            new LoginRequester.LoginResponseHandler() {
                @Override
                public void handleResponse(LoginRequestEn.LoginRequestEnResponse response, String requestKey, String traceId) {
                    // Outcomes: null response gives -10000; empty enMsg gives 300101 with the
                    // server code; a decode exception or null result gives 300101; result code "0"
                    // is success; any other code is reported, or -10000 when it is empty.
                    if (response != null) {
                        final String enMsg = response.enMsg;
                        if (!TextUtils.isEmpty(enMsg)) {

                            WLogger.d("WbCloudOcrSDK", "enMsg" + enMsg);

                            LoginRequestEn.Result result = null;
                            try {
                                // Decodes with the same plaintext key that was sent in encrypted
                                // form, so a mismatch surfaces as an exception or a null result.
                                result = ResponseDecoder.getInstance().decode(enMsg, LoginRequestEn.Result.class, requestKey);
                            } catch (Exception e) {
                                e.printStackTrace();

                                if (loginListener != null) {
                                    loginListener.onError("300101", "不合法请求(300102)");
                                }
                                EventTracker.getInstance().track(context,
                                        "SSOLoginDecryptFailed",
                                        "code=" + response.code +
                                                ",msg=" + response.msg +
                                                ",exception=" + e.toString(),
                                        EventTracker.toProperties(traceId)
                                );
                                return;
                            }


                            if (result != null) {
                                // Only the exact string "0" counts as success.
                                if ("0".equals(result.code)) {
                                    WLogger.d("WbCloudOcrSDK", "loginResult=" + result.toString());
                                    EventTracker.getInstance().track(context, "SSOLoginSucceed", null, EventTracker.toProperties(traceId));

                                    // 存一下是否需要长授权和版本号
                                    if (result.needAuth != null) {
                                        // Each server field overwrites local state only when
                                        // present, so a missing needAuth keeps its earlier value,
                                        // "0" in a fresh process.
                                        needAuth = result.needAuth;
                                    }

                                    if (result.protocolCorpName != null) {
                                        protocolCorpName = result.protocolCorpName;
                                    }

                                    if (result.authProtocolVersion != null) {
                                        authProtocolVersion = result.authProtocolVersion;
                                    }

                                    if (result.csrfToken != null) {
                                        // Written into Param, not ParamStore; it reaches
                                        // ParamStore only when applyParams runs at the next
                                        // startOcr, so login has to finish before startOcr.
                                        Param.setCsrfToken(result.csrfToken);
                                    }

                                    if (result.bizSeqNo != null) {
                                        Param.setBizeSeqNo(result.bizSeqNo);
                                    }

                                    if (loginListener != null) {
                                        // Called after every field above is stored, so a listener
                                        // that calls startOcr right away sees the new needAuth.
                                        loginListener.onLoginSuccess();
                                    }
                                } else {
                                    EventTracker.getInstance().track(context,
                                            "SSOLoginFailed",
                                            "code=" + result.code + ",msg=" + result.msg,
                                            EventTracker.toProperties(traceId)
                                    );
                                    // An empty server code is replaced by -10000, so this branch
                                    // never hands the listener an empty code.
                                    if (TextUtils.isEmpty(result.code)) {
                                        if (loginListener != null) {
                                            loginListener.onError("-10000", "login enMsg code null");
                                        }
                                    } else {
                                        if (loginListener != null) {
                                            loginListener.onError(result.code, result.msg);
                                        }
                                    }
                                }
                            } else {
                                WLogger.w("WbCloudOcrSDK", "csrfToken is null!");
                                if (loginListener != null) {
                                    // A null decode result is reported with the same code and
                                    // message as a decode exception.
                                    loginListener.onError("300101", "不合法请求(300102)");
                                }
                                EventTracker.getInstance().track(context,
                                        "SSOLoginDecryptFailed",
                                        "code=" + response.code +
                                                ",msg=" + response.msg +
                                                ",decry result is null",
                                        EventTracker.toProperties(traceId)
                                );
                            }
                        } else {
                            if (loginListener != null) {
                                // The message carries the server code, for example code 7 gives
                                // the suffix "(7)".
                                loginListener.onError("300101", "不合法请求" + "(" + response.code + ")");
                            }
                            EventTracker.getInstance().track(context,
                                    "SSOLoginDecryptFailed",
                                    "code=" + response.code +
                                            ",msg=" + response.msg +
                                            ",enMsg null",
                                    EventTracker.toProperties(traceId)
                            );
                        }
                    } else {
                        if (loginListener != null) {
                            // -10000 is also used for an empty result code in the failure branch
                            // above.
                            loginListener.onError("-10000", "login response null");
                        }
                        EventTracker.getInstance().track(context,
                                "SSOLoginFailed",
                                "response null",
                                EventTracker.toProperties(traceId)
                        );
                    }
                }

                @Override
                public void handleError(String code, String msg, String traceId) {
                    if (loginListener != null) {
                        // Errors raised inside LoginRequester are forwarded with their code and
                        // message unchanged.
                        loginListener.onError(code, msg);
                    }
                }
            }
        );
    }

    /**
     * 构造 PullCdnCallback：CDN 拉取结束（成功或失败）后，使用当前参数拼接登录 URL，
     * 并通过 {@link #requestLogin(Context, String, long)} 发起登录。供 {@link #resetDefaults(Context)} 注入。
     *
     * @param context 发起登录使用的上下文
     * @return 触发登录的回调
     */
    private PullCdnCallback createPullCdnCallback(final Context context) {
        return new PullCdnCallback() {
            @Override
            public void onSuccess() {
                WLogger.d("WbCloudOcrSDK", "pullCdnCallback onSuccess");
                // Tag_orderNo is appId directly followed by orderNo, the same value initReport
                // uses as the session ID; nonce, userId and sign are read from the fields at call
                // time.
                String loginUrl = "idap/ssoLoginEn?app_id=" + Param.getAppId() + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce + "&user_id=" + userId + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                // 5000l is a five-second timeout in milliseconds.
                requestLogin(context, loginUrl, 5000l);
            }

            @Override
            public void onFail() {
                WLogger.d("WbCloudOcrSDK", "pullCdnCallback onFail");
                // A failed CDN pull builds the same URL and still logs in, so the outcome of the
                // pull does not block login.
                String loginUrl_fail = "idap/ssoLoginEn?app_id=" + Param.getAppId() + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce + "&user_id=" + userId + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestLogin(context, loginUrl_fail, 5000l);
            }
        };
    }

    /**
     * 外部调用方传入 SDK 的业务参数：订单号、appId、版本号、随机串、用户标识及签名。
     */
    public static class InputData implements Serializable {

        /**
         * Final fields set once in the constructor; Serializable so the object can travel in a
         * Bundle under inputData.
         */
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final String orderNo;

        /**
         * The constructor takes orderNo first, which differs from the order in which the fields
         * are declared.
         */
        public InputData(String orderNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
        }

        @Override
        public String toString() {
            return "InputData{" +
                    "orderNo='" + orderNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    '}';
        }
    }

    /**
     * 通过 {@link LoginListener#onError(String, String)} 以错误码 -20000 把输入校验失败原因反馈给外部。
     *
     * @param message 错误描述文案
     */
    public final void reportInputError(String message) {
        // Without a listener the error is dropped without any other report.
        if (resultListener != null) {
            resultListener.onError("-20000", message);
        }
    }

    /**
     * 在 SDK 初始化时将中间状态/配置恢复为默认值，避免上一轮结果被串入新会话。
     *
     * @param context 传递给 {@link #createPullCdnCallback(Context)} 的上下文，与 CDN 回调绑定
     */
    public final void resetDefaults(Context context) {
        // Only these fields are restored; texts, themeColor, scanTime, needAuth, retryCount and
        // similar keep values from earlier sessions.
        this.ocrVersionFlag = "1";
        this.pullTimeout = "5000";
        this.cropMode = 0;
        this.qualityThreshold = 50;
        this.frameWidthRatio = 0.3f;
        this.frameHeightRatio = 0.3f;
        this.frameLeftRatio = 0.4f;
        this.frameTopRatio = 0.4f;
        this.cardCaptured = false;
        this.vehicleCaptured = false;
        // A new callback on every init, bound to the context passed in, which init supplies as the
        // application context.
        this.pullCdnCallback = createPullCdnCallback(context);
    }

    // -------------------------------------------------------------------
    // 以下为 getter/setter，用于给 UI 与初始化阶段的样式/提示文案透传参数
    // -------------------------------------------------------------------

    /**
     * CDN 拉取结果回调
     */
    public interface PullCdnCallback {
        /**
         * Both methods build the same login URL and call requestLogin.
         */
        void onSuccess();
        void onFail();
    }

    /**
     * 设置「请勾选授权协议」标题，用于授权弹窗或长授权页面
     *
     * @param authText 标题文案
     */
    public void setAuthDialogText(String authText) {
        this.authTitle = authText;
    }

    /**
     * 获取授权协议标题
     */
    public String getAuthDialogText() {
        return this.authTitle;
    }

    /**
     * 设置退出确认弹窗标题
     *
     * @param quitText 退出确认弹窗标题
     */
    public void setQuitDialogText(String quitText) {
        this.exitConfirmText = quitText;
    }

    /**
     * 获取退出确认弹窗标题
     *
     * @return 退出确认弹窗标题
     */
    public String getExitConfirmText() {
        return this.exitConfirmText;
    }

    /**
     * 设置等待提示文案
     *
     * @param waitText 等待提示文案
     */
    public void setWaitDialogText(String waitText) {
        this.waitHint = waitText;
    }

    /**
     * 获取等待提示文案
     *
     * @return 等待提示文案
     */
    public String getWaitDialogText() {
        return this.waitHint;
    }

    /**
     * 设置确认按钮文案
     *
     * @param confirmBtnTxt 确认按钮文案
     */
    public void setConfirmBtnText(String confirmBtnTxt) {
        this.confirmText = confirmBtnTxt;
    }

    /**
     * 获取确认按钮文案
     *
     * @return 确认按钮文案
     */
    public String getConfirmText() {
        return this.confirmText;
    }

    /**
     * 设置取消按钮文案
     *
     * @param cancelBtnTxt 取消按钮文案
     */
    public void setCancelBtnText(String cancelBtnTxt) {
        this.cancelText = cancelBtnTxt;
    }

    /**
     * 获取取消按钮文案
     *
     * @return 取消按钮文案
     */
    public String getCancelText() {
        return this.cancelText;
    }

    /**
     * 设置身份验证错误信息
     *
     * @param errorInfoArr 错误信息数组
     */
    public void setAuthErrorMsg(String[] errorInfoArr) {
        // Stores the caller's array reference, so later changes to that array show through
        // getErrorMessages.
        this.errorMessages = errorInfoArr;
    }

    /**
     * 获取身份验证错误信息
     *
     * @return 错误信息数组
     */
    public String[] getErrorMessages() {
        return this.errorMessages;
    }

    /**
     * 设置隐私提示信息
     *
     * @param titleTxt 标题文案
     */
    public void setProtocolTitleText(String titleTxt) {
        this.privacyNoticeTitle = titleTxt;
    }

    /**
     * 获取隐私提示信息
     */
    public String getProtocolTitleText() {
        return this.privacyNoticeTitle;
    }

    /**
     * 设置隐私接口数据
     */
    public void setPrivacyItemsText(String[] privacyInfoArr) {
        // Stores the caller's array reference without copying.
        this.privacyItems = privacyInfoArr;
    }

    /**
     * 获取隐私接口数据
     */
    public String[] getPrivacyItems() {
        return this.privacyItems;
    }

    /**
     * 设置引导页协议文案
     */
    public void setProtocolBtnText(String[] protocolInfoArr) {
        // Stores the caller's array reference without copying.
        this.protocolLines = protocolInfoArr;
    }

    /**
     * 获取引导页协议文案
     */
    public String[] getProtocolLines() {
        return this.protocolLines;
    }

    /**
     * 设置拍摄证件照片的用途说明
     */
    public void setCameraReasonText(String cameraReasonText) {
        this.cameraReasonText = cameraReasonText;
    }

    /**
     * 获取拍摄证件照片的用途说明
     */
    public String getCameraReasonText() {
        return this.cameraReasonText;
    }

    /**
     * 设置主题色号
     *
     * @param color 主题色号
     */
    public void setThemeColor(int color) {
        // Not reset by init; 0 until set.
        this.themeColor = color;
    }

    /**
     * 获取主题色号
     *
     * @return 主题色号
     */
    public int getThemeColor() {
        return this.themeColor;
    }

    /**
     * 获取OCR模式
     */
    public OcrType getOcrMode() {
        return ocrMode;
    }

    // 以下为以ratio表示的识别框比例
    public void setFrameWidthRatio(float ratio) {
        // Stored without validation; resetDefaults brings back 0.3, 0.3, 0.4 and 0.4 on every
        // init, so set these after init.
        this.frameWidthRatio = ratio;
    }

    public void setFrameHeightRatio(float ratio) {
        this.frameHeightRatio = ratio;
    }

    public void setFrameLeftRatio(float ratio) {
        this.frameLeftRatio = ratio;
    }

    public void setFrameTopRatio(float ratio) {
        this.frameTopRatio = ratio;
    }

    public float getFrameWidthRatio() {
        return this.frameWidthRatio;
    }

    public float getFrameHeightRatio() {
        return this.frameHeightRatio;
    }

    public float getFrameTopRatio() {
        return this.frameTopRatio;
    }

    public float getFrameLeftRatio() {
        return this.frameLeftRatio;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * resetDefaults restores 0 on every init.
     */
    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public int getCropMode() {
        return this.cropMode;
    }

    /**
     * parseInput also overwrites this when the Bundle holds a positive scan_time.
     */
    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public long getScanTime() {
        return this.scanTime;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMinSize() {
        return this.minSize;
    }

    /**
     * Milliseconds, 20000 by default.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public void setCaptureInterval(int captureInterval) {
        this.captureInterval = captureInterval;
    }

    public int getCaptureInterval() {
        return this.captureInterval;
    }

    /**
     * Within this class only this setter changes it; the login handler does not.
     */
    public void setLoginOk(boolean loginOk) {
        this.loginOk = loginOk;
    }

    public boolean isLoginOk() {
        return this.loginOk;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    /**
     * The field is volatile, so a rect set on one thread is visible to a reader on another.
     */
    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public Rect getCropRect() {
        return this.cropRect;
    }

    /**
     * Null until parseInput finds water_mask_text; at most 8 characters.
     */
    public String getWaterMaskText() {
        return waterMaskText;
    }

    /**
     * 0 unless title_bar_color was supplied; init does not reset it.
     */
    public int getTitleBarColor() {
        return titleBarColor;
    }

    public String getTitleBarTitle() {
        return titleBarTitle;
    }

    public String getOcrFlag() {
        return ocrFlag;
    }

    /**
     * 获取是否需要长授权
     */
    public String getNeedAuth() {
        // Returns "0" until a successful login stores the server's value.
        return this.needAuth;
    }

    /**
     * 获取授权协议版本号
     *
     * @return 授权协议版本号
     */
    public String getAuthProtocolVersion() {
        return this.authProtocolVersion;
    }

    /**
     * 获取企业名称
     */
    public String getProtocolCorpName() {
        // Empty string by default rather than null.
        return this.protocolCorpName;
    }

    /**
     * Up to 17 characters, or null when the Bundle had no customerCamReason.
     */
    public String getCustomerCamReason() {
        return this.customerCamReason;
    }

    /**
     * Milliseconds, 6000 by default.
     */
    public void setCaptureTimeoutMs(long captureTimeoutMs) {
        this.captureTimeoutMs = captureTimeoutMs;
    }

    public long getCaptureTimeoutMs() {
        return this.captureTimeoutMs;
    }

}
