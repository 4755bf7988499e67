// Stand-in for the GPUPixel renderer's raw-data source (a native library that cannot be had): it
// takes RGBA frames from the caller and hands them to its targets.
package com.pixpark.gpupixel;

public class GPUPixelSourceRawData extends GPUPixelSource {

    public static GPUPixelSourceRawData k() {
        return new GPUPixelSourceRawData();
    }

    /**
     * Feeds one RGBA frame whose rows are stride bytes apart, turned clockwise by rotation degrees
     * before it is handed on.
     */
    public void l(byte[] rgba, int width, int height, int stride, int rotation) {
        byte[] packed = rgba;
        if (stride != width * 4) {
            packed = new byte[width * height * 4];
            for (int row = 0; row < height; row++) {
                System.arraycopy(rgba, row * stride, packed, row * width * 4, width * 4);
            }
        }
        if (rotation % 360 != 0) {
            packed = GPUPixel.h(packed, width, height, rotation);
            if (rotation % 180 != 0) {
                int t = width;
                width = height;
                height = t;
            }
        }
        deliver(packed, width, height);
    }
}
