/*
 * Shows the authorisation, privacy and camera texts the SDK holds, then either continues to
 * capture or ends the run as declined. The confirm button stays disabled until the agreement box
 * is ticked, so startCapture only runs after the user agrees. Cancel and back both go to decline,
 * which reports once through CaptureActivity.reportResult. startCapture also sets finished, so a
 * later decline cannot report after capture has been started.
 */
package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selmeVan.demo.R;

import ocr.scan.WbCloudOcrSdk;

/**
 * Shows the authorisation texts the SDK holds. Once the user ticks the agreement, confirm goes on
 * to capture as WbCloudOcrSdk.startOcr would have; cancel or back ends with a declined result.
 */
public class OcrGuideActivity extends Activity implements View.OnClickListener {
	public Button confirmButton;
	public boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_activity_guide);
		WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();
		((TextView) findViewById(R.id.ocr_guide_title)).setText(sdk.getAuthDialogText());
		// The protocol title is joined directly to the corp name with no separator. Each privacy
		// item and then the camera reason follow on new lines. With no privacy items, the camera
		// reason comes straight after the title line.
		StringBuilder text = new StringBuilder(sdk.getProtocolTitleText()).append(sdk.getProtocolCorpName());
		for (String item : sdk.getPrivacyItems()) {
			text.append('\n').append(item);
		}
		text.append('\n').append(sdk.getCameraReasonText());
		((TextView) findViewById(R.id.ocr_guide_text)).setText(text);
		String[] protocolLines = sdk.getProtocolLines();
		CheckBox agree = findViewById(R.id.ocr_guide_agree);
		// The protocol lines are joined with an empty separator into one checkbox label.
		agree.setText(TextUtils.join("", protocolLines));
		confirmButton = findViewById(R.id.ocr_guide_confirm);
		confirmButton.setText(sdk.getConfirmText());
		// The button is disabled until the checkbox listener below enables it with the box ticked.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		Button cancel = findViewById(R.id.ocr_guide_cancel);
		cancel.setText(sdk.getCancelText());
		cancel.setOnClickListener(this);
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				confirmButton.setEnabled(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only confirm and cancel have this listener, so every other click here is a cancel.
		if (v.getId() == R.id.ocr_guide_confirm) {
			startCapture();
		} else {
			decline();
		}
	}

	@Override
	public void onBackPressed() {
		decline();
	}

	/**
	 * The modes that check for the guide open CaptureActivity; the ID modes set ocrResult.type
	 * as startOcr does when no guide is needed.
	 */
	public void startCapture() {
		WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();
		WbCloudOcrSdk.OcrType mode = sdk.getOcrMode();
		Intent intent = new Intent(this, CaptureActivity.class);
		// FrontSide, Continus and VehicleLicenseFrontSide start on the front. BackSide and
		// VehicleLicenseBackSide start on the back. Other modes put no extra, so CaptureActivity
		// falls back to its default of true.
		if (mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide || mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeContinus
				|| mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide) {
			intent.putExtra(CaptureActivity.EXTRA_SHOULD_FRONT, true);
		} else if (mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide
				|| mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide) {
			intent.putExtra(CaptureActivity.EXTRA_SHOULD_FRONT, false);
		}
		if (mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide || mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeContinus) {
			// Continus starts on the front side, so it takes type 1 like FrontSide. BackSide takes
			// 2. Every other mode leaves type untouched.
			sdk.ocrResult.type = 1;
		} else if (mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide) {
			sdk.ocrResult.type = 2;
		}
		// Setting finished first makes a back press during closing return early in decline instead
		// of reporting a decline as well.
		finished = true;
		startActivity(intent);
		finish();
	}

	public void decline() {
		// This guard makes sure the result is reported only once.
		if (finished) {
			return;
		}
		finished = true;
		CaptureActivity.reportResult(CaptureActivity.CODE_DECLINED, getString(R.string.ocr_msg_declined), null);
		finish();
	}
}
