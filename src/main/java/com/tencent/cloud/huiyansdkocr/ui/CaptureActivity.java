package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.selmeVan.demo.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkocr.net.Param;

import au.FrameSource;
import callback.ErrorCallback;
import callback.FrameCallback;
import callback.RecognizeCallback;
import callback.ResultCallback;
import face.camera.CameraManager2;
import model.ErrorInfo;
import ocr.scan.OcrScanner;
import ocr.scan.WbCloudOcrSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Captures one card side: the camera's preview frames go through PreviewFrameProcessor to this
 * FrameSource and on to OcrScanner. Continus goes on to the back side after the front. The result
 * goes to WbCloudOcrSdk's ResultCallback, or back to the two-side screen that started it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, FrameSource,
		CameraManager2.ErrorListener, FrameCallback, ErrorCallback, RecognizeCallback {
	public static final String TAG = "CaptureActivity";
	public static final String EXTRA_SHOULD_FRONT = "ShouldFront";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_MSG = "msg";
	public static final String EXTRA_RESULT = "result";
	public static final String CODE_SUCCESS = "0";
	public static final String CODE_CANCELED = "200101";
	public static final String CODE_DECLINED = "200102";
	public static final String CODE_TIMEOUT = "200103";

	public WbCloudOcrSdk.OcrType mode;
	public volatile WbCloudOcrSdk.OcrType side;
	public CameraManager2 cameraManager;
	public Handler frameHandler;
	public TextView tipView;
	public volatile boolean scannerReady;
	public boolean finished;
	/**
	 * Ends the screen when the SDK's scanTime passes after scanning starts with no result.
	 */
	public final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			finishWithResult(CODE_TIMEOUT, getString(R.string.ocr_msg_timeout), null);
		}
	};

	/**
	 * Bank card and driver licence have one side; the vehicle licence modes and the ID modes take
	 * the front or back side that ShouldFront gives.
	 */
	public static WbCloudOcrSdk.OcrType sideOf(WbCloudOcrSdk.OcrType mode, boolean front) {
		switch (mode) {
		case WBOCRSDKTypeBankSide:
		case WBOCRSDKTypeDriverLicenseSide:
			return mode;
		case WBOCRSDKTypeVehicleLicenseNormal:
		case WBOCRSDKTypeVehicleLicenseFrontSide:
		case WBOCRSDKTypeVehicleLicenseBackSide:
			return front ? WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide
					: WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseBackSide;
		default:
			return front ? WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide : WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide;
		}
	}

	/**
	 * Copies every public non-static, non-primitive field that is set in from into to, so one
	 * side's result fills its part of a two-side result.
	 */
	public static <T> T copyFilledFields(Object from, T to) {
		try {
			for (Field field : to.getClass().getFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) {
					continue;
				}
				Object value = field.get(from);
				if (value != null) {
					field.set(to, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return to;
	}

	public static boolean isTwoSideMode(WbCloudOcrSdk.OcrType mode) {
		return mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeNormal
				|| mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeVehicleLicenseNormal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_activity_capture);
		WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();
		if (!TextUtils.isEmpty(sdk.getTitleBarTitle())) {
			setTitle(sdk.getTitleBarTitle());
		}
		tipView = findViewById(R.id.ocr_tip);
		tipView.setText(TextUtils.isEmpty(sdk.getCustomerCamReason()) ? sdk.getCameraReasonText() : sdk.getCustomerCamReason());
		mode = sdk.getOcrMode();
		side = sideOf(mode, getIntent().getBooleanExtra(EXTRA_SHOULD_FRONT, true));
		frameHandler = new Handler(Looper.getMainLooper());
		cameraManager = new CameraManager2(this, this, this, false, null);
		SurfaceView preview = findViewById(R.id.ocr_preview);
		preview.getHolder().addCallback(this);
		OcrScanner.getInstance().prepareRecognize(this, Param.getOrderNo(), Param.getAppId(), Param.getVersion(),
				sdk.nonce, sdk.userId, sdk.sign, new ResultCallback() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								scannerReady = true;
								cameraManager.startFrameCallback(frameHandler);
								if (WbCloudOcrSdk.getInstance().getScanTime() > 0 && !isDestroyed()) {
									frameHandler.postDelayed(scanTimeout, WbCloudOcrSdk.getInstance().getScanTime());
								}
							}
						});
					}

					@Override
					public void onFail(final String code, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finishWithResult(code, msg, null);
							}
						});
					}
				});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!cameraManager.openCamera(holder) || !cameraManager.startPreview()) {
			return;
		}
		cameraManager.turnOffFlash();
		if (cameraManager.getConfigurator().isAutoFocus()) {
			cameraManager.autoFocus(null);
		}
		if (scannerReady) {
			cameraManager.startFrameCallback(frameHandler);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraManager.closeCamera();
	}

	/**
	 * OcrScanner reads the frame later on its decode thread while the buffer goes back to the
	 * camera, so it gets a copy. Reading side and handing the frame on hold the lock that
	 * onResult turns side under, so a frame takes the side from before or after a turn.
	 */
	@Override
	public void onFrame(byte[] data, int width, int height, Rect captureRect, Rect previewRect) {
		if (finished) {
			return;
		}
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		synchronized (this) {
			OcrScanner.getInstance().processPreviewFrame(data.clone(), portrait, width, height,
					WbCloudOcrSdk.getInstance().getThemeColor(), side, captureRect, previewRect, this, this, this);
		}
	}

	@Override
	public void onFrame(final boolean clear, final boolean border, final boolean tooSmall) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int tip = !clear ? R.string.ocr_tip_unclear : tooSmall ? R.string.ocr_tip_too_small
						: border ? R.string.ocr_tip_hold : R.string.ocr_tip_no_border;
				tipView.setText(tip);
			}
		});
	}

	@Override
	public void onError(final ErrorInfo errorInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tipView.setText(errorInfo.getMessage());
			}
		});
	}

	/**
	 * Continus turns to the back side here, before the scanner takes its next frame; the rest
	 * runs on the UI thread.
	 */
	@Override
	public void onResult(final boolean success, final ErrorInfo errorInfo, final Parcelable result) {
		final WbCloudOcrSdk.OcrType resultSide;
		final boolean turn;
		synchronized (this) {
			resultSide = side;
			turn = success && mode == WbCloudOcrSdk.OcrType.WBOCRSDKTypeContinus
					&& resultSide == WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide;
			if (turn) {
				side = WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide;
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!success) {
					finishWithResult(errorInfo.getCode(), errorInfo.getMessage(), null);
				} else {
					onRecognized(resultSide, turn, result);
				}
			}
		});
	}

	/**
	 * The ID modes started by WbCloudOcrSdk.startOcr fill the SDK's ocrResult side by side, as
	 * setOcrResult keeps it; the other results go out as they are.
	 */
	public void onRecognized(WbCloudOcrSdk.OcrType resultSide, boolean turn, Parcelable result) {
		WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();
		boolean idSide = resultSide == WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide
				|| resultSide == WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide;
		if (!idSide || isTwoSideMode(mode)) {
			finishWithResult(CODE_SUCCESS, getString(R.string.ocr_msg_success), result);
			return;
		}
		sdk.setOcrResult(copyFilledFields(result, sdk.ocrResult));
		if (turn) {
			tipView.setText(R.string.ocr_tip_turn_back);
			return;
		}
		finishWithResult(CODE_SUCCESS, getString(R.string.ocr_msg_success), sdk.ocrResult);
	}

	@Override
	public void onCameraError(final CameraManager2.ErrorInfo errInfo) {
		final String code = String.valueOf(errInfo.getErrCode());
		final String msg = errInfo.getErrMsg();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishWithResult(code, msg, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithResult(CODE_CANCELED, getString(R.string.ocr_msg_canceled), null);
	}

	/**
	 * Reports once: to the two-side screen that started this one, or through the SDK's
	 * ResultCallback.
	 */
	public void finishWithResult(String code, String msg, Parcelable result) {
		if (finished) {
			return;
		}
		finished = true;
		WLogger.d(TAG, "finish code=" + code + ",msg=" + msg);
		if (isTwoSideMode(mode)) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code).putExtra(EXTRA_MSG, msg)
					.putExtra(EXTRA_RESULT, result));
		} else {
			reportResult(code, msg, result);
		}
		finish();
	}

	/**
	 * Marks the SDK's run completed and tells its ResultCallback, if one is set.
	 */
	public static void reportResult(String code, String msg, Parcelable result) {
		WbCloudOcrSdk.getInstance().setCompleted(true);
		WbCloudOcrSdk.ResultCallback callback = WbCloudOcrSdk.getInstance().getResultCallback();
		if (callback != null) {
			callback.onResult(code, msg, result);
		}
	}

	@Override
	protected void onDestroy() {
		frameHandler.removeCallbacks(scanTimeout);
		cameraManager.release();
		OcrScanner.getInstance().quitRecognize();
		super.onDestroy();
	}
}
