/*
 * Passes the image through EnRequest.upload and adds the body field side, chosen from isFront. The
 * reply is decoded into GetIDCardResultEnResponse.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

/** Uploads one side of an ID card (ocrapp/uploadEn); side "0" is the front, "1" the back. */
public final class GetIDCardResultEn {

    private GetIDCardResultEn() {
    }

    public static class GetIDCardResultEnResponse extends EnResponse {
    }

    public static void requestExec(WeOkHttp client, String url, long timeout, String key, String enKey,
                                   boolean isFront, String imagePath,
                                   WeReq.Callback<GetIDCardResultEnResponse> callback) {
        // The flag only picks the side string; the image path, keys and timeout pass through
        // unchanged.
        EnRequest.upload(client, url, timeout, key, enKey, imagePath, "side", isFront ? "0" : "1",
                GetIDCardResultEnResponse.class, callback);
    }
}
