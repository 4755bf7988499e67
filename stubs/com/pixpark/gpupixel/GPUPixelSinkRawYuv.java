// Stand-in for the GPUPixel renderer's raw-YUV sink (a native library that cannot be had): it
// keeps the last frame it is handed, converted from RGBA to I420 (BT.601 full range).
package com.pixpark.gpupixel;

import java.nio.ByteBuffer;

public class GPUPixelSinkRawYuv implements GPUPixelSource.Target {

    private volatile byte[] lastI420;

    public static GPUPixelSinkRawYuv b() {
        return new GPUPixelSinkRawYuv();
    }

    /** The last frame as I420 (Y, then U, then V), or null before the first frame. */
    public ByteBuffer e() {
        byte[] frame = lastI420;
        return frame == null ? null : ByteBuffer.wrap(frame);
    }

    /** Destroys the sink and drops the kept frame. */
    public void c() {
        lastI420 = null;
    }

    @Override
    public void onFrame(byte[] rgba, int width, int height) {
        int cw = width / 2;
        int ch = height / 2;
        byte[] out = new byte[width * height + cw * ch * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = rgba[i] & 0xFF;
                int g = rgba[i + 1] & 0xFF;
                int b = rgba[i + 2] & 0xFF;
                out[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
            }
        }
        int uBase = width * height;
        int vBase = uBase + cw * ch;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                // average of the 2x2 block
                for (int k = 0; k < 4; k++) {
                    int i = ((y * 2 + k / 2) * width + x * 2 + k % 2) * 4;
                    r += rgba[i] & 0xFF;
                    g += rgba[i + 1] & 0xFF;
                    b += rgba[i + 2] & 0xFF;
                }
                r /= 4;
                g /= 4;
                b /= 4;
                out[uBase + y * cw + x] = (byte) clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                out[vBase + y * cw + x] = (byte) clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
            }
        }
        lastI420 = out;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
