package com.tencent.cloud.huiyansdkocr.ui;

import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.net.resultmodel.VehicleLicenseResult;

/**
 * The VehicleLicenseNormal mode's screen: the original (front) and transcript (back) sides go into
 * one VehicleLicenseResult.
 */
public class VehicleLicenseActivity extends TwoSideActivity {
	@Override
	public Parcelable newResult() {
		return new VehicleLicenseResult();
	}
}
