/*
 * Tests Image2FaceFeature, a singleton rebuilt before each test, which turns a picture into a face
 * ID plus a Base64 feature vector reported through a ResultCallback, and also tests its Base64
 * decoding, deletion and bitmap-scaling helpers. Synthetic faces are painted pixel by pixel, so
 * detection runs on known geometry. A full picture is detected and aligned to a 112x112 crop,
 * while 112 and 224 square pictures are used as crops directly. Deleting files also removes
 * matching FaceDatabase rows on a background task, which the tests poll for. Features are read
 * back as little-endian floats to check their length and unit norm.
 */
package search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.Base64;

import engine.FaceDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Image2FaceFeatureTest {

    private Context context;
    private Image2FaceFeature image2FaceFeature;

    /** What a ResultCallback was told: "ok"/"failed" with the values handed over. */
    private static final class Result implements Image2FaceFeature.ResultCallback {
        /**
         * Every callback is appended in order, so a test can assert that there was exactly one
         * call and which kind it was.
         */
        final List<String> calls = new ArrayList<>();
        Bitmap bitmap;
        String faceID;
        String feature;

        @Override
        public void onFailed(String errorMessage) {
            calls.add("failed: " + errorMessage);
        }

        @Override
        public void onSuccess(Bitmap croppedBitmap, String faceID, String base64Feature) {
            calls.add("ok");
            bitmap = croppedBitmap;
            this.faceID = faceID;
            feature = base64Feature;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the singleton first makes getInstance build a new one bound to this test's
        // context.
        Image2FaceFeature.setInstance(null);
        image2FaceFeature = Image2FaceFeature.getInstance(context);
    }

    /**
     * A skin-coloured oval (centre cx,cy, radii rx,ry) on a blue w x h background, with two dark
     * round eyes and a dark mouth.
     */
    private static Bitmap drawFace(int w, int h, int cx, int cy, int rx, int ry) {
        // Pixels are filled in an int array and set in one call; row y starts at index y*w.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // fx and fy map the oval's bounding box onto 0..1, which turns the oval into the
                // circle of radius 0.5 centred at (0.5, 0.5). For example, with cx=240 and rx=120,
                // x=120 gives fx=0 and x=360 gives fx=1.
                double fx = (x - cx + rx) / (2.0 * rx), fy = (y - cy + ry) / (2.0 * ry);
                int color = 0xFF3050A0;
                if (Math.pow(fx - 0.5, 2) + Math.pow(fy - 0.5, 2) <= 0.25) {
                    color = 0xFFE0B090;
                    // The eyes are discs of radius 0.06 at fx 0.3 and 0.7, fy 0.375; the mouth is
                    // a 0.3 by 0.12 bar centred at fy 0.75.
                    if (Math.hypot(Math.abs(fx - 0.5) - 0.2, fy - 0.375) < 0.06
                            || Math.abs(fx - 0.5) < 0.15 && Math.abs(fy - 0.75) < 0.06) {
                        color = 0xFF202020;
                    }
                }
                pixels[y * w + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** The 224 picture with each pixel of the 112 one doubled both ways. */
    private static Bitmap doubled(Bitmap small) {
        // Nearest-neighbour enlargement: x/2 and y/2 turn each source pixel into a 2x2 block. For
        // example, (5,7) and (4,6) both read small(2,3).
        Bitmap big = Bitmap.createBitmap(224, 224, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 224; y++) {
            for (int x = 0; x < 224; x++) big.setPixel(x, y, small.getPixel(x / 2, y / 2));
        }
        return big;
    }

    /** Waits, 10 s at most, until the task launched in the background has brought count to 0. */
    private static void awaitNone(LongSupplier count) throws Exception {
        // Returns quietly on timeout; callers assert the count afterwards, so a timeout shows up
        // as that assertion failing.
        long deadline = System.currentTimeMillis() + 10_000;
        while (count.getAsLong() != 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    /**
     * Writes one row per face ID straight through SQLite, with a feature text built from the ID.
     */
    private FaceDatabase insertRecords(String... faceIDs) {
        FaceDatabase database = FaceDatabase.getInstance(context);
        for (String faceID : faceIDs) {
            ContentValues values = new ContentValues();
            values.put(FaceDatabase.COLUMN_FACE_ID, faceID);
            values.put(FaceDatabase.COLUMN_FEATURE, "feature of " + faceID);
            database.getWritableDatabase().insert(FaceDatabase.TABLE, null, values);
        }
        return database;
    }

    /**
     * Counts the rows whose face ID equals the argument, which is bound as a query parameter.
     */
    private static long records(FaceDatabase database, String faceID) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), FaceDatabase.TABLE,
                FaceDatabase.COLUMN_FACE_ID + " = ?", new String[]{faceID});
    }

    /**
     * Decodes the Base64 feature and reads its bytes as little-endian 32-bit floats, so 512 floats
     * take 2048 bytes.
     */
    private static float[] floats(String feature) {
        byte[] bytes = Base64.decode(feature, Base64.NO_WRAP);
        java.nio.FloatBuffer buffer = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        float[] values = new float[buffer.remaining()];
        buffer.get(values);
        return values;
    }

    @Test
    public void extractFeature_findsTheFaceInAPictureAndHandsOnItsAlignedCrop() {
        Result result = new Result();
        // A 480x640 picture with one large oval face centred at (240,300).
        image2FaceFeature.extractFeature(drawFace(480, 640, 240, 300, 120, 150), "alice", result);

        assertEquals(List.of("ok"), result.calls);
        assertEquals("alice", result.faceID);
        // The crop handed back is 112x112 even though the input is far larger.
        assertEquals(112, result.bitmap.getWidth());
        assertEquals(112, result.bitmap.getHeight());
        float[] feature = floats(result.feature);
        assertEquals(512, feature.length);
        // The squared sum is accumulated in a double; a result of 1 within 1e-4 shows the feature
        // has unit length.
        double norm = 0;
        for (float v : feature) norm += v * v;
        assertEquals(1.0, norm, 1e-4);
    }

    @Test
    public void extractFeature_pictureWithoutOneFaceFailsOnce() {
        Result result = new Result();
        // An all-transparent 300x400 bitmap holds no face, and exactly one failure is reported.
        image2FaceFeature.extractFeature(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), "nobody", result);

        assertEquals(List.of("failed: No face detected or face too small"), result.calls);

        Bitmap face = drawFace(480, 640, 240, 300, 120, 150);
        int[] pixels = new int[480 * 640];
        face.getPixels(pixels, 0, 480, 0, 0, 480, 640);
        // The same face copied side by side into a 960-wide bitmap gives two detections, which is
        // reported as its own failure rather than one face being picked.
        Bitmap twoFaces = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
        twoFaces.setPixels(pixels, 0, 480, 0, 0, 480, 640);
        twoFaces.setPixels(pixels, 0, 480, 480, 0, 480, 640);
        Result several = new Result();
        image2FaceFeature.extractFeature(twoFaces, "pair", several);

        assertEquals(List.of("failed: Multiple faces detected"), several.calls);
    }

    @Test
    public void extractFeature_alignedCropsGoStraightToTheFeature() {
        // A face filling a 112x112 square, the aligned crop size.
        Bitmap small = drawFace(112, 112, 56, 56, 50, 50);
        Result direct = new Result();
        image2FaceFeature.extractFeature(small, "bob", direct);
        assertEquals(List.of("ok"), direct.calls);
        // assertSame shows that the caller's bitmap itself is handed back, not a new crop.
        assertSame(small, direct.bitmap);
        assertEquals(512, floats(direct.feature).length);

        // 224 is reduced to 112 for the feature; the caller's bitmap comes back unscaled and alive.
        Bitmap big = doubled(small);
        Result scaled = new Result();
        image2FaceFeature.extractFeature(big, "bob", scaled);
        assertEquals(List.of("ok"), scaled.calls);
        assertSame(big, scaled.bitmap);
        assertFalse(big.isRecycled());
        assertEquals(224, big.getWidth());
        // The 2x enlargement yields the same feature string as the 112 original.
        assertEquals(direct.feature, scaled.feature);

        // A blank crop has no feature.
        Result blank = new Result();
        // A blank 112 bitmap takes the crop path but yields no feature, and exactly one failure is
        // reported.
        image2FaceFeature.extractFeature(Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888), "blank", blank);
        assertEquals(List.of("failed: Feature extraction failed"), blank.calls);
    }

    @Test
    public void extractFeatureFromBase64_decodesACompressedImageWithOrWithoutDataUrlPrefix() {
        Bitmap face = drawFace(112, 112, 56, 56, 50, 50);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded bitmap carries the same pixels and its feature must
        // equal the one from the direct call.
        assertTrue(face.compress(Bitmap.CompressFormat.PNG, 100, png));
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        Result expected = new Result();
        image2FaceFeature.extractFeature(face, "carol", expected);

        Result plain = new Result();
        image2FaceFeature.extractFeatureFromBase64(base64, "carol", plain);
        Result prefixed = new Result();
        image2FaceFeature.extractFeatureFromBase64("data:image/png;base64," + base64, "carol", prefixed);

        assertEquals(List.of("ok"), plain.calls);
        assertEquals(expected.feature, plain.feature);
        assertEquals(List.of("ok"), prefixed.calls);
        assertEquals(expected.feature, prefixed.feature);
        assertEquals("carol", prefixed.faceID);
    }

    @Test
    public void extractFeatureFromBase64_textThatIsNoImageFailsWithTheCodesMessage() {
        Result result = new Result();
        // The prefix is well formed but the payload is not Base64, so decoding fails with the
        // code's own message.
        image2FaceFeature.extractFeatureFromBase64("data:image/png;base64,#not*base64#", "dave", result);

        assertEquals(List.of("failed: 图片 Base64 解析失败，请检查数据格式"), result.calls);
        // Empty text, or a prefix with nothing after it, decodes to null instead of failing.
        assertNull(image2FaceFeature.decodeBase64Bitmap(""));
        assertNull(image2FaceFeature.decodeBase64Bitmap("data:image/png;base64,"));
    }

    @Test
    public void deleteCachedFile_deletesTheFileThenItsFaceRecord() throws Exception {
        // The rows are named after the test's paths: erin for a plain file, faces for a non-empty
        // directory, and frank as a row that must survive.
        FaceDatabase database = insertRecords("erin", "frank", "faces");
        File file = new File(context.getCacheDir(), "erin");
        new FileOutputStream(file).close();

        // Returns true only when the file was removed, so a second call on the same path returns
        // false.
        assertTrue(image2FaceFeature.deleteCachedFile(file.getPath()));
        assertFalse(file.exists());
        assertFalse(image2FaceFeature.deleteCachedFile(file.getPath()));

        // A directory with files in it stays, and its record is left alone.
        File directory = new File(context.getCacheDir(), "faces");
        assertTrue(new File(directory, "inside").mkdirs());
        // A non-empty directory is not removed, so the call returns false.
        assertFalse(image2FaceFeature.deleteCachedFile(directory.getPath()));
        assertTrue(directory.exists());

        // Record removal runs in the background, so the test waits for erin's row to go before
        // checking all three.
        awaitNone(() -> records(database, "erin"));
        assertEquals(0, records(database, "erin"));
        assertEquals(1, records(database, "frank"));
        assertEquals(1, records(database, "faces"));
    }

    @Test
    public void deletePath_deletesTheWholeTreeAndClearsEveryRecord() throws Exception {
        FaceDatabase database = insertRecords("gina", "hank");
        // A tree holding a nested file and a top-level file, each named after one of the two
        // records.
        File root = new File(context.getFilesDir(), "faces");
        assertTrue(new File(root, "a/b").mkdirs());
        new FileOutputStream(new File(root, "a/b/gina")).close();
        new FileOutputStream(new File(root, "hank")).close();

        // The tree is removed recursively, and every row in the table is cleared, not only rows
        // named after deleted files.
        assertTrue(image2FaceFeature.deletePath(root.getPath()));
        assertFalse(root.exists());
        awaitNone(() -> DatabaseUtils.queryNumEntries(database.getReadableDatabase(), FaceDatabase.TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), FaceDatabase.TABLE));

        // A missing path returns false, and the records are cleared all the same.
        insertRecords("ivan");
        assertFalse(image2FaceFeature.deletePath(root.getPath()));
        awaitNone(() -> DatabaseUtils.queryNumEntries(database.getReadableDatabase(), FaceDatabase.TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), FaceDatabase.TABLE));
    }

    private void assertScaled(int w, int h, int expectedW, int expectedH) {
        // The RGB_565 source makes the ARGB_8888 check show that the result is a converted copy.
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Bitmap scaled = image2FaceFeature.scaleBitmap(src);
        // A new, mutable ARGB_8888 bitmap comes back, and the source keeps its size and is not
        // recycled.
        assertNotSame(src, scaled);
        assertArrayEquals(new int[]{expectedW, expectedH}, new int[]{scaled.getWidth(), scaled.getHeight()});
        assertEquals(Bitmap.Config.ARGB_8888, scaled.getConfig());
        assertTrue(scaled.isMutable());
        assertEquals(w, src.getWidth());
        assertFalse(src.isRecycled());
    }

    @Test
    public void scaleBitmap_upscalesSmallAndShrinksLargePictures() {
        // A width of 360 grows by 4/3 to 480, and 640 tall becomes 853; 1080x1920 halves to
        // 540x960, so the aspect ratio is kept in both.
        assertScaled(360, 640, 480, 853);
        assertScaled(1080, 1920, 540, 960);
        // The larger ratio wins, so this one grows: max(0.675, 1.03).
        assertScaled(800, 700, 823, 720);
    }

    @Test
    public void scaleBitmap_copiesPicturesInRangeOrWithin1PercentOfIt() {
        // 600x800 lies in range, so its size is unchanged, although the result is still a new
        // bitmap.
        assertScaled(600, 800, 600, 800);
        // 480/476 is within 1% of 1: copied, not resampled.
        assertScaled(476, 640, 476, 640);
    }
}
