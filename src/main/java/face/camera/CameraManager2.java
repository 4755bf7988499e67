/*
 * Runs the lifecycle of a legacy Camera for the scanning preview: open, configure, start preview,
 * autofocus, torch and teardown, reporting failures to a listener. openCamera opens the only
 * camera or the first back-facing one, installs the error callback and sets display orientation,
 * which is also stored as the SDK crop mode. It then binds the surface, hands parameters to
 * CameraConfigurator and queues two preview buffers for PreviewFrameProcessor. Callers then use
 * startPreview and startFrameCallback. Most state-changing methods synchronize on the instance,
 * and the asynchronous error and autofocus callbacks lock it too and ignore events from any camera
 * other than the current one.
 */
package face.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import au.FrameSource;
import util.CameraSettings;
import util.EventTracker;
import ocr.scan.WbCloudOcrSdk;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class CameraManager2 {
	public static final String TAG = "b";
	/**
	 * ERROR_IO covers open, surface and start-preview failures; ERROR_RUNTIME is used only by the
	 * asynchronous error callback.
	 */
	private static final int ERROR_IO = -11;
	private static final int ERROR_RUNTIME = -12;
	/**
	 * Acts only on the first error from the current camera. It stops preview state and frame
	 * delivery and notifies the listener; the camera stays open until closeCamera or release.
	 */
	public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			synchronized (CameraManager2.this) {
				if (CameraManager2.this.camera != camera || CameraManager2.this.errorOccurred) {
					return;
				}
				CameraManager2.this.errorOccurred = true;
				CameraManager2.this.previewing = false;
				CameraManager2.this.focusing = false;
				CameraManager2.this.frameProcessor.stop();
				CameraManager2.this.notifyError(ERROR_RUNTIME, "Camera runtime error: " + error);
			}
		}
	};
	public final boolean useImageCrop;
	public Point targetSize;
	public Context context;
	public volatile Camera camera;
	public Camera.CameraInfo cameraInfo;
	public volatile boolean previewing = false;
	public volatile boolean focusing;
	public CameraConfigurator configurator;
	public PreviewFrameProcessor frameProcessor;
	/**
	 * Keeps one camera's runtime error from being reported twice; openCamera, closeCamera and
	 * closeWithError clear it.
	 */
	public boolean errorOccurred;
	public ErrorInfo errorInfo;
	public ErrorListener errorListener;

	public CameraManager2(Context context, FrameSource source, ErrorListener errorListener, boolean useImageCrop, Point size) {
		WLogger.d(TAG, "CameraManager: ");
		this.context = context.getApplicationContext();
		this.useImageCrop = useImageCrop;
		// A size must exceed 1 in both axes, otherwise the screen size from CameraSettings is
		// used; a valid size is copied.
		targetSize = isValidSize(size) ? new Point(size) :  CameraSettings.getInstance(this.context).getScreenSize();
		this.configurator = new CameraConfigurator(this.context, this.targetSize, useImageCrop);
		this.errorInfo = new ErrorInfo();
		this.errorListener = errorListener;
		this.frameProcessor = new PreviewFrameProcessor(this.context, source, useImageCrop, this.targetSize);
	}

	public static int rotationToDegrees(int rotation) {
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		case Surface.ROTATION_0:
		default:
			return 0;
		}
	}

	public static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public static boolean isValidSize(Point size) {
		return size != null && size.x > 1 && size.y > 1;
	}

	/**
	 * Needs cameraInfo filled by openCameraById. Example: a back camera with orientation 90 on
	 * display rotation 0 gives (90-0+360)%360 = 90; a front camera with orientation 270 at
	 * rotation 90 gives (360-0)%360 = 0. The crop mode is stored first because
	 * CameraConfigurator.getFocusArea reads it.
	 */
	public final void applyDisplayOrientation() {
		int displayRotation = rotationToDegrees(getDisplay(context).getOrientation());
		int rotation = cameraInfo.orientation;
		int degrees;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (360 - (rotation + displayRotation) % 360) % 360;
		} else {
			degrees = ((rotation - displayRotation) + 360) % 360;
		}
		WLogger.d(TAG, "camera.setDisplayOrientation(result) " + degrees);
		WbCloudOcrSdk.getInstance().setCropMode(degrees);
		camera.setDisplayOrientation(degrees);
	}

	public boolean isPreviewing() {
		return previewing;
	}

	/**
	 * Clears the listener last, so errors raised during closeCamera are still delivered.
	 */
	public synchronized void release() {
		frameProcessor.destroy();
		closeCamera();
		errorListener = null;
	}

	/**
	 * Returns true at once if already previewing. With no camera it tracks a failure event but
	 * does not call notifyError.
	 */
	public synchronized boolean startPreview() {
		WLogger.d(TAG, "startPreview ---------");
		if (previewing) {
			return true;
		}
		if (camera != null) {
			try {
				camera.startPreview();
				previewing = true;
				EventTracker.getInstance().track(context, "InitCameraSucceed", null, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				previewing = false;
				EventTracker.getInstance().track(context, "InitCameraFailed", e.toString(), null);
				notifyError(ERROR_IO, "Start preview error: " + e);
			}
		} else {
			EventTracker.getInstance().track(context, "InitCameraFailed", null, null);
		}
		return false;
	}

	public void clearFrameCallback() {
		frameProcessor.stop();
	}

	/**
	 * The field is nulled before the release runs, so callbacks that later gain the lock find a
	 * different camera and return.
	 */
	public synchronized void closeCamera() {
		Log.d(TAG, "synchronized closeCamera()");
		previewing = false;
		focusing = false;
		frameProcessor.stop();
		Camera theCamera = camera;
		camera = null;
		errorOccurred = false;
		if (theCamera != null) {
			Log.d(TAG, "synchronized closeCamera() camera not null");
			releaseCamera(theCamera);
		} else {
			Log.d(TAG, "synchronized closeCamera() camera null");
		}
	}

	/**
	 * One shared ErrorInfo is overwritten on each call. A tracking failure is swallowed so the
	 * listener still runs, and the listener is read into a local so a concurrent release that
	 * nulls it cannot break the check-then-call.
	 */
	public final void notifyError(int code, String msg) {
		errorInfo.setErrCode(code);
		errorInfo.setErrMsg(msg);
		Properties properties = new Properties();
		properties.put("errCode", code);
		if (!TextUtils.isEmpty(msg)) {
			properties.put("errMsg", msg);
		}
		try {
			EventTracker.getInstance().trackError(context, "ocrservice_camera_error", null, properties);
		} catch (RuntimeException e) {
			WLogger.w(TAG, "track camera error failed: " + e);
		}
		ErrorListener listener = this.errorListener;
		if (listener != null) {
			listener.onCameraError(errorInfo);
		}
	}

	/**
	 * Only applies while a camera is open and previewing.
	 */
	public synchronized boolean updateFocusArea(Rect previewRect, Rect inputRect) {
		if (camera == null || !previewing) {
			return false;
		}
		return configurator.updateFocusArea(camera, previewRect, inputRect);
	}

	/**
	 * Allows one request in flight and returns false while another is pending. The flag is cleared
	 * under the lock in the callback, but the caller's callback runs outside it, and only if the
	 * same camera is still current and previewing.
	 */
	public synchronized boolean autoFocus(final Camera.AutoFocusCallback callback) {
		if (camera != null && previewing && !focusing) {
			focusing = true;
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						boolean dispatch;
						synchronized (CameraManager2.this) {
							focusing = false;
							dispatch = CameraManager2.this.camera == camera && previewing;
						}
						if (dispatch && callback != null) {
							callback.onAutoFocus(success, camera);
						}
					}
				});
				return true;
			} catch (RuntimeException re) {
				// Without this reset a throwing autoFocus call would leave focusing set and block
				// every later request.
				focusing = false;
				WLogger.w(TAG, "autoFocus failed: " + re);
			}
		}
		return false;
	}

	/**
	 * Size is width*height*bitsPerPixel/8; for 1280x720 NV21 (12 bits) that is 921600*12/8 =
	 * 1382400 bytes. The camera delivers frames only into queued buffers, and two are queued here.
	 */
	public final boolean configurePreviewBuffers(Camera theCamera) {
		try {
			Camera.Parameters parameters = theCamera.getParameters();
			Camera.Size previewSize = parameters.getPreviewSize();
			int bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
			// Computed in long so large sizes fail the bounds check instead of overflowing int.
			long bufferSize = (long) previewSize.width * previewSize.height;
			bufferSize = bufferSize * bitsPerPixel / 8L;
			if (bitsPerPixel <= 0 || bufferSize <= 0 || bufferSize > Integer.MAX_VALUE) {
				WLogger.e(TAG, "invalid preview buffer size: " + bufferSize);
				return false;
			}

			theCamera.setPreviewCallbackWithBuffer(frameProcessor);
			for (int i = 0; i < 2; i++) {
				theCamera.addCallbackBuffer(new byte[(int) bufferSize]);
			}
			return true;
		} catch (RuntimeException re) {
			WLogger.e(TAG, "configure preview buffers failed: " + re);
			return false;
		}
	}

	public synchronized boolean startFrameCallback(Handler handler) {
		if (camera == null || handler == null) {
			return false;
		}
		frameProcessor.start(handler, camera);
		return true;
	}

	/**
	 * Returns true without reconfiguring if a camera is already open, so a size set by
	 * updatePreviewSize takes effect only after a close and reopen. The error callback is
	 * installed before setup and the orientation is set before configureCamera; each failure
	 * afterward tears down through closeWithError.
	 */
	public synchronized boolean openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return true;
		}
		if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			notifyError(ERROR_IO, "Open Camera error:surface is invalid");
			return false;
		}
		try {
			// -1 requests no particular id, so openCameraById takes the only camera or the first
			// back-facing one.
			camera = openCameraById(-1);
			errorOccurred = false;
			if (camera == null) {
				notifyError(ERROR_IO, "Open Camera error:camera is null");
				return false;
			}
			camera.setErrorCallback(errorCallback);
			applyDisplayOrientation();

			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException ioe) {
				return closeWithError("Open Camera error:setPreviewDisplay failed: " + ioe, ioe);
			}

			Camera.Parameters parameters = camera.getParameters();
			if (!configurator.configureCamera(parameters, camera)) {
				return closeWithError("Open Camera error:set parameters failed", null);
			}

			if (!configurePreviewBuffers(camera)) {
				return closeWithError("Open Camera error:configure preview buffers failed", null);
			}
			WLogger.d(TAG, "setDesiredCameraParameters end");
			return true;
		} catch (RuntimeException re) {
			return closeWithError("Open Camera error: " + re, re);
		}
	}

	/**
	 * Same teardown as closeCamera, minus the focusing reset, followed by an ERROR_IO notice; it
	 * returns false in every case so openCamera can return its result directly.
	 */
	public final boolean closeWithError(String message, Exception throwable) {
		Camera theCamera = camera;
		camera = null;
		errorOccurred = false;
		previewing = false;
		frameProcessor.stop();
		releaseCamera(theCamera);
		notifyError(ERROR_IO, message);
		if (throwable != null) {
			throwable.printStackTrace();
		}
		return false;
	}

	/**
	 * cameraInfo is replaced on each call. A single camera is opened whatever its facing;
	 * otherwise a valid id wins, then the first back-facing camera, and null if there is none.
	 * Camera.open can throw RuntimeException, which openCamera catches.
	 */
	public final Camera openCameraById(int cameraId) {
		cameraInfo = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras <= 0) {
			return null;
		}

		if (1 == numCameras) { //该设备只有1个相机，打开这一个
			Camera cameraObj = Camera.open(0);
			Camera.getCameraInfo(0, cameraInfo);
			return cameraObj;
		}

		if (cameraId >= 0 && cameraId < numCameras) {
			Camera cameraObj = Camera.open(cameraId);
			Camera.getCameraInfo(cameraId, cameraInfo);
			return cameraObj;
		}

		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Camera cameraObj = Camera.open(i);
				WLogger.i(TAG, "打开相机成功");
				return cameraObj;
			}
		}
		return null;
	}

	/**
	 * Builds a new configurator, which recomputes the focus rectangle for the new size; an open
	 * camera keeps its current parameters.
	 */
	public synchronized void updatePreviewSize(Point size) {
		if (!isValidSize(size)) {
			return;
		}
		targetSize = new Point(size);
		frameProcessor.setTargetSize(targetSize);
		configurator = new CameraConfigurator(context, targetSize, useImageCrop);
	}

	/**
	 * Each step has its own try so one failure cannot skip the final release. The error callback
	 * is cleared first so teardown errors are not reported, and the buffer callback is cleared
	 * before preview stops.
	 */
	public final void releaseCamera(Camera theCamera) {
		if (theCamera != null) {
			try {
				theCamera.setErrorCallback(null);
			} catch (Exception e) {
				WLogger.w(TAG, "clear camera error callback failed: " + e);
			}
			try {
				theCamera.cancelAutoFocus();
			} catch (Exception e) {
				WLogger.w(TAG, "cancel auto focus failed: " + e);
			}
			try {
				theCamera.setPreviewCallbackWithBuffer(null);
			} catch (Exception e) {
				WLogger.w(TAG, "clear preview callback failed: " + e);
			}
			try {
				theCamera.stopPreview();
			} catch (Exception e) {
				WLogger.w(TAG, "stop preview failed: " + e);
			}
			try {
				theCamera.release();
			} catch (Exception e) {
				WLogger.w(TAG, "release camera failed: " + e);
			}
		}
	}

	/**
	 * Returns false with no camera, without FLASH_MODE_OFF support, or when the camera rejects the
	 * change.
	 */
	public synchronized boolean turnOffFlash() {
		if (camera == null) {
			return false;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				return false;
			}
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException re) {
			WLogger.w(TAG, "Could not set flash mode: " + re);
		}
		return false;
	}

	/**
	 * Same rules as turnOffFlash, using FLASH_MODE_TORCH.
	 */
	public synchronized boolean turnOnTorch() {
		if (camera == null) {
			return false;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return false;
			}
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException re) {
			WLogger.w(TAG, "Could not set flash mode: " + re);
		}
		return false;
	}

	public CameraConfigurator getConfigurator() {
		return configurator;
	}

	public PreviewFrameProcessor getFrameProcessor() {
		return frameProcessor;
	}

	/**
	 * Inner class; notifyError reuses a single instance per manager, so a listener that keeps it
	 * sees later errors overwrite its values.
	 */
	public class ErrorInfo {
		public int errCode = 0;
		public String errMsg = null;

		public int getErrCode() {
			return errCode;
		}

		public void setErrCode(int errCode) {
			this.errCode = errCode;
		}

		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		public String getErrMsg() {
			return errMsg;
		}
	}

	public interface ErrorListener {
		void onCameraError(ErrorInfo errInfo);
	}
}
