/*
 * Builds the login body from Param's appId, orderNo, userId, version and deviceInfo, read at call
 * time. It sends the body encrypted through EnRequest.post with the caller's plain and encrypted
 * keys. Result holds the fields of the decrypted answer, among them the csrfToken and bizSeqNo
 * that Param also keeps.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import org.json.JSONException;
import org.json.JSONObject;

/** The encrypted login request (idap/ssoLoginEn) and its answer. */
public final class LoginRequestEn {

    private LoginRequestEn() {
    }

    public static class LoginRequestEnResponse extends EnResponse {
    }

    /** The decrypted login result. */
    public static class Result {
        public String code;
        public String msg;
        public String needAuth;
        public String protocolCorpName;
        public String authProtocolVersion;
        public String csrfToken;
        public String bizSeqNo;

        /**
         * Leaves out csrfToken, so logging a Result does not print the token.
         */
        @Override
        public String toString() {
            return "Result{code='" + code + "', msg='" + msg + "', needAuth='" + needAuth
                    + "', protocolCorpName='" + protocolCorpName + "', authProtocolVersion='"
                    + authProtocolVersion + "', bizSeqNo='" + bizSeqNo + "'}";
        }
    }

    /** Logs in with the parameters in Param; printLog turns on the client's request log. */
    public static void requestExec(WeOkHttp client, String url, long timeout, boolean printLog,
                                   String requestKey, String enRequestKey,
                                   WeReq.Callback<LoginRequestEnResponse> callback) {
        // A null Param value makes put drop the key rather than fail. A JSONException is rethrown
        // unchecked to the caller, unlike EnRequest's failures, which go to the callback.
        JSONObject body = new JSONObject();
        try {
            body.put("appId", Param.getAppId());
            body.put("orderNo", Param.getOrderNo());
            body.put("userId", Param.getUserId());
            body.put("version", Param.getVersion());
            body.put("deviceInfo", Param.getDeviceInfo());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // printLog only switches logging on. Passing false leaves the client's current setting
        // untouched, so a log once enabled stays on.
        if (printLog) {
            client.setLogEnabled(true);
        }
        EnRequest.post(client, url, timeout, requestKey, enRequestKey, body,
                LoginRequestEnResponse.class, callback);
    }
}
