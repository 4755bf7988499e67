// Stand-in for the GPUPixel renderer's entry point (a native library that cannot be had): setup,
// camera-frame conversion from YUV_420_888 to RGBA (BT.601 full range), RGBA rotation and the
// rotation that turns a camera frame upright on the current display.
package com.pixpark.gpupixel;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class GPUPixel {

    private static volatile Context appContext;

    private GPUPixel() {
    }

    /** Sets the renderer up for the application of context. */
    public static void b(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The frame as RGBA bytes, or null when it is not a YUV_420_888 frame. */
    public static byte[] c(Image image) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer yBuf = planes[0].getBuffer();
        ByteBuffer uBuf = planes[1].getBuffer();
        ByteBuffer vBuf = planes[2].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPixel = planes[0].getPixelStride();
        int uRow = planes[1].getRowStride();
        int uPixel = planes[1].getPixelStride();
        int vRow = planes[2].getRowStride();
        int vPixel = planes[2].getPixelStride();
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = yBuf.get(y * yRow + x * yPixel) & 0xFF;
                int u = (uBuf.get((y / 2) * uRow + (x / 2) * uPixel) & 0xFF) - 128;
                int v = (vBuf.get((y / 2) * vRow + (x / 2) * vPixel) & 0xFF) - 128;
                int i = (y * width + x) * 4;
                rgba[i] = (byte) GPUPixelSinkRawYuv.clamp(lum + ((359 * v) >> 8));
                rgba[i + 1] = (byte) GPUPixelSinkRawYuv.clamp(lum - ((88 * u + 183 * v) >> 8));
                rgba[i + 2] = (byte) GPUPixelSinkRawYuv.clamp(lum + ((454 * u) >> 8));
                rgba[i + 3] = (byte) 0xFF;
            }
        }
        return rgba;
    }

    /** A width x height RGBA frame turned clockwise by 90, 180 or 270 degrees (else a copy). */
    public static byte[] h(byte[] rgba, int width, int height, int degrees) {
        int turn = ((degrees % 360) + 360) % 360;
        byte[] out = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dst;
                if (turn == 90) {
                    dst = x * height + (height - 1 - y);
                } else if (turn == 180) {
                    dst = (height - 1 - y) * width + (width - 1 - x);
                } else if (turn == 270) {
                    dst = (width - 1 - x) * height + y;
                } else {
                    dst = y * width + x;
                }
                System.arraycopy(rgba, (y * width + x) * 4, out, dst * 4, 4);
            }
        }
        return out;
    }

    /**
     * Clockwise degrees that turn a frame of a sensor mounted at sensorOrientation upright on the
     * activity's display; a front lens turns the other way with the display.
     */
    @SuppressWarnings("deprecation")
    public static int d(Activity activity, int sensorOrientation, boolean front) {
        int display = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        return front ? (sensorOrientation + display) % 360 : (sensorOrientation - display + 360) % 360;
    }
}
