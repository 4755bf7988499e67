/*
 * Turns an image, given as a Bitmap or a Base64 string, into a face crop plus a Base64 feature
 * string, and reports the outcome through ResultCallback. Base64 input is decoded and passed to
 * extractFeature. A 112 or 224 square bitmap goes straight to the feature extractor. Any other
 * size runs FaceDetectHelper, and the aligned crop from its callback is used for extraction. The
 * delete methods remove files on the calling thread and launch database record tasks on an IO
 * coroutine scope. scaleBitmap resizes bitmaps into a size window using the shared filtering
 * paint.
 */
package search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.mlkit.vision.face.Face;

import engine.ClearFaceRecordsTask;
import engine.DeleteFaceRecordTask;
import engine.FaceCallback;
import engine.FaceDao;
import engine.FaceDatabase;
import engine.FaceDetectHelper;
import engine.FeatureConverter;

import id.FeatureExtractor;

import java.io.File;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.math.MathKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Holds the application context and a bitmap-filtering paint. One shared instance is handed out
 * through the Companion's double-checked getInstance.
 */
public final class Image2FaceFeature {

    /**
     * The application context is kept instead of the caller's context, so the shared instance does
     * not hold on to an Activity.
     */
    public final Context appContext;
    /**
     * FILTER_BITMAP_FLAG makes scaleBitmap sample with filtering when it draws through its scaling
     * matrix.
     */
    public final Paint paint;

    private Image2FaceFeature(Context context) {
        this.appContext = context.getApplicationContext();
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }
    /**
     * Receives the result of extractFeature; onSuccess passes back the caller's faceID unchanged,
     * together with the bitmap and the Base64 feature.
     */
    public interface ResultCallback {
        void onFailed(@NonNull String errorMessage);
        void onSuccess(@NonNull Bitmap croppedBitmap, @NonNull String faceID, @NonNull String base64Feature);
    }

    @NonNull
    public final Paint getPaint() {
        return this.paint;
    }

