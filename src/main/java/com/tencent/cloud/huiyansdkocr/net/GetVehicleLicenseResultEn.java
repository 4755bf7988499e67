/*
 * Passes the image through EnRequest.upload and adds vehicleLicenseSide, read from Param when the
 * call runs. The reply is decoded into GetVehicleLicenseResultResponseEn.
 */
package com.tencent.cloud.huiyansdkocr.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

/**
 * Uploads a vehicle licence (vehiclelicenseocrapp/uploadEn) with the side in Param: "1" the
 * original, "2" the transcript.
 */
public final class GetVehicleLicenseResultEn {

    private GetVehicleLicenseResultEn() {
    }

    public static class GetVehicleLicenseResultResponseEn extends EnResponse {
    }

    public static void requestExec(WeOkHttp client, String url, long timeout, String key, String enKey,
                                   String imagePath, WeReq.Callback<GetVehicleLicenseResultResponseEn> callback) {
        // The side must already be set in Param. If it is null, org.json's put leaves the key out,
        // so the body carries no vehicleLicenseSide.
        EnRequest.upload(client, url, timeout, key, enKey, imagePath, "vehicleLicenseSide",
                Param.getVehicleLicenseSide(), GetVehicleLicenseResultResponseEn.class, callback);
    }
}
