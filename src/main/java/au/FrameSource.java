package au;

import android.graphics.Rect;

/**
 * Receives the NV21 preview frames that PreviewFrameProcessor hands on. The data array goes back
 * to the camera as a preview buffer once the call returns.
 */
public interface FrameSource {
	/**
	 * @param data          NV21 frame of width x height
	 * @param captureRect   the capture frame on screen
	 * @param previewRect   the preview on screen
	 */
	void onFrame(byte[] data, int width, int height, Rect captureRect, Rect previewRect);
}
