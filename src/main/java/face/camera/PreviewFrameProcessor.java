package face.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import au.FrameSource;
import util.CameraSettings;

/**
 * Receives the camera's buffered preview frames and, between start and stop, hands each one on
 * the given handler to the FrameSource, then returns the buffer with addCallbackBuffer.
 */
public class PreviewFrameProcessor implements Camera.PreviewCallback {
	public static final String TAG = "c";
	public final Context context;
	public final boolean useImageCrop;
	public FrameSource source;
	public Point targetSize;
	public Handler handler;
	public Camera camera;
	public Camera.Size previewSize;

	public PreviewFrameProcessor(Context context, FrameSource source, boolean useImageCrop, Point targetSize) {
		this.context = context;
		this.source = source;
		this.useImageCrop = useImageCrop;
		this.targetSize = targetSize;
	}

	public synchronized void start(Handler handler, Camera camera) {
		this.previewSize = camera.getParameters().getPreviewSize();
		this.handler = handler;
		this.camera = camera;
	}

	public synchronized void stop() {
		handler = null;
		camera = null;
	}

	public synchronized void destroy() {
		stop();
		source = null;
	}

	public synchronized void setTargetSize(Point targetSize) {
		this.targetSize = targetSize;
	}

	/**
	 * A frame that comes while stopped goes straight back to the camera that sent it; one posted
	 * before stop is not handed on but still returned.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, final Camera theCamera) {
		final Handler theHandler;
		synchronized (this) {
			theHandler = camera == theCamera ? handler : null;
		}
		if (theHandler == null) {
			returnBuffer(theCamera, data);
			return;
		}
		theHandler.post(new Runnable() {
			@Override
			public void run() {
				FrameSource theSource;
				Camera.Size size;
				Point target;
				synchronized (PreviewFrameProcessor.this) {
					theSource = camera == theCamera ? source : null;
					size = previewSize;
					target = targetSize;
				}
				if (theSource != null) {
					CameraSettings settings = CameraSettings.getInstance(context);
					Rect captureRect = useImageCrop ? settings.getCropFrameRect(target) : settings.getFrameRect(target);
					theSource.onFrame(data, size.width, size.height, captureRect, new Rect(0, 0, target.x, target.y));
				}
				returnBuffer(theCamera, data);
			}
		});
	}

	public static void returnBuffer(Camera theCamera, byte[] data) {
		if (theCamera == null) {
			return;
		}
		try {
			theCamera.addCallbackBuffer(data);
		} catch (RuntimeException re) {
			WLogger.w(TAG, "return preview buffer failed: " + re);
		}
	}
}
