/*
 * Checks YuvBitmapUtils conversions from YUV 4:2:0 frames to bitmaps under Robolectric. One
 * synthetic frame with four solid quarters is built as an NV21 byte array. It is then repacked
 * either as three padded planar buffers or as a Y buffer plus one interleaved VU buffer seen
 * through two offset slices, and wrapped in the local Image and Plane subclasses inside an
 * ImageProxy that carries a rotation. Most checks read only the four corner pixels, so each
 * expected colour order records which rotation and mirroring the conversion applied.
 */
package app.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YuvBitmapUtilsTest {

    // A 64x48 frame (3072 pixels, three chunks of 1024) whose quarters are red, green, blue and
    // white, as BT.601 limited-range Y, U, V.
    private static final int W = 64;
    /**
     * W/2 = 32 and H/2 = 24 are both even, so every 2x2 chroma block lies inside a single quarter
     * and subsampling blurs no colour edge.
     */
    private static final int H = 48;
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int BLUE = 0xff0000ff;
    private static final int WHITE = 0xffffffff;
    /**
     * Rows are indexed by quarter(): red top-left, green top-right, blue bottom-left, white
     * bottom-right, each given in Y, U, V order.
     */
    private static final int[][] QUARTER_YUV = {{81, 90, 240}, {145, 54, 34}, {41, 240, 110}, {235, 128, 128}};

    /**
     * Gives 0 to 3 in reading order; for example (40, 30) is right of 32 and below 24, so 2 + 1 =
     * 3, the white quarter.
     */
    private static int quarter(int x, int y) {
        return (y < H / 2 ? 0 : 2) + (x < W / 2 ? 0 : 1);
    }

    /**
     * Lays out W*H luma bytes and then W*H/2 bytes of V,U pairs, one pair per 2x2 block, 4608
     * bytes in all; each pixel rewrites its block's pair with the same values.
     */
    private static byte[] nv21() {
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int[] yuv = QUARTER_YUV[quarter(x, y)];
                nv21[y * W + x] = (byte) yuv[0];
                // Chroma row y/2 holds W bytes, which is W/2 pairs; for pixel (5, 3) the pair
                // starts at 3072 + 1*64 + 2*2 = 3140, with V first and U after it.
                int vu = W * H + (y / 2) * W + (x / 2) * 2;
                nv21[vu] = (byte) yuv[2];
                nv21[vu + 1] = (byte) yuv[1];
            }
        }
        return nv21;
    }

    /** Three separate planes with padded rows, the last row without its padding, as some cameras hand them. */
    private static Image i420Image() {
        byte[] nv21 = nv21();
        int pad = 8;
        // 47 padded rows of 72 bytes and one last row of 64 bytes give 3448 bytes; each row is
        // placed at y*72 by positioning and then putting relatively.
        ByteBuffer yPlane = ByteBuffer.allocateDirect((W + pad) * (H - 1) + W);
        // 23 padded rows of 40 bytes and a last row of 32 give 952 bytes, and the V plane has the
        // same size.
        ByteBuffer uPlane = ByteBuffer.allocateDirect((W / 2 + pad) * (H / 2 - 1) + W / 2);
        ByteBuffer vPlane = ByteBuffer.allocateDirect(uPlane.capacity());
        for (int y = 0; y < H; y++) {
            yPlane.position(y * (W + pad));
            yPlane.put(nv21, y * W, W);
        }
        for (int y = 0; y < H / 2; y++) {
            for (int x = 0; x < W / 2; x++) {
                int vu = W * H + y * W + x * 2;
                // Absolute puts leave both chroma buffers at position 0 and split each NV21 pair
                // into the separate V and U planes.
                vPlane.put(y * (W / 2 + pad) + x, nv21[vu]);
                uPlane.put(y * (W / 2 + pad) + x, nv21[vu + 1]);
            }
        }
        // Every plane has pixel stride 1 and a row stride of its width plus 8 bytes of padding.
        return new FrameImage(new Plane(yPlane, W + pad, 1), new Plane(uPlane, W / 2 + pad, 1), new Plane(vPlane, W / 2 + pad, 1));
    }

    /** One interleaved VU buffer that the U and V planes both view, one byte apart, as most cameras hand it. */
    private static Image semiPlanarImage() {
        byte[] nv21 = nv21();
        ByteBuffer yPlane = ByteBuffer.allocateDirect(W * H);
        // Rewinding leaves the Y plane readable from byte 0 after the relative put.
        yPlane.put(nv21, 0, W * H).rewind();
        ByteBuffer vu = ByteBuffer.allocateDirect(W * H / 2);
        vu.put(nv21, W * H, W * H / 2);
        // Both slices cover 1535 bytes: V starts at offset 0 and stops one byte short of the end,
        // and U starts one byte later. With pixel stride 2, byte 2k of each slice is chroma sample
        // k.
        ByteBuffer vPlane = ((ByteBuffer) vu.position(0).limit(W * H / 2 - 1)).slice();
        ByteBuffer uPlane = ((ByteBuffer) vu.position(1).limit(W * H / 2)).slice();
        // Chroma rows here have no padding, so a row stride of W holds the W/2 interleaved pairs
        // of one chroma row.
        return new FrameImage(new Plane(yPlane, W, 1), new Plane(uPlane, W, 2), new Plane(vPlane, W, 2));
    }

    /**
     * Checks all four 8-bit channels, alpha included, and fails when any of them differs by more
     * than 4; the message shows both colours in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            int difference = ((expected >>> shift) & 0xff) - ((actual >>> shift) & 0xff);
            assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), Math.abs(difference) <= 4);
        }
    }

    /**
     * Checks the bitmap's size before sampling the corners, because the corner coordinates depend
     * on it.
     */
    private static void assertCorners(Bitmap bitmap, int width, int height, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        assertColor(topLeft, bitmap.getPixel(0, 0));
        assertColor(topRight, bitmap.getPixel(width - 1, 0));
        assertColor(bottomLeft, bitmap.getPixel(0, height - 1));
        assertColor(bottomRight, bitmap.getPixel(width - 1, height - 1));
    }

    @Test
    public void nv21BufferIsRotatedThenMirroredForTheFrontCamera() {
        Bitmap front = YuvBitmapUtils.convertYuvToBitmap(ByteBuffer.wrap(nv21()), W, H, 90, true);
        // Rotated clockwise: blue, red / white, green; then mirrored left to right.
        assertCorners(front, H, W, RED, BLUE, GREEN, WHITE);

        // The direct buffer is not rewound after put, so this call also covers a buffer whose
        // position sits at its end.
        ByteBuffer direct = ByteBuffer.allocateDirect(W * H * 3 / 2);
        direct.put(nv21());
        // A 270 turn is counter-clockwise: the top-right green quarter moves to the top-left and
        // the bottom-right white quarter moves to the top-right.
        assertCorners(YuvBitmapUtils.convertYuvToBitmap(direct, W, H, 270, false), H, W, GREEN, WHITE, RED, BLUE);
        // At 180 each corner trades places with the opposite corner, and the width and height stay
        // as they were.
        assertCorners(YuvBitmapUtils.convertYuvToBitmap(ByteBuffer.wrap(nv21()), W, H, 180, false), W, H, WHITE, BLUE, GREEN, RED);
        // Other values rotate nothing and keep the sizes.
        assertCorners(YuvBitmapUtils.convertYuvToBitmap(ByteBuffer.wrap(nv21()), W, H, 360, false), W, H, RED, GREEN, BLUE, WHITE);
    }

    @Test
    public void jpegRoundTripGivesTheHostsDecodeRotatedToTheFrameSizes() {
        // The legacy host writes no JPEG and decodes the empty bytes to a placeholder bitmap.
        Bitmap decoded = YuvBitmapUtils.yuvToJpegBitmap(nv21(), W, H);
        assertNotNull(decoded);
        Bitmap upright = YuvBitmapUtils.yuvToRotatedBitmap(nv21(), W, H, 0);
        assertEquals(decoded.getWidth(), upright.getWidth());
        assertEquals(decoded.getHeight(), upright.getHeight());
        // A quarter turn swaps the sizes to 48 wide and 64 high.
        Bitmap rotated = YuvBitmapUtils.yuvToRotatedBitmap(nv21(), W, H, 90);
        assertEquals(H, rotated.getWidth());
        assertEquals(W, rotated.getHeight());
    }

    @Test
    public void imageProxyBecomesAnUprightBitmap() {
        // Rotation 90 with no mirroring gives the plain clockwise order, which is the front-camera
        // result of the first test before it is mirrored.
        Bitmap bitmap = YuvBitmapUtils.imageProxyToBitmap(new ImageProxy(i420Image(), 90));
        assertCorners(bitmap, H, W, BLUE, RED, WHITE, GREEN);

        // The legacy call ignores its rotation and mirror arguments and follows the frame's own.
        Bitmap legacy = YuvBitmapUtils.toBitmapLegacy(new ImageProxy(semiPlanarImage(), 180), 90, true);
        // The corners match a 180 turn, which is the proxy's own rotation.
        assertCorners(legacy, W, H, WHITE, BLUE, GREEN, RED);
    }

    @Test
    public void imageIsCopiedRotatedIntoABitmapOfTheRotatedSizeOnly() {
        // The target is already H x W, the size the frame has after a 270 turn.
        Bitmap bitmap = Bitmap.createBitmap(H, W, Bitmap.Config.ARGB_8888);
        YuvBitmapUtils.copyImageToBitmap(new ImageProxy(semiPlanarImage(), 270), bitmap);
        assertCorners(bitmap, H, W, GREEN, WHITE, RED, BLUE);

        // The erase colour acts as a sentinel: if it survives at every corner, the copy wrote
        // nothing into a bitmap of the unrotated size.
        Bitmap unrotatedSize = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        unrotatedSize.eraseColor(0xff123456);
        YuvBitmapUtils.copyImageToBitmap(new ImageProxy(i420Image(), 270), unrotatedSize);
        assertCorners(unrotatedSize, W, H, 0xff123456, 0xff123456, 0xff123456, 0xff123456);
        // A proxy holding no image also leaves the bitmap as it was and throws nothing.
        YuvBitmapUtils.copyImageToBitmap(new ImageProxy(null, 0), unrotatedSize);
        assertEquals(0xff123456, unrotatedSize.getPixel(W / 2, H / 2));
    }

    @Test
    public void bothPlaneLayoutsGiveTheSameNv21() {
        // Both layouts must reassemble byte for byte into the NV21 source, so row padding is
        // dropped and strided chroma is reinterleaved as V,U.
        assertArrayEquals(nv21(), YuvBitmapUtils.yuv420ToNv21(semiPlanarImage().getPlanes(), W, H));
        assertArrayEquals(nv21(), YuvBitmapUtils.yuv420ToNv21(i420Image().getPlanes(), W, H));
    }

    @Test
    public void centerSquareIsPortraitWithTheShorterSideAsWidth() {
        // Both orientations give the same rect: the shorter side 480 minus the 10 inset gives a
        // width of 460 (10 to 470), and the square is centred on the longer 640 side, from (640 -
        // 460) / 2 = 90 to 550.
        assertEquals(new Rect(10, 90, 470, 550), YuvBitmapUtils.centerSquareRect(new ImageProxy(new FrameImage(640, 480), 0), 10));
        assertEquals(new Rect(10, 90, 470, 550), YuvBitmapUtils.centerSquareRect(new ImageProxy(new FrameImage(480, 640), 0), 10));
    }

    /**
     * Reports YUV_420_888 with a timestamp, transform and scaling mode of 0. Without explicit
     * sizes it is W x H, and the size-only checks build it with no planes at all.
     */
    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FrameImage(Plane... planes) {
            this(W, H, planes);
        }

        FrameImage(int width, int height, Plane... planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Image.Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }

    /**
     * getBuffer returns the buffer object the plane was built with, on every call, at whatever
     * position earlier reads left it.
     */
    private static final class Plane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        Plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return pixelStride; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
