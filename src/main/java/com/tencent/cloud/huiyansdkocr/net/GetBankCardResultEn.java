/*
 * Sends a bank card image through EnRequest.upload with no extra field, so the body holds only the
 * session values and the image. The reply is decoded into GetBankCardResultEnResponse.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

/** Uploads a bank card (bankcardocrapp/uploadEn). */
public final class GetBankCardResultEn {

    private GetBankCardResultEn() {
    }

    /**
     * Adds nothing to EnResponse. Its class is the type that ResponseDecoder builds and the
     * callback receives.
     */
    public static class GetBankCardResultEnResponse extends EnResponse {
    }

    public static void requestExec(WeOkHttp client, String url, long timeout, String key, String enKey,
                                   String imagePath, WeReq.Callback<GetBankCardResultEnResponse> callback) {
        EnRequest.upload(client, url, timeout, key, enKey, imagePath, null, null,
                GetBankCardResultEnResponse.class, callback);
    }
}
