// Stand-in for the libyuv native binding, which cannot be had: the same pixel conversions written
// in Java. Rotations are clockwise; colours use BT.601 limited range, as libyuv's I420/NV21 to RGB.
package com.face.libyuv;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public final class LibYuv {

    private static final int FOURCC_NV21 = fourcc('N', 'V', '2', '1');
    private static final int FOURCC_ABGR = fourcc('A', 'B', 'G', 'R');

    private LibYuv() {
    }

    private static int fourcc(char a, char b, char c, char d) {
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    private static void requireFormat(int fourcc, int expected) {
        if (fourcc != expected) {
            throw new IllegalArgumentException("Unsupported fourcc: 0x" + Integer.toHexString(fourcc));
        }
    }

    /** Rotates an NV21 frame of width x height clockwise by 0, 90, 180 or 270 degrees. */
    public static byte[] s(byte[] src, int width, int height, int degrees, int fourcc) {
        requireFormat(fourcc, FOURCC_NV21);
        int ySize = width * height;
        int halfW = (width + 1) / 2;
        int halfH = (height + 1) / 2;
        byte[] dst = new byte[ySize + 2 * halfW * halfH];
        rotatePlane(src, 0, width, height, 1, degrees, dst, 0);
        rotatePlane(src, ySize, halfW, halfH, 2, degrees, dst, ySize);
        return dst;
    }

    /** Mirrors an NV21 frame of width x height left to right. */
    public static byte[] q(byte[] src, int width, int height, int fourcc) {
        requireFormat(fourcc, FOURCC_NV21);
        int ySize = width * height;
        int halfW = (width + 1) / 2;
        int halfH = (height + 1) / 2;
        byte[] dst = new byte[ySize + 2 * halfW * halfH];
        mirrorPlane(src, 0, width, height, 1, dst, 0);
        mirrorPlane(src, ySize, halfW, halfH, 2, dst, ySize);
        return dst;
    }

    /** Writes an NV21 frame of width x height into the bitmap's top-left width x height pixels. */
    public static void NV21ToBitmap(byte[] nv21, Bitmap bitmap, int width, int height) {
        int ySize = width * height;
        int halfW = (width + 1) / 2;
        int[] pixels = new int[ySize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int vu = ySize + (y / 2) * halfW * 2 + (x / 2) * 2;
                pixels[y * width + x] = yuvToArgb(nv21[y * width + x] & 0xff, nv21[vu + 1] & 0xff, nv21[vu] & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Reads an android.media.Image in YUV_420_888 (three planes with their own row and pixel
     * strides) and returns it as I420 (Y, then U, then V, each packed) rotated clockwise by
     * rotation degrees; for 90 and 270 the returned frame is height x width.
     */
    public static byte[] p(Image image, int rotation) {
        Image.Plane[] planes = image.getPlanes();
        return planesToI420(planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(),
                planes[1].getBuffer(), planes[1].getRowStride(),
                planes[2].getBuffer(), planes[2].getRowStride(), planes[1].getPixelStride(),
                image.getWidth(), image.getHeight(), rotation);
    }

    /**
     * Converts an I420 frame of width x height to libyuv's ABGR: four bytes a pixel, in memory
     * order R, G, B, A (the byte order of an ARGB_8888 Bitmap's pixels).
     */
    public static byte[] c(byte[] i420, int width, int height, int fourcc) {
        requireFormat(fourcc, FOURCC_ABGR);
        int[] argb = i420ToArgb(i420, width, height);
        byte[] out = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            out[4 * i] = (byte) (color >> 16);
            out[4 * i + 1] = (byte) (color >> 8);
            out[4 * i + 2] = (byte) color;
            out[4 * i + 3] = (byte) (color >>> 24);
        }
        return out;
    }

    /**
     * Converts YUV_420_888 planes of width x height (Y pixel stride 1, one pixel stride for both
     * chroma planes), rotated clockwise by rotation degrees, into the bitmap, which must have the
     * rotated size.
     */
    public static void nativeImageToBitmap(ByteBuffer yBuffer, int yRowStride,
                                           ByteBuffer uBuffer, int uRowStride,
                                           ByteBuffer vBuffer, int vRowStride,
                                           int uvPixelStride, int width, int height,
                                           Bitmap bitmap, int rotation) {
        byte[] i420 = planesToI420(yBuffer, yRowStride, 1, uBuffer, uRowStride, vBuffer, vRowStride,
                uvPixelStride, width, height, rotation);
        boolean swap = rotation == 90 || rotation == 270;
        int outW = swap ? height : width;
        int outH = swap ? width : height;
        bitmap.setPixels(i420ToArgb(i420, outW, outH), 0, outW, 0, 0, outW, outH);
    }

    /**
     * The bytes that the silent-liveness scorer reads: the bitmap's top-left width x height
     * pixels as packed BGR24, three bytes a pixel in the order B, G, R, rows top to bottom, no
     * padding (width * height * 3 bytes; alpha is dropped).
     */
    public static byte[] a(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            bgr[3 * i] = (byte) pixels[i];
            bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
        }
        return bgr;
    }

    private static byte[] planesToI420(ByteBuffer yBuffer, int yRowStride, int yPixelStride,
                                       ByteBuffer uBuffer, int uRowStride,
                                       ByteBuffer vBuffer, int vRowStride, int uvPixelStride,
                                       int width, int height, int rotation) {
        int ySize = width * height;
        int halfW = (width + 1) / 2;
        int halfH = (height + 1) / 2;
        int cSize = halfW * halfH;
        byte[] packed = new byte[ySize + 2 * cSize];
        readPlane(yBuffer, yRowStride, yPixelStride, width, height, packed, 0);
        readPlane(uBuffer, uRowStride, uvPixelStride, halfW, halfH, packed, ySize);
        readPlane(vBuffer, vRowStride, uvPixelStride, halfW, halfH, packed, ySize + cSize);
        byte[] rotated = new byte[packed.length];
        rotatePlane(packed, 0, width, height, 1, rotation, rotated, 0);
        rotatePlane(packed, ySize, halfW, halfH, 1, rotation, rotated, ySize);
        rotatePlane(packed, ySize + cSize, halfW, halfH, 1, rotation, rotated, ySize + cSize);
        return rotated;
    }

    // Absolute reads, so the buffer's position does not move.
    private static void readPlane(ByteBuffer buffer, int rowStride, int pixelStride, int width, int height,
                                  byte[] out, int offset) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[offset++] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
    }

    // Rotates a plane of width x height elements of bpp bytes clockwise.
    private static void rotatePlane(byte[] src, int srcOff, int width, int height, int bpp, int degrees,
                                    byte[] dst, int dstOff) {
        if (degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270) {
            throw new IllegalArgumentException("Unsupported rotation: " + degrees);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int to;
                if (degrees == 90) {
                    to = x * height + (height - 1 - y);
                } else if (degrees == 180) {
                    to = (height - 1 - y) * width + (width - 1 - x);
                } else if (degrees == 270) {
                    to = (width - 1 - x) * height + y;
                } else {
                    to = y * width + x;
                }
                System.arraycopy(src, srcOff + (y * width + x) * bpp, dst, dstOff + to * bpp, bpp);
            }
        }
    }

    private static void mirrorPlane(byte[] src, int srcOff, int width, int height, int bpp,
                                    byte[] dst, int dstOff) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                System.arraycopy(src, srcOff + (y * width + x) * bpp, dst, dstOff + (y * width + width - 1 - x) * bpp, bpp);
            }
        }
    }

    private static int[] i420ToArgb(byte[] i420, int width, int height) {
        int ySize = width * height;
        int halfW = (width + 1) / 2;
        int cSize = halfW * ((height + 1) / 2);
        int[] pixels = new int[ySize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * halfW + x / 2;
                pixels[y * width + x] = yuvToArgb(i420[y * width + x] & 0xff, i420[ySize + c] & 0xff, i420[ySize + cSize + c] & 0xff);
            }
        }
        return pixels;
    }

    // BT.601 limited range, in 8.8 fixed point: R = 1.164(Y-16) + 1.596(V-128) and so on.
    private static int yuvToArgb(int y, int u, int v) {
        int c = 298 * (y - 16);
        int d = u - 128;
        int e = v - 128;
        int r = clamp((c + 409 * e + 128) >> 8);
        int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
