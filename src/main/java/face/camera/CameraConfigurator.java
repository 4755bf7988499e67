/*
 * Chooses and applies preview settings for an android.hardware.Camera used by the scanner, and
 * converts view-pixel rectangles into the camera's -1000..1000 focus and metering coordinate
 * space. configureCamera is the entry point. It takes a cached size from CameraSettings, or else
 * picks one from the supported sizes, then tries applyParameters, which also sets the focus mode
 * and focus areas. If that fails, it retries applySafeParameters with a fallback size. After
 * success it reads the applied size back, requires NV21, and publishes the size to CameraSettings,
 * the OCR SDK singleton and ParamStore. The volatile autoFocus and continuousFocus flags record
 * which focus mode was set, and updateFocusArea later retargets focus on an open camera.
 */
package face.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import params.ParamStore;
import util.CameraSettings;
import util.CryptoUtil;
import ocr.scan.WbCloudOcrSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraConfigurator {
	public static final String TAG = "a";
	public final Context context;
	/**
	 * View size in pixels, used as the span when getFocusArea maps focusRect into camera
	 * coordinates.
	 */
	public Point viewSize;
	/**
	 * Written by configureCamera before applyParameters or applySafeParameters run; both
	 * dereference it, so it must be non-null by then.
	 */
	public volatile Point previewSize;
	/**
	 * Scan frame in view pixels, taken from the crop frame or the full frame depending on
	 * useImageCrop at construction.
	 */
	public Rect focusRect;
	public CameraSettings settings;
	public volatile boolean continuousFocus = false;
	public volatile boolean autoFocus = false;

	public CameraConfigurator(Context context, Point viewSize, boolean useImageCrop) {
		this.context = context;
		this.viewSize = viewSize;
		settings = CameraSettings.getInstance(context);
		focusRect = useImageCrop ? settings.getCropFrameRect(viewSize) : settings.getFrameRect(viewSize);
	}

	// Maps a pixel coordinate to the camera area space of -1000..1000.
	public static int toCameraCoord(int value, int span) {
		// The long product avoids int overflow before the division. Example: value 320 with span
		// 640 gives 320*2000/640-1000 = 0, and value 640 gives 1000; results past either end are
		// clamped.
		long coord = (long) value * 2000 / span - 1000;
		return (int) Math.max(-1000, Math.min(1000, coord));
	}

	/**
	 * Returns the first 1280x720 entry as soon as it is seen; otherwise 640x480 if listed;
	 * otherwise the camera's current preview size.
	 */
	public static Point choosePreviewSize(Camera.Parameters parameters, Point viewSize) {
		Camera.Size defaultSize = parameters.getPreviewSize();
		WLogger.d(TAG, "camera default resolution " + defaultSize.width + "x" + defaultSize.height);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			WLogger.w(TAG, "Device returned no supported preview sizes; using default");
			return new Point(defaultSize.width, defaultSize.height);
		}

		boolean has640x480 = false;
		for (Camera.Size size : sizes) {
			WLogger.d(TAG, "preview-SIZE width=" + size.width + " height=" + size.height);
			if (size.width == 1280 && size.height == 720) {
				return new Point(size.width, size.height);
			}
			if (size.width == 640 && size.height == 480) {
				has640x480 = true;
			}
		}

		if (has640x480) {
			return new Point(640, 480);
		}

		return new Point(defaultSize.width, defaultSize.height);
	}

	/**
	 * Returns null for null or empty input, a non-positive preview size, or a rectangle that lies
	 * wholly outside the preview. Example in 640x480: (100,50,540,430) maps to
	 * (-688,-792,687,791), since 100*2000/640 truncates to 312 and 312-1000 = -688.
	 */
	public static Rect clampToPreview(Rect source, int previewWidth, int previewHeight) {
		if (source == null || source.isEmpty() || previewWidth <= 0 || previewHeight <= 0) {
			return null;
		}

		int left = Math.max(0, Math.min(previewWidth, source.left));
		int top = Math.max(0, Math.min(previewHeight, source.top));
		int right = Math.max(0, Math.min(previewWidth, source.right));
		int bottom = Math.max(0, Math.min(previewHeight, source.bottom));
		// A rectangle lying entirely past one edge clamps to zero width or height here.
		if (right <= left || bottom <= top) {
			return null;
		}

		Rect result = new Rect(
				toCameraCoord(left, previewWidth),
				toCameraCoord(top, previewHeight),
				toCameraCoord(right, previewWidth),
				toCameraCoord(bottom, previewHeight));
		// Integer truncation can give both edges the same camera value when the span exceeds 2000
		// pixels and the rectangle is one pixel wide.
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * Prefers 640x480 if supported; otherwise uses the size reported before any change, then the
	 * current size. Returns null only when neither exists.
	 */
	public final Point fallbackPreviewSize(Camera.Parameters parameters, Camera.Size originalPreviewSize) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (size.width == 640 && size.height == 480) {
					return new Point(size.width, size.height);
				}
			}
		}

		Camera.Size fallback = originalPreviewSize != null ? originalPreviewSize : parameters.getPreviewSize();
		if (fallback == null) {
			return null;
		}
		return new Point(fallback.width, fallback.height);
	}

	/**
	 * Crop mode is the display rotation stored by CameraManager2.applyDisplayOrientation. Example:
	 * view 1080x1920, mode 90, focusRect (100,400,980,1000) gives left 400*2000/1920-1000 = -584,
	 * top -815, width 625, height 1629, and so (-584,-815,41,814).
	 */
	public Rect getFocusArea() {
		int cropMode = WbCloudOcrSdk.getInstance().getCropMode();
		int left;
		int top;
		int width;
		int height;
		// For 90/270 rotations the view axes are swapped relative to the camera sensor.
		if (cropMode == 90 || cropMode == 270) {
			left = focusRect.top * 2000 / viewSize.y - 1000;
			top = focusRect.left * 2000 / viewSize.x - 1000;
			width = focusRect.height() * 2000 / viewSize.y;
			height = focusRect.width() * 2000 / viewSize.x;
		} else {
			left = focusRect.left * 2000 / viewSize.x - 1000;
			top = focusRect.top * 2000 / viewSize.y - 1000;
			width = focusRect.width() * 2000 / viewSize.x;
			height = focusRect.height() * 2000 / viewSize.y;
		}
		// Width and height are added before clamping, so a rectangle starting left of -1000 keeps
		// its unclamped right edge.
		int right = left + width;
		int clampedRight = Math.min(1000, right);
		int bottom = top + height;
		int clampedBottom = Math.min(1000, bottom);
		int clampedLeft = Math.max(-1000, left);
		int clampedTop = Math.max(-1000, top);
		return new Rect(clampedLeft, clampedTop, clampedRight, clampedBottom);
	}

	/**
	 * Builds a semicolon-separated key=value string and stores it with ParamStore.setDeviceInfo.
	 * If the OCR mode matches none of the four types, the model key is omitted.
	 */
	public final void sendConfigReport(Context context) {
		String st = CryptoUtil.getDeviceStatus(context);
		StringBuilder deviceInfo = new StringBuilder();
		// Reads the size from CameraSettings, so it must run after configureCamera has stored the
		// applied size, as configureCamera itself does.
		Point previewSize = CameraSettings.getInstance(context).getPreviewSize();
		deviceInfo.append("ps=" + previewSize.x + "x" + previewSize.y + ";");
		if (WbCloudOcrSdk.OcrType.WBOCRSDKTypeFrontSide == WbCloudOcrSdk.getInstance().getOcrMode()) {
			deviceInfo.append("model=idFront;");
		} else if (WbCloudOcrSdk.OcrType.WBOCRSDKTypeBackSide == WbCloudOcrSdk.getInstance().getOcrMode()) {
			deviceInfo.append("model=idBack;");
		} else if (WbCloudOcrSdk.OcrType.WBOCRSDKTypeContinus == WbCloudOcrSdk.getInstance().getOcrMode()) {
			deviceInfo.append("model=idBoth;");
		} else if (WbCloudOcrSdk.OcrType.WBOCRSDKTypeNormal == WbCloudOcrSdk.getInstance().getOcrMode()) {
			deviceInfo.append("model=idStandard;");
		}
		deviceInfo.append("sdkType=").append("nor").append(";");
		deviceInfo.append("dt=").append("Android").append(";");
		deviceInfo.append("dv=").append(String.valueOf(Build.VERSION.SDK_INT)).append(";");
		deviceInfo.append("dm=").append(Build.MODEL).append(";");
		deviceInfo.append("st=").append(st).append(";");
		deviceInfo.append("wv=").append("v3.7.2");
		ParamStore.setDeviceInfo(deviceInfo.toString());
	}

	public boolean configureCamera(Camera.Parameters parameters, Camera camera) {
		// Captured before any change so the fallback can return to the device's own size.
		Camera.Size defaultPreviewSize = parameters.getPreviewSize();
		Point cachedPreviewSize = settings.getPreviewSize();
		// Once a successful configure has stored a size, later opens reuse it without searching
		// the supported sizes again.
		previewSize = cachedPreviewSize != null ? cachedPreviewSize : choosePreviewSize(parameters, viewSize);

		if (!applyParameters(parameters, camera)) {
			WLogger.w(TAG, "retry camera parameters with safe fallback");
			// Parameters are fetched again because applyParameters has already mutated the first
			// object (size, format, focus mode) before the camera rejected it.
			previewSize = fallbackPreviewSize(camera.getParameters(), defaultPreviewSize);
			if (previewSize == null || !applySafeParameters(camera.getParameters(), camera)) {
				return false;
			}
		}

		// The camera may adjust requested values, so the reported size, not the requested one, is
		// what gets stored and published; anything other than NV21 counts as failure.
		Camera.Parameters appliedParameters = camera.getParameters();
		Camera.Size appliedPreviewSize = appliedParameters.getPreviewSize();
		if (appliedPreviewSize == null || appliedParameters.getPreviewFormat() != ImageFormat.NV21) {
			WLogger.e(TAG, "camera did not apply the required NV21 preview parameters");
			return false;
		}

		previewSize = new Point(appliedPreviewSize.width, appliedPreviewSize.height);
		// Stored here so the next configureCamera reuses it and sendConfigReport reads the applied
		// size.
		settings.setPreviewSize(previewSize);
		WbCloudOcrSdk.getInstance().setPreviewWidth(previewSize.x);
		WbCloudOcrSdk.getInstance().setPreviewHeight(previewSize.y);
		sendConfigReport(context.getApplicationContext());
		return true;
	}

	/**
	 * Passes copies of both rectangles to settings.getPreviewCaptureRect to get preview pixels,
	 * then clampToPreview converts them to camera coordinates. One area of weight 1000 is set for
	 * focus and/or metering, whichever the device supports. Returns true when it supports neither,
	 * and false on bad input or a RuntimeException.
	 */
	public boolean updateFocusArea(Camera camera, Rect previewRect, Rect inputRect) {
		if (camera == null || previewRect == null || previewRect.isEmpty() || inputRect == null
				|| inputRect.isEmpty()) {
			return false;
		}

		try {
			Camera.Parameters parameters = camera.getParameters();
			int maxFocusAreas = parameters.getMaxNumFocusAreas();
			int maxMeteringAreas = parameters.getMaxNumMeteringAreas();
			if (maxFocusAreas <= 0 && maxMeteringAreas <= 0) {
				return true;
			}

			Camera.Size appliedPreviewSize = parameters.getPreviewSize();
			if (appliedPreviewSize == null || appliedPreviewSize.width <= 0 || appliedPreviewSize.height <= 0) {
				return false;
			}

			Rect mappedRect = settings.getPreviewCaptureRect(new Rect(inputRect), new Rect(previewRect),
					appliedPreviewSize.width, appliedPreviewSize.height);
			mappedRect = clampToPreview(mappedRect, appliedPreviewSize.width, appliedPreviewSize.height);
			if (mappedRect == null) {
				return false;
			}

			List<Camera.Area> areas = Collections.singletonList(new Camera.Area(mappedRect, 1000));
			if (maxFocusAreas > 0) {
				parameters.setFocusAreas(areas);
			}
			if (maxMeteringAreas > 0) {
				parameters.setMeteringAreas(areas);
			}
			camera.setParameters(parameters);
			WLogger.d(TAG, "updated focus area for cropped preview: " + mappedRect);
			return true;
		} catch (RuntimeException e) {
			WLogger.w(TAG, "update cropped preview focus area failed: " + e);
			return false;
		}
	}

	public boolean isAutoFocus() {
		return autoFocus;
	}

	/**
	 * Resets both flags first so a value from an earlier configure cannot survive. After login
	 * succeeds, auto focus is preferred; otherwise the order is continuous video, continuous
	 * picture, auto, fixed, and with none of these the mode is left unchanged. Any exception,
	 * including setParameters rejecting the set, returns false so configureCamera falls back.
	 */
	public final boolean applyParameters(Camera.Parameters parameters, Camera camera) {
		try {
			WLogger.d(TAG, "Setting preview size: " + previewSize);
			parameters.setPreviewSize(previewSize.x, previewSize.y);
			parameters.setPreviewFormat(ImageFormat.NV21);
			this.continuousFocus = false;
			this.autoFocus = false;
			List<String> modes = parameters.getSupportedFocusModes();

			// With login confirmed, auto mode is chosen ahead of the continuous modes, leaving
			// focus to explicit autoFocus calls.
			if (WbCloudOcrSdk.getInstance().isLoginOk() && (modes != null) && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				WLogger.d(TAG, "FOCUS_MODE_AUTOFUCUS" + WbCloudOcrSdk.getInstance().isLoginOk());
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				this.autoFocus = true;
			} else {
				if (modes != null) {
					if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						this.continuousFocus = true;
						WLogger.d(TAG, "FOCUS_MODE_CONTINUOUS_VIDEO");
					} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						this.continuousFocus = true;
						WLogger.d(TAG, "FOCUS_MODE_CONTINUOUS_PICTURE");
					} else {
						if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							this.autoFocus = true;
							WLogger.d(TAG, "FOCUS_MODE_AUTO");
						} else {
							if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
								WLogger.d(TAG, "FOCUS_MODE_FIXED");
							}
						}
					}
				}
			}

			// Failing to build or set focus areas is only logged; the size, format and focus mode
			// are still applied below.
			try {
				if (parameters.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> middleArea = new ArrayList<>();
					Rect symmetricalRegion = getFocusArea();
					middleArea.add(new Camera.Area(symmetricalRegion, 1000));
					parameters.setFocusAreas(middleArea);

					// Metering is set only inside the focus-area branch, so a device with metering
					// areas but no focus areas gets neither.
					if (parameters.getMaxNumMeteringAreas() > 0) {
						parameters.setMeteringAreas(middleArea);
					}
				}
			} catch (RuntimeException re) {
				WLogger.w(TAG, "set focus area failed: " + re);
			}
			camera.setParameters(parameters);
			return true;
		} catch (Exception re) {
			re.printStackTrace();
			WLogger.e(TAG, "set camera parameters failed: " + re);
			return false;
		}
	}

	/**
	 * Sets only size and format and keeps the device's current focus mode, deriving the flags from
	 * it. A null format list is accepted; only a list lacking NV21 fails.
	 */
	public final boolean applySafeParameters(Camera.Parameters parameters, Camera camera) {
		try {
			List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
			if (previewFormats != null && !previewFormats.contains(ImageFormat.NV21)) {
				WLogger.e(TAG, "safe camera parameters failed: NV21 is unsupported");
				return false;
			}

			parameters.setPreviewSize(previewSize.x, previewSize.y);
			parameters.setPreviewFormat(ImageFormat.NV21);
			String focusMode = parameters.getFocusMode();
			autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode);
			continuousFocus = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode)
					|| Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			WLogger.e(TAG, "safe camera parameters failed: " + e);
			return false;
		}
	}
}
