/*
 * Runs a two-side capture. Each tap on front or back starts CaptureActivity for a result, with
 * ShouldFront set for that side. Each successful side is merged into result by copyFilledFields.
 * Confirm becomes enabled only after both sides have succeeded at least once. Every exit goes
 * through report, which reports once through CaptureActivity.reportResult and finishes.
 */
package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmeVan.demo.R;

import ocr.scan.WbCloudOcrSdk;

/**
 * Captures the two sides of a card, each through CaptureActivity, shows what came back and
 * reports both sides through WbCloudOcrSdk's ResultCallback on confirm.
 */
public abstract class TwoSideActivity extends Activity implements View.OnClickListener {
	/**
	 * The request codes tell onActivityResult which side came back.
	 */
	public static final int REQUEST_FRONT = 1;
	public static final int REQUEST_BACK = 2;
	public Parcelable result;
	/**
	 * These flags are only ever OR-ed, so they stay true. A side captured again just overwrites
	 * its non-null fields.
	 */
	public boolean frontDone;
	public boolean backDone;
	public TextView resultView;
	public Button confirmButton;
	public boolean finished;

	/**
	 * The result both sides are copied into.
	 */
	public abstract Parcelable newResult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_activity_two_side);
		// newResult is called once, and the object it returns is the single merge target for both
		// sides.
		result = newResult();
		resultView = findViewById(R.id.ocr_result);
		confirmButton = findViewById(R.id.ocr_confirm);
		confirmButton.setText(WbCloudOcrSdk.getInstance().getConfirmText());
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.ocr_front).setOnClickListener(this);
		findViewById(R.id.ocr_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ocr_confirm) {
			report(CaptureActivity.CODE_SUCCESS, getString(R.string.ocr_msg_success), result);
			return;
		}
		boolean front = v.getId() == R.id.ocr_front;
		startActivityForResult(new Intent(this, CaptureActivity.class).putExtra(CaptureActivity.EXTRA_SHOULD_FRONT, front),
				front ? REQUEST_FRONT : REQUEST_BACK);
	}

	/**
	 * A side the user left keeps this screen open; a failed capture ends it with that error.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no Intent there is no code to act on, so the screen stays as it is.
		if (data == null) {
			return;
		}
		String code = data.getStringExtra(CaptureActivity.EXTRA_CODE);
		if (CaptureActivity.CODE_SUCCESS.equals(code)) {
			CaptureActivity.copyFilledFields(data.getParcelableExtra(CaptureActivity.EXTRA_RESULT), result);
			// A front success (request code 1) sets frontDone and leaves backDone unchanged.
			// Confirm then waits until the back also succeeds.
			frontDone |= requestCode == REQUEST_FRONT;
			backDone |= requestCode == REQUEST_BACK;
			resultView.setText(result.toString());
			confirmButton.setEnabled(frontDone && backDone);
		} else if (!CaptureActivity.CODE_CANCELED.equals(code)) {
			report(code, data.getStringExtra(CaptureActivity.EXTRA_MSG), null);
		}
	}

	@Override
	public void onBackPressed() {
		report(CaptureActivity.CODE_CANCELED, getString(R.string.ocr_msg_canceled), null);
	}

	public void report(String code, String msg, Parcelable parcelable) {
		// This guard makes sure the result is reported only once.
		if (finished) {
			return;
		}
		finished = true;
		CaptureActivity.reportResult(code, msg, parcelable);
		finish();
	}
}
