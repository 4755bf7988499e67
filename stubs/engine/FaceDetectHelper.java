// Stand-in: the face-detection and alignment model (engine.FaceDetectHelper), which cannot be had.
// It finds face boxes and face values from the picture's content with plain measurements.
//
// Threading contract: detectFace is synchronous. Every callback runs on the caller's thread before
// detectFace returns, and exactly one of these outcomes is delivered:
//   - null or recycled bitmap:   onError(message)
//   - no face-like region:       onFaceDetected(null, null, 0)
//   - one face:                  onFaceDetected(face, boxCrop, 1), then onFaceAligned(face, crop112)
//   - two or more faces:         onFaceDetected(largestFace, itsBoxCrop, count), then
//                                onMultipleFacesDetected(allFaces, bitmap); no alignment
// The helper keeps no state between calls, so one instance may be used from several threads.
//
// What counts as a face: the background is the median colour of the picture's border; a face is a
// connected region that differs from it, covers at least 0.5% of the picture, is at most twice as
// wide as high (and the reverse) and fills at least 45% of its box. Inside the box, pixels darker
// than 55% of the region's median luminance are features: the darkest blob in each upper quarter
// window is an eye (left and right as seen in the picture), the one in the lower middle window the
// mouth.
package engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FaceDetectHelper {

    public static final int ALIGNED_SIZE = 112;
    private static final int GRID = 160;
    private static final int COLOR_DISTANCE = 60;
    private static final int LIP_POINTS = 9;
    private static final Map<Integer, FaceDetectHelper> INSTANCES = new HashMap<>();

    private FaceDetectHelper() {
    }

    /** One instance per detector kind; every kind measures the same way in this stand-in. */
    public static synchronized FaceDetectHelper getInstance(int kind) {
        FaceDetectHelper helper = INSTANCES.get(kind);
        if (helper == null) {
            helper = new FaceDetectHelper();
            INSTANCES.put(kind, helper);
        }
        return helper;
    }

    /** The flag is passed by both callers as false; this stand-in runs the same way for either value. */
    public void detectFace(boolean tracking, Bitmap bitmap, FaceCallback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            callback.onError("Bitmap is null or recycled");
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int background = borderMedian(pixels, w, h);
        List<Rect> boxes = findRegions(pixels, w, h, background);
        if (boxes.isEmpty()) {
            callback.onFaceDetected(null, null, 0);
            return;
        }
        List<Face> faces = new ArrayList<>();
        float[] roll = new float[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) faces.add(measure(pixels, w, boxes.get(i), background, roll, i));
        Face first = faces.get(0);
        Bitmap boxCrop = crop(pixels, w, first.getBoundingBox());
        callback.onFaceDetected(first, boxCrop, faces.size());
        if (faces.size() > 1) {
            callback.onMultipleFacesDetected(faces, bitmap);
            return;
        }
        callback.onFaceAligned(first, align(pixels, w, h, first.getBoundingBox(), roll[0]));
    }

    private static int luminance(int c) {
        return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
    }

    private static boolean differs(int c, int background) {
        return Math.abs(((c >> 16) & 0xFF) - ((background >> 16) & 0xFF))
                + Math.abs(((c >> 8) & 0xFF) - ((background >> 8) & 0xFF))
                + Math.abs((c & 0xFF) - (background & 0xFF)) > COLOR_DISTANCE;
    }

    private static int borderMedian(int[] pixels, int w, int h) {
        int n = 2 * w + 2 * h;
        int[] r = new int[n], g = new int[n], b = new int[n];
        int k = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = pixels[y * w + x];
                r[k] = (c >> 16) & 0xFF; g[k] = (c >> 8) & 0xFF; b[k] = c & 0xFF; k++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = pixels[y * w + x];
                r[k] = (c >> 16) & 0xFF; g[k] = (c >> 8) & 0xFF; b[k] = c & 0xFF; k++;
            }
        }
        Arrays.sort(r); Arrays.sort(g); Arrays.sort(b);
        return 0xFF000000 | (r[n / 2] << 16) | (g[n / 2] << 8) | b[n / 2];
    }

    /** Face-like connected regions on a grid of at most GRID cells a side, largest first. */
    private static List<Rect> findRegions(int[] pixels, int w, int h, int background) {
        int step = Math.max(1, (Math.max(w, h) + GRID - 1) / GRID);
        int gw = (w + step - 1) / step, gh = (h + step - 1) / step;
        boolean[] mask = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int x = Math.min(w - 1, gx * step + step / 2), y = Math.min(h - 1, gy * step + step / 2);
                mask[gy * gw + gx] = differs(pixels[y * w + x], background);
            }
        }
        List<int[]> regions = new ArrayList<>();
        int[] queue = new int[gw * gh];
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start]) continue;
            mask[start] = false;
            int head = 0, tail = 0, count = 0;
            int x0 = gw, y0 = gh, x1 = -1, y1 = -1;
            queue[tail++] = start;
            while (head < tail) {
                int cell = queue[head++];
                int cx = cell % gw, cy = cell / gw;
                count++;
                x0 = Math.min(x0, cx); x1 = Math.max(x1, cx); y0 = Math.min(y0, cy); y1 = Math.max(y1, cy);
                int[] next = {cx > 0 ? cell - 1 : -1, cx < gw - 1 ? cell + 1 : -1, cy > 0 ? cell - gw : -1, cy < gh - 1 ? cell + gw : -1};
                for (int n : next) {
                    if (n >= 0 && mask[n]) {
                        mask[n] = false;
                        queue[tail++] = n;
                    }
                }
            }
            int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
            if (count * 200 >= gw * gh && bw <= 2 * bh && bh <= 2 * bw && count * 100 >= 45 * bw * bh) {
                regions.add(new int[]{count, x0, y0, x1, y1});
            }
        }
        regions.sort((a, b) -> b[0] - a[0]);
        List<Rect> boxes = new ArrayList<>();
        for (int[] r : regions) {
            boxes.add(new Rect(r[1] * step, r[2] * step, Math.min(w, (r[3] + 1) * step), Math.min(h, (r[4] + 1) * step)));
        }
        return boxes;
    }

    /** Smile and eye-open probabilities, head angles and lip contours measured inside the box. */
    private static Face measure(int[] pixels, int w, Rect box, int background, float[] roll, int index) {
        int bw = box.width(), bh = box.height();
        int[] tones = new int[bw * bh];
        int n = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                int c = pixels[y * w + x];
                if (differs(c, background)) tones[n++] = luminance(c);
            }
        }
        Arrays.sort(tones, 0, n);
        int dark = n == 0 ? 0 : tones[n / 2] * 55 / 100;
        float[] leftEye = blob(pixels, w, box, dark, 0.15f, 0.45f, 0.25f, 0.5f);
        float[] rightEye = blob(pixels, w, box, dark, 0.55f, 0.85f, 0.25f, 0.5f);
        float[] mouth = blob(pixels, w, box, dark, 0.2f, 0.8f, 0.6f, 0.9f);

        List<FaceContour> contours = new ArrayList<>();
        Float smile = null;
        if (mouth != null) {
            int mx0 = (int) mouth[2], mx1 = (int) mouth[3];
            List<PointF> upper = new ArrayList<>(), lower = new ArrayList<>();
            for (int i = 0; i < LIP_POINTS; i++) {
                int x = mx0 + (mx1 - mx0) * i / (LIP_POINTS - 1);
                int[] run = darkRun(pixels, w, x, box.top + (int) (0.6f * bh), box.top + (int) (0.9f * bh), dark);
                upper.add(new PointF(x, run[0]));
                lower.add(new PointF(x, run[1]));
            }
            contours.add(new FaceContour(9, upper));
            contours.add(new FaceContour(10, lower));
            // A wide mouth and corners above the middle (a curve up) both read as a smile.
            float width = (mx1 - mx0 + 1) / (float) bw;
            float lift = (upper.get(LIP_POINTS / 2).y - (upper.get(0).y + upper.get(LIP_POINTS - 1).y) / 2) / (mx1 - mx0 + 1);
            smile = 0.5f * clamp((width - 0.25f) / 0.25f) + 0.5f * clamp(lift / 0.15f);
        }
        // Yaw from the sideways shift of the eyes' midpoint, pitch from the eye line against 3/8 of
        // the box height; 60 degrees for a shift of half the box.
        float yaw = 0f, pitch = 0f;
        if (leftEye != null && rightEye != null) {
            float midX = (leftEye[0] + rightEye[0]) / 2, midY = (leftEye[1] + rightEye[1]) / 2;
            yaw = (midX - box.exactCenterX()) / (bw / 2f) * 60f;
            pitch = (box.top + 0.375f * bh - midY) / (bh / 2f) * 60f;
            roll[index] = (float) Math.atan2(rightEye[1] - leftEye[1], rightEye[0] - leftEye[0]);
        }
        return new Face(new Rect(box), contours, smile, openness(leftEye), openness(rightEye), pitch, yaw);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** An eye drawn round reads 1, one drawn as a thin line 0; null when no eye was found. */
    private static Float openness(float[] eye) {
        return eye == null ? null : clamp((eye[5] / eye[4] - 0.1f) / 0.4f);
    }

    /** Dark pixels in a window given as fractions of the box: {cx, cy, x0, x1, width, height}. */
    private static float[] blob(int[] pixels, int w, Rect box, int dark, float fx0, float fx1, float fy0, float fy1) {
        int x0 = box.left + (int) (fx0 * box.width()), x1 = box.left + (int) (fx1 * box.width());
        int y0 = box.top + (int) (fy0 * box.height()), y1 = box.top + (int) (fy1 * box.height());
        long sx = 0, sy = 0, count = 0;
        int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (luminance(pixels[y * w + x]) < dark) {
                    sx += x; sy += y; count++;
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        if (count == 0) return null;
        return new float[]{sx / (float) count, sy / (float) count, minX, maxX, maxX - minX + 1, maxY - minY + 1};
    }

    /** First and one past the last dark row of a column between y0 and y1 (the middle if none). */
    private static int[] darkRun(int[] pixels, int w, int x, int y0, int y1, int dark) {
        int top = -1, bottom = -1;
        for (int y = y0; y < y1; y++) {
            if (luminance(pixels[y * w + x]) < dark) {
                if (top < 0) top = y;
                bottom = y + 1;
            }
        }
        if (top < 0) top = bottom = (y0 + y1) / 2;
        return new int[]{top, bottom};
    }

    private static Bitmap crop(int[] pixels, int w, Rect box) {
        Bitmap out = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, box.top * w + box.left, w, 0, 0, box.width(), box.height());
        return out;
    }

    /**
     * A 112x112 crop of the square around the box, turned by the eye line's angle (radians) so
     * that the eyes lie level, sampled
     * bilinearly; outside the picture is black.
     */
    private static Bitmap align(int[] pixels, int w, int h, Rect box, float roll) {
        float side = Math.max(box.width(), box.height());
        float cx = box.exactCenterX(), cy = box.exactCenterY();
        float cos = (float) Math.cos(roll), sin = (float) Math.sin(roll);
        float scale = side / ALIGNED_SIZE;
        int[] out = new int[ALIGNED_SIZE * ALIGNED_SIZE];
        for (int v = 0; v < ALIGNED_SIZE; v++) {
            for (int u = 0; u < ALIGNED_SIZE; u++) {
                float dx = (u + 0.5f - ALIGNED_SIZE / 2f) * scale, dy = (v + 0.5f - ALIGNED_SIZE / 2f) * scale;
                float sx = cx + dx * cos - dy * sin - 0.5f, sy = cy + dx * sin + dy * cos - 0.5f;
                out[v * ALIGNED_SIZE + u] = sample(pixels, w, h, sx, sy);
            }
        }
        Bitmap aligned = Bitmap.createBitmap(ALIGNED_SIZE, ALIGNED_SIZE, Bitmap.Config.ARGB_8888);
        aligned.setPixels(out, 0, ALIGNED_SIZE, 0, 0, ALIGNED_SIZE, ALIGNED_SIZE);
        return aligned;
    }

    private static int sample(int[] pixels, int w, int h, float x, float y) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float fx = x - x0, fy = y - y0;
        int result = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            float value = 0;
            for (int j = 0; j < 2; j++) {
                for (int i = 0; i < 2; i++) {
                    int px = x0 + i, py = y0 + j;
                    int c = px < 0 || py < 0 || px >= w || py >= h ? 0 : (pixels[py * w + px] >> shift) & 0xFF;
                    value += c * (i == 0 ? 1 - fx : fx) * (j == 0 ? 1 - fy : fy);
                }
            }
            result |= Math.min(255, Math.round(value)) << shift;
        }
        return result;
    }
}
