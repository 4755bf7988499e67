// Stand-in for the GPUPixel renderer's surface sink (a native library that cannot be had): it
// draws each frame it is handed onto the bound Surface, scaled by its fill mode and mirrored when
// asked.
package com.pixpark.gpupixel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;

public class GPUPixelSinkSurface implements GPUPixelSource.Target {

    private volatile Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    /** 0 stretch, 1 fit inside, 2 fill and crop. */
    private int fillMode;
    private boolean mirror;
    private volatile boolean destroyed;

    public static GPUPixelSinkSurface b() {
        return new GPUPixelSinkSurface();
    }

    public void e(int fillMode) {
        this.fillMode = fillMode;
    }

    public void f(boolean mirror) {
        this.mirror = mirror;
    }

    /** Binds the surface that frames are drawn on. */
    public void g(Surface surface, int width, int height) {
        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /** Releases the bound surface. */
    public void d() {
        surface = null;
    }

    /** Destroys the sink. */
    public void c() {
        surface = null;
        destroyed = true;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isMirror() {
        return mirror;
    }

    @Override
    public void onFrame(byte[] rgba, int width, int height) {
        Surface target = surface;
        if (destroyed || target == null || !target.isValid()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, width * height * 4));
        float sx = surfaceWidth / (float) width;
        float sy = surfaceHeight / (float) height;
        if (fillMode == 1) {
            sx = sy = Math.min(sx, sy);
        } else if (fillMode == 2) {
            sx = sy = Math.max(sx, sy);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(mirror ? -sx : sx, sy, width / 2F, height / 2F);
        matrix.postTranslate((surfaceWidth - width) / 2F, (surfaceHeight - height) / 2F);
        Canvas canvas = target.lockCanvas(null);
        try {
            canvas.drawBitmap(bitmap, matrix, null);
        } finally {
            target.unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
    }
}
