/*
 * Sends a driver licence image through EnRequest.upload with no extra field, so the body carries
 * the session values and the image only. The reply is decoded into
 * GetDriverLicenseResultResponseEn.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

/** Uploads a driver licence (driverlicenseocrapp/uploadEn). */
public final class GetDriverLicenseResultEn {

    private GetDriverLicenseResultEn() {
    }

    /**
     * An empty subclass; its class object tells ResponseDecoder which type to build.
     */
    public static class GetDriverLicenseResultResponseEn extends EnResponse {
    }

    public static void requestExec(WeOkHttp client, String url, long timeout, String key, String enKey,
                                   String imagePath, WeReq.Callback<GetDriverLicenseResultResponseEn> callback) {
        EnRequest.upload(client, url, timeout, key, enKey, imagePath, null, null,
                GetDriverLicenseResultResponseEn.class, callback);
    }
}
