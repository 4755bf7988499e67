/*
 * Produces Bitmaps from camera frames by several routes. One hands an NV21 ByteBuffer through
 * LibYuv calls and LibYuv.NV21ToBitmap. Another compresses NV21 bytes to JPEG with YuvImage and
 * decodes them. A third turns an ImageProxy into bytes with LibYuv and has PixelConversionTask
 * pack them into int pixels under runBlocking. The last passes an Image's planes with a
 * caller-sized Bitmap to LibYuv.nativeImageToBitmap. For 90 or 270 degrees every route swaps width
 * and height, so output sizes must come from the rotated frame. copyPlane and yuv420ToNv21
 * assemble an NV21 array from an Image's three planes, and centerSquareRect gives a square crop.
 */
package app.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.face.libyuv.LibYuv;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import tasks.PixelConversionTask;

import yuv.FourCC;

public class YuvBitmapUtils {

    /**
     * Converts NV21 format byte buffer to bitmap.
     */
    @Nullable
    public static Bitmap convertYuvToBitmap(ByteBuffer data, int width, int height, int rotation, boolean isFrontFacing) {
        byte[] bytes;

        // 处理 ByteBuffer 获取 byte[] 数据
        if (data.hasArray()) {
            bytes = data.array();
        } else {
            data.rewind();
            bytes = new byte[data.limit()];
            data.get(bytes);
        }

        // 根据旋转角度进行数据旋转
        if (rotation != 0) {
            int rotationDegree = 0;

            // Any other nonzero angle still makes the LibYuv call below, with degree 0, and leaves
            // width and height unswapped.
            switch (rotation) {
                case 90: rotationDegree = 90; break;
                case 180: rotationDegree = 180; break;
                case 270: rotationDegree = 270; break;
                default: rotationDegree = 0; break;
            }

            bytes = LibYuv.s(bytes, width, height, rotationDegree, FourCC.FOURCC_NV21);

            // 90 或 270 度旋转后，宽高需要对调
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
        }

        // 镜像翻转
        if (isFrontFacing) {
            bytes = LibYuv.q(bytes, width, height, FourCC.FOURCC_NV21);
        }

        // Only failures while creating or filling the Bitmap are caught, logged and turned into a
        // null result; exceptions from the LibYuv calls above propagate.
        try {
            // 创建 Bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // NV21 转 Bitmap
            LibYuv.NV21ToBitmap(bytes, bitmap, width, height);

            return bitmap;
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
        }

        return null;
    }

    /**
     * Converts an NV21 image (byte[]) to a Bitmap by way of JPEG compression.
     */
    public static Bitmap yuvToJpegBitmap(byte[] yuvBytes, int width, int height) {
        YuvImage yuvImage = new YuvImage(yuvBytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 over the whole frame. decodeByteArray returns null if the bytes cannot be
        // decoded, which the caller below checks.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpegBytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
    }

    public static Bitmap yuvToRotatedBitmap(byte[] yuvBytes, int width, int height, int rotationDegrees) {
        Bitmap bitmap = yuvToJpegBitmap(yuvBytes, width, height);
        if (bitmap == null) return null;

        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            // The crop uses the unrotated width and height, which must match the decoded size; the
            // result is turned, so 640x480 at 90 degrees comes back 480x640, and the source is
            // then recycled.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            return rotated;
        }
        return bitmap;
    }


    // crop 1:1 rect to avoid distortion
    public static Rect centerSquareRect(ImageProxy imageProxy,int space) {
        int width = imageProxy.getImage().getWidth();
        int height = imageProxy.getImage().getHeight();
        // Forces portrait order, with the shorter side as width. For example, 640x480 with space
        // 10 gives width 480 and height 640, and returns Rect(10, 90, 470, 550), a 460-pixel
        // square centred vertically.
        if (width > height) {
            width = imageProxy.getImage().getHeight();
            height = imageProxy.getImage().getWidth();
        }
        return new Rect(space,height / 2 - width / 2 +space,width-space,height / 2 + width / 2-space);
    }


