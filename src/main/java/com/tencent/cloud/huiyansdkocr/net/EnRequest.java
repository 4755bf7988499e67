/*
 * Builds and sends the encrypted envelope used by the upload and login classes. upload fills a
 * body with the session values from ParamStore and the Base64 image file, then calls post. post
 * AES-encrypts the body text, places it beside the encrypted key, and hands the JSON to WeOkHttp,
 * and ResponseDecoder turns the reply text into the requested EnResponse subclass. Local failures
 * reach the same callback as network ones: onFailed with ErrType.LOCAL and code 0, then onFinish.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import org.json.JSONException;
import org.json.JSONObject;

import params.ParamStore;
import util.CryptoUtil;
import util.ResponseDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * One encrypted request: the body JSON is AES-encrypted with the request key and sent as
 * requestBody beside the RSA-encrypted key (encryptedAESKey); the answer is an {@link EnResponse}.
 */
final class EnRequest {

    private EnRequest() {
    }

    /**
     * key encrypts the body here, while enKey is passed on as given. The two must form a matching
     * pair for the server to read the body.
     */
    static <T extends EnResponse> void post(WeOkHttp client, String url, long timeout, String key,
                                            String enKey, JSONObject body, final Class<T> type,
                                            WeReq.Callback<T> callback) {
        JSONObject outer = new JSONObject();
        try {
            outer.put("encryptedAESKey", enKey);
            outer.put("requestBody", CryptoUtil.aesEncrypt(body.toString(), key));
        } catch (Exception e) {
            callback.onFailed(null, WeReq.ErrType.LOCAL, 0, "encrypt failed: " + e, null);
            callback.onFinish();
            return;
        }
        // The decode lambda runs on the response text, and type decides which EnResponse subclass
        // gets built.
        client.post(url).timeout(timeout).bodyJson(outer.toString())
                .execute(text -> ResponseDecoder.fromJson(text, type), callback);
    }

    /**
     * An upload: the session's parameters from ParamStore, the image in Base64 and, when field is
     * set, that field.
     */
    static <T extends EnResponse> void upload(WeOkHttp client, String url, long timeout, String key,
                                              String enKey, String imagePath, String field,
                                              String value, Class<T> type, WeReq.Callback<T> callback) {
        // The body reads ParamStore, not Param, at the moment of the call.
        JSONObject body = new JSONObject();
        try {
            body.put("appId", ParamStore.getAppId());
            body.put("version", ParamStore.getVersion());
            body.put("nonce", ParamStore.getNonce());
            body.put("userId", ParamStore.getUserId());
            body.put("sign", ParamStore.getSign());
            body.put("orderNo", ParamStore.getOrderNo());
            body.put("csrfToken", ParamStore.getCsrfToken());
            body.put("ocrId", ParamStore.getOcrId());
            body.put("deviceInfo", ParamStore.getDeviceInfo());
            body.put("cardType", ParamStore.getCardType());
            body.put("name", ParamStore.getName());
            // Reads the whole image file into memory before encoding. A missing or unreadable file
            // raises IOException.
            body.put("image", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(imagePath).toPath())));
            // field and value add one extra key, such as side for an ID card. Bank card and driver
            // licence uploads pass null, so they add nothing.
            if (field != null) {
                body.put(field, value);
            }
        } catch (JSONException | IOException e) {
            // JSON and file errors both report the same "read image failed" message.
            callback.onFailed(null, WeReq.ErrType.LOCAL, 0, "read image failed: " + e, null);
            callback.onFinish();
            return;
        }
        post(client, url, timeout, key, enKey, body, type, callback);
    }
}
