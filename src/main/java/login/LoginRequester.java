/*
 * Wraps a caller-supplied send function with tracking. Each call makes a fresh random trace id and
 * logs the start as an event. The send function gets a result callback that adds that trace id
 * before forwarding to the handler. A success passes the response and request key through
 * unchanged. A failure is logged as an error event, then reported with the error type, code and
 * message joined into one string.
 */
package login;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkocr.net.LoginRequestEn;

import java.util.UUID;

import util.AppConfig;
import util.EventTracker;
import util.NetManager;

/**
 * Runs one login: the caller's LoginCallback sends the request, and its outcome reaches the
 * LoginResponseHandler with the request key and a trace id for this login. A network failure
 * reaches handleError with code "100101".
 */
public class LoginRequester {

    /** Sends the login request and reports it to resultCallback. */
    public interface LoginCallback {
        void call(String url, long timeoutMs, boolean printLog, LoginResultCallback resultCallback);
    }

    public interface LoginResultCallback {
        void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey);

        void onFailed(WeReq.ErrType errType, int code, String msg);
    }

    public interface LoginResponseHandler {
        void handleResponse(LoginRequestEn.LoginRequestEnResponse response, String requestKey, String traceId);

        void handleError(String code, String msg, String traceId);
    }

    private final AppConfig appConfig;

    public LoginRequester(NetManager netManager, AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void request(final Context context, String url, long timeoutMs, LoginCallback loginCallback,
                        final LoginResponseHandler handler) {
        final String traceId = UUID.randomUUID().toString();
        EventTracker.getInstance().track(context, "SSOLoginStart", url, EventTracker.toProperties(traceId));
        // The AppConfig debug flag is passed as printLog, so whether the request logs follows that
        // setting.
        loginCallback.call(url, timeoutMs, appConfig.isDebug(), new LoginResultCallback() {
            @Override
            public void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey) {
                handler.handleResponse(response, requestKey, traceId);
            }

            @Override
            public void onFailed(WeReq.ErrType errType, int code, String msg) {
                // The tracker and the handler get the same joined string, so the logged error
                // matches the reported message. The event is tracked before the handler runs.
                EventTracker.getInstance().trackError(context, "SSOLoginNetworkFailed",
                        "errType=" + errType + ",code=" + code + ",msg=" + msg, EventTracker.toProperties(traceId));
                handler.handleError("100101", "errType=" + errType + ",code=" + code + ",msg=" + msg, traceId);
            }
        });
    }
}
