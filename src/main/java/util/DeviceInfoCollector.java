package util;

import android.content.Context;

import com.tencent.cloud.huiyansdkocr.net.Param;

import ocr.scan.WbCloudOcrSdk;

/**
 * Collects the device info that requests carry (Param's deviceInfo) and then hands on to the
 * callback. There is no remote configuration to pull, so the callback's onSuccess follows at once.
 */
public class DeviceInfoCollector {

    public DeviceInfoCollector(Context context, String model, String sdkVersion,
                               WbCloudOcrSdk.PullCdnCallback callback) {
        Param.setDeviceInfo("dt=Android;dv=" + sdkVersion + ";dm=" + model
                + ";st=" + CryptoUtil.getDeviceStatus(context));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