    /**
     * Children are deleted first because a directory must be empty before File.delete can remove
     * it; a null listFiles result is skipped.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) for (File child : files) delete(child);
        }
        if (file.exists()) {
            file.delete();
        }
    }

    @Nullable
    public Bitmap decodeBase64Bitmap(@NonNull String base64Data) {
        try {
            if (TextUtils.isEmpty(base64Data)) {
                return null;
            }

            String base64String = base64Data;
            String dataPrefix = "base64,";
            int prefixIndex = base64Data.indexOf(dataPrefix);
            if (prefixIndex != -1) {
                base64String = base64Data.substring(prefixIndex + dataPrefix.length());
            }

            if (TextUtils.isEmpty(base64String)) {
                return null;
            }

            byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            Log.e("Image2FaceFeature", "Base64 decode failed: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The record-clearing task is launched before the path is checked, so it runs even when the
     * path does not exist. The return value only tells whether the path existed, not whether every
     * file was removed.
     */
    public boolean deletePath(@NonNull String path) {
        // Launches the task in a new coroutine
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearFaceRecordsTask(this, null));
        boolean existed = false;
        File file = new File(path);
        if (file.exists()) {
            delete(file);
            existed = true;
        }
        return existed;
    }

    /**
     * The record is deleted by file name only, not by full path, and only after file.delete
     * succeeds. Returns false if the file is missing or cannot be deleted.
     */
    public boolean deleteCachedFile(@NonNull String pathName) {
        File file = new File(pathName);
        if (file.exists()) {
            String name = file.getName();
            if (file.delete()){
                BuildersKt.launch(
                        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                        EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT,
                        new DeleteFaceRecordTask(this, name, null)
                );
                return true;
            }else {
                return false;
            }
        }else {
           return false;
        }
    }

    @kotlin.Deprecated(message = "Use Face SDK Camera Add Face Feature instead")
    public void extractFeatureFromBase64( final @NonNull String base64, final @NonNull String faceID, final @NonNull ResultCallback callBack) {
        // A null bitmap ends the call with onFailed, so extractFeature never receives null.
        final Bitmap originalBitmap = decodeBase64Bitmap(base64);
        if (originalBitmap == null) {
            callBack.onFailed("图片 Base64 解析失败，请检查数据格式");
            return;
        }

        extractFeature(originalBitmap, faceID, callBack);
    }

    @kotlin.Deprecated(message = "Use Face SDK Camera Add Face Feature instead")
    public void extractFeature(final @NonNull Bitmap originBitmap, final @NonNull String faceID, final @NonNull ResultCallback callBack) {
        // 112x112 or 224x224 input is taken as an aligned face crop and goes straight to feature extraction
        if (originBitmap.getWidth() == 112 && originBitmap.getHeight() == 112
                || originBitmap.getWidth() == 224 && originBitmap.getHeight() == 224) {
            Bitmap target = originBitmap;
            // Only the 224 case needs a 112x112 scaled copy; a 112 input is used as is.
            if (originBitmap.getWidth() == 224) {
                target = Bitmap.createScaledBitmap(originBitmap, 112, 112, true);
            }
            String feature = FeatureExtractor.Companion.getInstance(appContext).extractFeature(target);
            // Only the scaled copy is recycled; the original is passed to onSuccess and must stay
            // usable.
            if (target != originBitmap) target.recycle();
            if (TextUtils.isEmpty(feature)) {
                Log.e("Image2FaceFeature", "Feature extraction failed (null)");
                callBack.onFailed("Feature extraction failed");
            } else {
                // The original bitmap is reported, so a 224x224 input comes back at 224x224 even
                // though features came from the 112 copy.
                callBack.onSuccess(originBitmap, faceID, feature);
            }
            return;
        }

        FaceDetectHelper.getInstance(2).detectFace(false, originBitmap,  new FaceCallback() {
            @Override
            public void onFaceAligned(@Nullable Face face, @Nullable Bitmap croppedBitmap) {

                // On this path the float array is converted to Base64 here, while the
                // aligned-input path gets a ready String from extractFeature.
                if (face != null && croppedBitmap != null) {
                    String feature = FeatureConverter.convertFloatArrayToBase64(
                            FeatureExtractor.Companion.getInstance(appContext).extractFeatureArray(croppedBitmap));
                    if (!TextUtils.isEmpty(feature)) {
                        callBack.onSuccess(croppedBitmap, faceID, feature);
                    } else {
                        callBack.onFailed("Feature extraction failed");
                    }
                } else {
                    callBack.onFailed("Face alignment failed");
                }
            }

            @Override
            public void onFaceDetected(@Nullable Face face, @Nullable Bitmap croppedBitmap, int faceCount) {
                if (face == null || croppedBitmap == null) {
                    callBack.onFailed("No face detected or face too small");
                }
            }

            @Override
            public void onMultipleFacesDetected(List<Face> faces, Bitmap croppedBitmap) {
                callBack.onFailed("Multiple faces detected");
            }

            @Override
            public void onError(@NonNull String message) {
                callBack.onFailed(message);
            }
        });
    }

    // Upscales images below 480x640, downscales images above 720x1280 and copies the rest
    @NonNull
    public Bitmap scaleBitmap(@NonNull Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();

        float scaleRatio = 1.0f;
        if (w >= 480 && h >= 640) {
            if (w > 720 || h > 1280) {
                float scaleW = 540.0f / w;
                float scaleH = 720.0f / h;
                scaleRatio = Math.max(scaleW, scaleH);
            } else {
                scaleRatio = 1.0f;
            }
        } else {
            scaleRatio = Math.max(480.0f / w, 640.0f / h);
        }

        Bitmap result;
        // Ratios within 0.01 of 1 are treated as no scaling and only copied, which avoids a
        // resample for tiny changes; either way the caller gets a mutable ARGB_8888 bitmap
        // separate from src.
        if (Math.abs(scaleRatio - 1.0f) > 0.01f) {
            int scaledW = MathKt.roundToInt(w * scaleRatio);
            int scaledH = MathKt.roundToInt(h * scaleRatio);

            result = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            matrix.setScale(scaleRatio, scaleRatio);
            // The matrix scales from the top-left origin, so the source exactly fills the scaledW
            // x scaledH canvas up to rounding.
            canvas.drawBitmap(src, matrix, paint);

        } else {
            result = src.copy(Bitmap.Config.ARGB_8888, true);
        }

        return result;
    }

    /**
     * Volatile so that the unlocked read in getInstance never sees a partly built instance.
     */
    public static volatile Image2FaceFeature instance;

    /**
     * Returns the current instance, or null before the first getInstance, without creating one.
     */
    public static final Image2FaceFeature peekInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance without taking the Companion lock; later getInstance calls
     * return whatever was set, including null, which makes the next call build a new instance.
     */
    public static final void setInstance(Image2FaceFeature image2FaceFeature) {
        instance = image2FaceFeature;
    }

    /**
     * Looks the DAO up through the owner's application context on each call.
     */
    public static final FaceDao getFaceDao(Image2FaceFeature owner) {
        return FaceDatabase.getInstance(owner.appContext).faceDao();
    }

    public static final FeatureExtractor getFeatureExtractor(Image2FaceFeature owner) {
        return FeatureExtractor.Companion.getInstance(owner.appContext);
    }

    @NonNull
    public static final Image2FaceFeature getInstance(@NonNull Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {

        private Companion() {
        }

        @NonNull
        public final Image2FaceFeature getInstance(@NonNull Context context) {
            // The volatile field is read once into a local, so the common path costs one volatile
            // read and no lock.
            Image2FaceFeature image2FaceFeature = instance;
            if (image2FaceFeature == null) {
                // Locks the Companion object, and the field is read again inside the lock so that
                // two threads racing past the first check build only one instance.
                synchronized (this) {
                    image2FaceFeature = instance;
                    if (image2FaceFeature == null) {
                        // Only the first caller's context is used; contexts passed to later calls
                        // are ignored.
                        image2FaceFeature = new Image2FaceFeature(context);
                        instance = image2FaceFeature;
                    }
                }
            }
            return image2FaceFeature;
        }

    }

    public static final Image2FaceFeature.Companion Companion = new Image2FaceFeature.Companion();

}