    /**
     * Converts the [ImageProxy] to a [Bitmap] which could be used for later processing steps.
     */
    @OptIn(markerClass = ExperimentalGetImage.class)
    public static Bitmap imageProxyToBitmap(ImageProxy image) {
        try {
            // 获取 ImageProxy 原始帧的旋转角度
            int sourceRotation = image.getImageInfo().getRotationDegrees();

            // 获取图像
            Image img = image.getImage();
            byte[] yuv = LibYuv.p(img, sourceRotation);

            // 旋转 90/270 后宽高对调
            int width = image.getWidth();
            int height = image.getHeight();
            if (sourceRotation == 90 || sourceRotation == 270) {
                width = image.getHeight();
                height = image.getWidth();
            }

            // 输出 ABGR 格式帧图像
            byte[] bytes = LibYuv.c(yuv, width, height, FourCC.FOURCC_ABGR);

            // 通过 ABGR 8888 数据流生成一个位图
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] intArr = new int[bytes.length / 4];

            // 将 byte 数据批量转换为 int 数据
            int chunkSize = 1024;
            // Lists start indices every 1024 pixels (0, 1024, 2048, …) for PixelConversionTask.
            // runBlocking holds the calling thread until the task finishes on the default
            // dispatcher.
            List ranges = CollectionsKt.toList(RangesKt.step(ArraysKt.getIndices(intArr), chunkSize));
            BuildersKt.runBlocking(Dispatchers.getDefault(),
                    new PixelConversionTask(ranges, intArr, bytes, null));

            // 设置像素数据
            bitmap.setPixels(intArr, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown unchanged; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // 旧版 API
    // 注意:内部直接调用 imageProxyToBitmap,忽略 rotationDegrees 与 isFrontCamera 参数
    @Deprecated
    @OptIn(markerClass = ExperimentalGetImage.class)
    public static Bitmap toBitmapLegacy(ImageProxy imageProxy, int rotationDegrees, boolean isFrontCamera) {
        return imageProxyToBitmap(imageProxy);
    }

    /**
     * 零分配 Image->Bitmap，JNI 直连 YUV 平面后 LibYuv 完成旋转/转换。
     */
    @OptIn(markerClass = ExperimentalGetImage.class)
    public static void copyImageToBitmap(ImageProxy imageProxy, Bitmap bitmap) {
        Image image = imageProxy.getImage();
        // A frame without an Image leaves the bitmap untouched.
        if (image == null) return;

        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        int w = image.getWidth();
        int h = image.getHeight();

        // 旋转 90/270 后输出尺寸变化
        int outW = bitmap.getWidth();
        int outH = bitmap.getHeight();
        boolean rotated = (rotation == 90 || rotation == 270);
        int expectedW = rotated ? h : w;
        int expectedH = rotated ? w : h;
        // The bitmap must already have the rotated size; for example, a 640x480 frame at 90
        // degrees needs 480x640, or the frame is skipped with a log.
        if (outW != expectedW || outH != expectedH) {
            Log.e("LibYuv", "Bitmap尺寸不匹配! 期望: " + expectedW + "x" + expectedH + ", 实际: " + outW + "x" + outH);
            return;
        }

        // The two chroma planes are passed with their own row strides but only plane 1's pixel
        // stride, so both are assumed to share it; w and h are the unrotated size.
        Image.Plane[] planes = image.getPlanes();
        LibYuv.nativeImageToBitmap(
                planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(), planes[1].getRowStride(),
                planes[2].getBuffer(), planes[2].getRowStride(),
                planes[1].getPixelStride(),
                w, h, bitmap, rotation);
    }

    /**
     * Copies plane data with pixel skipping (for uninterleaving UV).
     */
    public static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int pixelStride) {
        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind(); // 确保从头读取
        // Rounds up to whole rows because the last row may lack padding. For example, rowStride
        // 648 with limit 479*648+640 = 311032 gives 480 rows.
        int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();
        // Returning here also avoids dividing by a zero row count below.
        if (numRow == 0) {
            return;
        }
        // scaleFactor is 1 for a full-size plane and 2 for a half-height one. For example, height
        // 480 with 240 rows gives 2 and numCol = width/2.
        int scaleFactor = height / numRow;
        int numCol = width / scaleFactor;

        int outputPos = offset;
        int rowStart = 0;

        for (int row = 0; row < numRow; row++) {
            int inputPos = rowStart;
            for (int col = 0; col < numCol; col++) {
                out[outputPos] = buffer.get(inputPos);
                // Input steps by the plane's pixel stride and output by the caller's, so a stride
                // of 2 interleaves two planes into alternate bytes.
                outputPos += pixelStride; // 跳跃写入
                inputPos += plane.getPixelStride();
            }
            rowStart += plane.getRowStride();
        }
    }

    @Deprecated
    public static byte[] yuv420ToNv21(Image.Plane[] planes, int width, int height) {
        // Assumes even dimensions; for example, 640x480 gives ySize 307200 plus two chroma blocks
        // of 76800, 460800 bytes in all.
        int ySize = width * height;
        int uvSize = width * height / 4;

        byte[] nv21 = new byte[ySize + uvSize * 2];

        // U and V are swapped
        ByteBuffer vBuffer = planes[2].getBuffer(); // V
        ByteBuffer uBuffer = planes[1].getBuffer(); // U

        // 获取 U 的 limit，并临时缩小一位
        int vPosition = vBuffer.position();
        int uLimit = uBuffer.limit();
        ((Buffer) vBuffer).position(vPosition+1);
        ((Buffer) uBuffer).limit(uLimit - 1);

        // 检查 V/U 是否是 NV21 的理想内存布局，
        // 即 UV buffer 是否已经采用 P semi planer 的格式。
        boolean isAlreadyV21 = vBuffer.remaining() == (2 * ySize / 4 - 2) && (vBuffer.compareTo(uBuffer) == 0);

        // 重置当前 position 和 limit
        ((Buffer) vBuffer).position(vPosition);
        ((Buffer) uBuffer).limit(uLimit);

        // The fast path copies Y, then the first V byte, then 153599 bytes of U for 640x480, which
        // in that layout carry the rest of the V and U pairs. Otherwise copyPlane puts V at ySize
        // and U at ySize+1, each with step 2.
        if (isAlreadyV21) {
            // 如果 UV 是半平面,直接拷贝
            planes[0].getBuffer().get(nv21, 0, ySize);
            planes[2].getBuffer().get(nv21, ySize, 1);
            planes[1].getBuffer().get(nv21, ySize + 1, 2 * ySize / 4 - 1);
        } else {
            // compatibleness needed i.e. I420
            // 手动交错 UV
            // 1. copy Y
            copyPlane(planes[0], width, height, nv21, 0, 1);

            // 2. copy U (2, 2)
            // In NV21, U value follows after V
            copyPlane(planes[1], width, height, nv21, ySize + 1, 2);

            // 3. copy V (2, 2)
            // In NV21, V value follows after Y
            copyPlane(planes[2], width, height, nv21, ySize, 2);
        }

        return nv21;
    }

    // Rethrows the checked exceptions of the blocking call unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable erases to Throwable, so the original object is thrown
        // without wrapping and needs no throws declaration.
        throw (T) thrown;
    }
}
