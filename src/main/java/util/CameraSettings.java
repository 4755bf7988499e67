package util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import ocr.scan.WbCloudOcrSdk;

/**
 * Screen and preview geometry shared by the capture screen, its camera and the scanner: the
 * screen size, the preview size the camera applied, the card frame on the view and the mapping of
 * an on-screen rect into preview pixels.
 */
public class CameraSettings {

    /** Width over height of an ID-1 card (85.6 mm x 54 mm). */
    private static final float CARD_ASPECT = 85.6f / 54f;
    public static volatile CameraSettings instance;

    private final Context context;
    private volatile Point previewSize;

    private CameraSettings(Context context) {
        this.context = context;
    }

    public static CameraSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (CameraSettings.class) {
                if (instance == null) {
                    instance = new CameraSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Point getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The preview size last applied by the camera, or null before the first open. */
    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * The card frame centred in a view, the card held across it in either orientation: its long
     * edge takes 90% of the view's width, shrunk when the short edge would pass 85% of the height.
     * In portrait the card thus lies across the turned camera frame, as the portrait border check
     * and the portrait JPEG rotation take it.
     */
    public Rect getFrameRect(Point viewSize) {
        float cardLong = viewSize.x * 0.9f;
        float cardShort = cardLong / CARD_ASPECT;
        if (cardShort > viewSize.y * 0.85f) {
            cardShort = viewSize.y * 0.85f;
            cardLong = cardShort * CARD_ASPECT;
        }
        int w = Math.round(cardLong);
        int h = Math.round(cardShort);
        int left = (viewSize.x - w) / 2;
        int top = (viewSize.y - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** The crop frame that the SDK's frame ratios (left, top, width, height) give in a view. */
    public Rect getCropFrameRect(Point viewSize) {
        WbCloudOcrSdk sdk = WbCloudOcrSdk.getInstance();
        int left = Math.round(viewSize.x * sdk.getFrameLeftRatio());
        int top = Math.round(viewSize.y * sdk.getFrameTopRatio());
        return new Rect(left, top, left + Math.round(viewSize.x * sdk.getFrameWidthRatio()),
                top + Math.round(viewSize.y * sdk.getFrameHeightRatio()));
    }

    /**
     * Maps captureRect, given on the screen where previewRect shows the preview, into the pixels
     * of a previewWidth x previewHeight frame, clamped to the frame. When the preview is shown
     * turned (a portrait previewRect for a landscape frame) the frame is taken as turned 90
     * degrees clockwise on screen, as the back camera is shown.
     */
    public Rect getPreviewCaptureRect(Rect captureRect, Rect previewRect, int previewWidth, int previewHeight) {
        float prW = Math.max(1, previewRect.width());
        float prH = Math.max(1, previewRect.height());
        boolean turned = (previewRect.height() > previewRect.width()) != (previewHeight > previewWidth);
        Rect r;
        if (turned) {
            r = new Rect(Math.round((captureRect.top - previewRect.top) * previewWidth / prH),
                    Math.round((previewRect.right - captureRect.right) * previewHeight / prW),
                    Math.round((captureRect.bottom - previewRect.top) * previewWidth / prH),
                    Math.round((previewRect.right - captureRect.left) * previewHeight / prW));
        } else {
            r = new Rect(Math.round((captureRect.left - previewRect.left) * previewWidth / prW),
                    Math.round((captureRect.top - previewRect.top) * previewHeight / prH),
                    Math.round((captureRect.right - previewRect.left) * previewWidth / prW),
                    Math.round((captureRect.bottom - previewRect.top) * previewHeight / prH));
        }
        r.left = Math.max(0, Math.min(previewWidth, r.left));
        r.right = Math.max(0, Math.min(previewWidth, r.right));
        r.top = Math.max(0, Math.min(previewHeight, r.top));
        r.bottom = Math.max(0, Math.min(previewHeight, r.bottom));
        return r;
    }
}
