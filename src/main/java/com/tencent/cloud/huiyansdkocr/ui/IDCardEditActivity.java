package com.tencent.cloud.huiyansdkocr.ui;

import android.os.Parcelable;

import ocr.scan.WbCloudOcrSdk;

/**
 * The Normal mode's screen: both ID card sides go into the SDK's ocrResult, as setOcrResult
 * keeps it.
 */
public class IDCardEditActivity extends TwoSideActivity {
	@Override
	public Parcelable newResult() {
		return WbCloudOcrSdk.getInstance().ocrResult;
	}
}
