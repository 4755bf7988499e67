/*
 * Runs a Camera2 capture pipeline on its own handler thread and passes each YUV frame through a
 * chain of GPUPixel filters. The chain ends in a preview sink and, while recording, a YUV sink
 * whose buffer goes to GPXVideoRecorder. Most public calls are moved onto the camera thread
 * through runOnCameraThread or runOnCameraThreadAndWait, so camera objects and filter handles are
 * handled on that thread once it exists; results go back to the main thread through postBoolean or
 * mainHandler. startCamera starts the thread, builds the filter chain and calls openCamera;
 * stateCallback.onOpened then builds the session, and onConfigured answers the one pending open
 * callback. Frames arrive in onFrameAvailable and pass through processImage and processFaceFrame;
 * release tears down recording, camera, filters and thread, in that order.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import camera.GPXVideoRecorder;

import com.pixpark.gpupixel.FaceDetector;
import com.pixpark.gpupixel.GPUPixel;
import com.pixpark.gpupixel.GPUPixelFilter;
import com.pixpark.gpupixel.GPUPixelSinkRawYuv;
import com.pixpark.gpupixel.GPUPixelSinkSurface;
import com.pixpark.gpupixel.GPUPixelSource;
import com.pixpark.gpupixel.GPUPixelSourceRawData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * GPX 安卓相机引擎。
 * <p>
 * 用 Camera2 采集帧，喂入 GPUPixel 美颜滤镜链，
 * 并把处理后的画面送到两处：
 * <ul>
 *   <li>GPUPixelSinkSurface → 预览 Surface</li>
 *   <li>GPUPixelSinkRawYuv → 导出 YUV 逐帧交给 GPXVideoRecorder 录制（仅录制期间挂载）</li>
 * </ul>
 *
 * 滤镜链（逐帧处理）：
 * GPUPixelSourceRawData → 磨皮 → 口红 → 腮红 → 瘦脸/大眼 → 美颜 → 亮度 → 白平衡 → 饱和度 → GPUPixelSinkSurface
 */
public final class CameraEngine {

    public static final String LOG_TAG = "GPXCameraEngine";
    /** 录制码率 4Mbps。 */
    public static final int BITRATE = 4000000;
    public static final String CAMERA_THREAD_NAME = "gpupixel-camera";
    /**
     * Detection runs only when frameCounter is a multiple of this, so with 3 it runs on frames 3,
     * 6, 9 and so on; between runs the filters keep the landmarks they last received.
     */
    public static final int FACE_DETECT_INTERVAL = 3;
    /** 人脸关键点数组的最小长度：106 个点的 x,y 坐标。 */
    public static final int LANDMARK_COUNT = 212;
    /**
     * Buffer budget of the ImageReader; onFrameAvailable closes every acquired image in a finally
     * block so both slots are handed back.
     */
    public static final int MAX_IMAGES = 2;

    /** 滤镜预设，每项为 {亮度, 饱和度倍数, 色温}。 */
    public static final float[][] BEAUTY_PRESETS = {{0.0F, 1.0F, 5000.0F}, {0.02F, 1.08F, 5050.0F}, {0.05F, 1.05F, 4950.0F},
            {0.04F, 1.12F, 5450.0F}, {0.06F, 0.92F, 4650.0F}, {-0.03F, 0.85F, 5200.0F}, {0.0F, 0.0F, 5000.0F},
            {0.02F, 0.78F, 5500.0F}};

    public static final Companion Companion = new Companion();

    /**
     * Written only inside the synchronized block of Companion.getInstance; volatile lets the
     * unsynchronized first read there see a fully built engine.
     */
    public static volatile CameraEngine instance;

    public Context appContext;
    public Activity hostActivity;
    /**
     * Set by the constructor from the device ABIs and cleared for good when ensureFilterChain
     * fails; startCamera answers false at once while it is false.
     */
    public boolean supported;
    /**
     * Holds the requested facing until openCamera reads LENS_FACING, then the facing of the lens
     * actually opened, which can differ when only the other facing exists.
     */
    public boolean frontFacing = true;
    /**
     * Set by startCamera before the open result is known, reset on a failed open and by release.
     */
    public boolean running;
    /**
     * Lets setPreviewing ignore a request for the state it is already in.
     */
    public boolean previewing;

    // 预览尺寸（竖屏下宽<高）
    public int previewWidth = 720;
    /**
     * Upright size handed to GPXVideoRecorder: openCamera copies outputWidth and outputHeight
     * here, swapped when displayRotation is 90 or 270, so a 1280x720 output becomes 720x1280.
     */
    public int previewHeight = 1280;
    /**
     * Bounds for chooseOptimalSize; their order doesn't matter because it compares the longer and
     * shorter sides.
     */
    public int requestedWidth = 720;
    public int requestedHeight = 1280;
    public int requestedFps = 30;
    /**
     * The default 90 also stands in when the characteristics lack SENSOR_ORIENTATION.
     */
    public int sensorOrientation = 90;
    /**
     * Used by processImage, where 0 or 360 skip the rotate call, and by focusAt to map tap
     * coordinates; recomputed on each openCamera.
     */
    public int displayRotation = 90;
    /**
     * Size the ImageReader is created with, in the sensor's own orientation.
     */
    public int outputWidth = 720;
    public int outputHeight = 1280;

    // 美颜参数
    public boolean beautyEnabled = true;
    /**
     * Levels are stored clamped to 0..1 by updateBeautyParams and scaled per filter in
     * applyBeautyParams.
     */
    public float skinSmoothingLevel = 0.3F;
    public float whitenessLevel = 0.35F;
    public float saturationLevel = 0.25F;
    public float thinFaceLevel;
    public float bigEyeLevel;
    public float lipstickLevel;
    public float blusherLevel;
    /** 双边滤镜采样跨度（texelSpacingMultiplier 的系数） */
    public float texelSpacing = 0.5F;
    /**
     * Index into BEAUTY_PRESETS, clamped to 0..7 by updateBeautyParams since the table has eight
     * rows.
     */
    public int presetIndex;

    /**
     * Every result callback is delivered through this handler on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * cameraHandler doubles as the started flag: startCameraThread returns early while it is
     * non-null, and release sets both to null so later runOnCameraThread calls run on the caller's
     * thread.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;

    /**
     * Set in onOpened; cleared by closeCamera, or by the state callback only when the failing
     * device is still this one.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    /**
     * Kept after the session starts so setTorch and focusAt can change it and build new requests;
     * cleared by closeCamera.
     */
    public CaptureRequest.Builder requestBuilder;

    /**
     * Last surface given to setPreviewSurface; bindPreviewSurface does nothing until it is
     * non-null and both sizes are positive.
     */
    public Surface previewSurface;
    public int surfaceWidth;
    public int surfaceHeight;

    // GPUPixel 滤镜链
    public GPUPixelSourceRawData rawSource;
    /**
     * Each filter is kept on its own so applyBeautyParams and updateFaceLandmarks can set
     * parameters on it; destroyFilters nulls them all.
     */
    public GPUPixelFilter bilateralFilter;
    public GPUPixelFilter lipstickFilter;
    public GPUPixelFilter blusherFilter;
    public GPUPixelFilter faceReshapeFilter;
    public GPUPixelFilter beautyFaceFilter;
    public GPUPixelFilter brightnessFilter;
    public GPUPixelFilter whiteBalanceFilter;
    public GPUPixelFilter saturationFilter;
    /**
     * Last node of the chain built in ensureFilterChain; startRecording and the recording teardown
     * use it together with yuvSink.
     */
    public GPUPixelSource filterChainTail;
    public GPUPixelSinkSurface previewSink;
    public GPUPixelSinkRawYuv yuvSink;
    /**
     * True only between a successful ensureFilterChain and the next destroyFilters; it gates
     * setPreviewing, startRecording and focusAt.
     */
    public boolean filtersReady;
    /** 已送入滤镜链的帧数（用于日志）。 */
    public int frameCount;

    // 人脸检测
    public FaceDetector faceDetector;
    /** 人脸检测抽帧计数。 */
    public int frameCounter;
    /** 上次检测到的 212 点关键点；检测失败时短暂复用，避免每隔几帧闪一下。 */
    public float[] faceLandmarks;
    /** 连续未检到人脸的检测次数，达到阈值才清空关键点（滞回，防闪）。 */
    public int missedFaceFrames;

    // 录制
    public GPXVideoRecorder videoRecorder;

    /** 补光灯（手电筒模式）开关。 */
    public boolean torchOn;
    /**
     * Read per camera in openCamera from FLASH_INFO_AVAILABLE; a missing value counts as false.
     */
    public boolean flashAvailable;
    /** 点击对焦是否可用：该相机需支持 auto 聚焦（AF_AVAILABLE_MODES 含 AUTO）。 */
    public boolean afSupported;
    /**
     * Sensor active-array rectangle inside which focusAt builds metering regions; when null, a tap
     * only triggers focus.
     */
    public Rect activeArray;
    /**
     * Holds the callback of the open in progress; invokePendingCallback fires it once and clears
     * it, so later failure events from the same device find nothing.
     */
    public Function1<? super Boolean, Unit> pendingOpenCallback;

    /**
     * openCamera passes cameraHandler with this callback, so these methods run on the camera
     * thread with the rest of the state.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        /** 相机连接断开。 */
        @Override
        public void onDisconnected(CameraDevice device) {
            try {
                device.close();
            } catch (Throwable th) {
                // 忽略关闭异常
            }
            // The identity check keeps a late event from an older device from clearing a newer one
            // opened since.
            if (CameraEngine.this.cameraDevice == device) {
                CameraEngine.this.cameraDevice = null;
            }
            // Answers a caller still waiting on the open; if the session was already configured,
            // the callback was used up and this does nothing.
            invokePendingCallback(false);
        }

        /** 相机发生错误。 */
        @Override
        public void onError(CameraDevice device, int error) {
            Log.e(LOG_TAG, "相机错误: " + error);
            try {
                device.close();
            } catch (Throwable th) {
                // 忽略关闭异常
            }
            if (CameraEngine.this.cameraDevice == device) {
                CameraEngine.this.cameraDevice = null;
            }
            invokePendingCallback(false);
        }

        /** 相机已打开。 */
        @Override
        public void onOpened(CameraDevice device) {
            CameraEngine.this.cameraDevice = device;
            // The session is built straight away; the pending open callback is answered from
            // createPreviewSession, not here.
            createPreviewSession();
        }
    };

    /**
     * Registered with cameraHandler in openCamera, so every frame is processed on the camera
     * thread.
     */
    public final ImageReader.OnImageAvailableListener imageListener =
            reader -> onFrameAvailable(reader);

    /** 构造时根据当前设备 ABI 判断是否支持（仅 arm 系列能跑 GPUPixel）。 */
    public CameraEngine() {
        // Only arm64-v8a or armeabi-v7a in Build.SUPPORTED_ABIS marks the device as supported;
        // with neither present, startCamera answers false without starting the thread.
        boolean hit = false;
        for (String abi : Build.SUPPORTED_ABIS) {
            if (Intrinsics.areEqual(abi, "arm64-v8a") || Intrinsics.areEqual(abi, "armeabi-v7a")) {
                hit = true;
                break;
            }
        }
        supported = hit;
    }

    public final boolean isSupported() {
        return supported;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isFrontFacing() {
        return frontFacing;
    }

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    public final void setHostActivity(Activity hostActivity) {
        // The application context serves the filter chain and the CameraManager lookup; the
        // activity itself is used by computeDisplayRotation.
        this.hostActivity = hostActivity;
        this.appContext = hostActivity.getApplicationContext();
    }

    /**
     * Parameters are stored before the support check, so they are kept even when the call fails;
     * onResult always runs on the main thread through postBoolean.
     */
    public final void startCamera(Activity hostActivity, int width, int height, int fps, boolean frontCamera, Function1<? super Boolean, Unit> onResult) {
        this.hostActivity = hostActivity;
        this.appContext = hostActivity.getApplicationContext();
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.requestedFps = fps;
        this.frontFacing = frontCamera;

        if (!supported) {
            postBoolean(onResult, false);
            return;
        }
        // The thread is started before anything is posted so the lambda below runs on it; a second
        // startCamera reuses the existing thread.
        startCameraThread();
        runOnCameraThread(() -> {
            if (!ensureFilterChain()) {
                postBoolean(onResult, false);
                return Unit.INSTANCE;
            }
            // running and previewing are set before the open result is known; only running is
            // reset when opening fails.
            this.running = true;
            this.previewing = true;
            // A surface that arrived before the chain existed could not be bound, because
            // previewSink was null, so it is bound here.
            bindPreviewSurface();
            openCamera(frontCamera, openOk -> {
                if (!openOk) {
                    this.running = false;
                }
                postBoolean(onResult, openOk);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Turning preview off discards any recording without a result; turning it on reopens the last
     * facing only if the filter chain is ready, and the open result is dropped.
     */
    public final void setPreviewing(boolean previewing) {
        runOnCameraThread(() -> {
            if (previewing == this.previewing) {
                return Unit.INSTANCE;
            }
            if (!previewing) {
                releaseRecording();
                closeCamera();
                this.previewing = false;
            } else {
                this.previewing = true;
                if (this.filtersReady) {
                    bindPreviewSurface();
                    openCamera(this.frontFacing, ok -> Unit.INSTANCE);
                }
            }
            return Unit.INSTANCE;
        });
    }

    public final void switchCamera(Function1<? super Boolean, Unit> onResult) {
        runOnCameraThread(() -> {
            // The new facing is computed before closeCamera; openCamera then finds cameraDevice
            // null and opens afresh.
            boolean next = !frontFacing;
            closeCamera();
            // closeCamera dropped the preview binding, so it is bound again before the new device
            // starts.
            bindPreviewSurface();
            openCamera(next, ok -> {
                GPUPixelSinkSurface sink = previewSink;
                if (sink != null) {
                    try {
                        // Reads frontFacing after openCamera, which on success holds the facing of
                        // the lens just opened.
                        sink.f(frontFacing);
                    } catch (Throwable ignored) {
                    }
                }
                if (!ok) {
                    // 切换失败时按当前朝向重新打开摄像头
                    openCamera(frontFacing, reopened -> Unit.INSTANCE);
                }
                // onResult gets the result of the switch attempt, not of the reopen.
                postBoolean(onResult, ok);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    public final void setPreviewSurface(Surface surface, int width, int height) {
        // Unless the 1.5-second limit passes, the sink has already been bound or unbound by the
        // time the caller returns.
        runOnCameraThreadAndWait(() -> {
            // The same surface and size is a no-op; a new size with the same surface binds again.
            if (surface == previewSurface && width == surfaceWidth && height == surfaceHeight) {
                return Unit.INSTANCE;
            }
            previewSurface = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            if (surface == null) {
                releasePreviewSurface();
            } else {
                bindPreviewSurface();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Clamped values are written on the caller's thread and only pushed to the filters on the
     * camera thread, where applyBeautyParams reads them.
     */
    public final void updateBeautyParams(boolean beautyEnabled, float smoothing, float whiteness, float saturation, float thinFace, float bigEye, float lipstick, float blusher, float texelSpacing, int presetIndex) {
        this.beautyEnabled = beautyEnabled;
        this.skinSmoothingLevel = RangesKt.coerceIn(smoothing, 0.0F, 1.0F);
        this.whitenessLevel = RangesKt.coerceIn(whiteness, 0.0F, 1.0F);
        this.saturationLevel = RangesKt.coerceIn(saturation, 0.0F, 1.0F);
        this.thinFaceLevel = RangesKt.coerceIn(thinFace, 0.0F, 1.0F);
        this.bigEyeLevel = RangesKt.coerceIn(bigEye, 0.0F, 1.0F);
        this.lipstickLevel = RangesKt.coerceIn(lipstick, 0.0F, 1.0F);
        this.blusherLevel = RangesKt.coerceIn(blusher, 0.0F, 1.0F);
        this.texelSpacing = RangesKt.coerceIn(texelSpacing, 0.0F, 1.0F);
        // For example 9 becomes 7 and -1 becomes 0, so BEAUTY_PRESETS[presetIndex] in
        // applyBeautyParams stays in range.
        this.presetIndex = RangesKt.coerceIn(presetIndex, 0, BEAUTY_PRESETS.length - 1);
        runOnCameraThread(() -> {
            applyBeautyParams();
            return Unit.INSTANCE;
        });
    }

    public final boolean needsFaceLandmarks() {
        // Only reshaping and makeup need landmarks; smoothing, whiteness and the preset filters
        // work without face detection.
        return beautyEnabled && (thinFaceLevel > 0.0F || bigEyeLevel > 0.0F || lipstickLevel > 0.0F || blusherLevel > 0.0F);
    }

    public final void startRecording(String path, boolean audioAvailable, Function1<? super Boolean, Unit> onResult) {
        runOnCameraThread(() -> {
            // Fails when there is no filter chain or a recording is already running, so only one
            // recorder exists at a time.
            if (!filtersReady || videoRecorder != null) {
                postBoolean(onResult, false);
                return Unit.INSTANCE;
            }
            GPUPixelSinkRawYuv sink = yuvSink;
            GPUPixelSource tail = filterChainTail;
            if (sink == null || tail == null) {
                postBoolean(onResult, false);
                return Unit.INSTANCE;
            }
            // The encoder size is the upright previewWidth x previewHeight, matching the frames
            // processImage feeds after rotation.
            GPXVideoRecorder recorder = new GPXVideoRecorder(
                    path, previewWidth, previewHeight, requestedFps, BITRATE, true, audioAvailable);
            // Encoders start first; if they fail, nothing is handed to tail and videoRecorder
            // stays null.
            if (!recorder.startEncoders()) {
                postBoolean(onResult, false);
                return Unit.INSTANCE;
            }
            try {
                // If this throws, the recorder already started is stopped and the caller gets
                // false.
                tail.b(sink);
            } catch (Throwable th) {
                Log.e(LOG_TAG, "挂载录制 sink 失败", th);
                recorder.stopRecording();
                postBoolean(onResult, false);
                return Unit.INSTANCE;
            }
            // Set last, so processImage calls encodeFrame only once every step above has
            // succeeded.
            videoRecorder = recorder;
            postBoolean(onResult, true);
            return Unit.INSTANCE;
        });
    }

    public final void stopRecording(Function1<? super GPXVideoRecorder.Result, Unit> onResult) {
        runOnCameraThread(() -> {
            // Null when no recording runs or finish throws; the callback receives it on the main
            // thread either way.
            GPXVideoRecorder.Result result = stopRecordingInternal();
            mainHandler.post(() -> onResult.invoke(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * 补光灯开关：开启时以 {@code AE_MODE_ON + FLASH_MODE_TORCH} 常亮。
     * 相机不带闪光灯时只记录开关状态。
     */
    public final void setTorch(boolean on) {
        // The state is stored even without a flash or a session; createPreviewSession applies it
        // through applyFlashMode when the next session starts.
        runOnCameraThread(() -> {
            if (on == torchOn) {
                return Unit.INSTANCE;
            }
            torchOn = on;
            if (!flashAvailable) {
                return Unit.INSTANCE;
            }
            CaptureRequest.Builder builder = requestBuilder;
            CameraCaptureSession session = captureSession;
            if (builder == null || session == null) {
                return Unit.INSTANCE;
            }
            try {
                applyFlashMode(builder);
                // Replaces the repeating request so the new flash mode takes effect at once.
                session.setRepeatingRequest(builder.build(), null, cameraHandler);
            } catch (Throwable th) {
                Log.e(LOG_TAG, "切换补光灯失败", th);
            }
            return Unit.INSTANCE;
        });
    }

    /** 按补光开关写入 AE 模式（ON）和闪光灯模式（TORCH / OFF）。 */
    public final void applyFlashMode(CaptureRequest.Builder builder) {
        try {
            if (torchOn && flashAvailable) {
                // FLASH_MODE applies only when AE is ON or OFF, so AE is pinned to ON in both
                // branches.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                return;
            }
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        } catch (Throwable th) {
            Log.e(LOG_TAG, "设置补光失败", th);
        }
    }

    /**
     * 点击对焦：把预览中的归一化坐标换算到传感器坐标，设置对焦/测光区域，
     * 并触发一次自动对焦。
     *
     * @param x 预览坐标系下的归一化横坐标（0~1，相对预览宽）
     * @param y 预览坐标系下的归一化纵坐标（0~1，相对预览高）
     */
    public final void tapFocus(double x, double y) {
        runOnCameraThread(() -> {
            focusAt((float) x, (float) y);
            return Unit.INSTANCE;
        });
    }

    /** 在相机线程执行点击对焦。 */
    public final void focusAt(float fx, float fy) {
        // Runs on the camera thread and gives up silently when AUTO focus is missing, no filter
        // chain exists or no session has started.
        CaptureRequest.Builder builder = requestBuilder;
        CameraCaptureSession session = captureSession;
        Rect activeArray = this.activeArray;
        if (!afSupported || !filtersReady || builder == null || session == null) {
            return;
        }
        try {
            if (activeArray != null && activeArray.width() > 0 && activeArray.height() > 0) {
                float px = fx;
                // For the front camera the x coordinate is flipped, 0.2 becoming 0.8, before
                // mapping.
                if (frontFacing) {
                    px = 1.0F - fx;
                }
                float sx, sy;
                // Maps the upright tap point into the sensor's unrotated active array by undoing
                // displayRotation. With rotation 90, a 4000x3000 array and a back-camera tap at
                // (0.5, 0.25): sx = 3999 x 0.25 = 999.75 and sy = 2999 x 0.5 = 1499.5.
                if (displayRotation != 90) {
                    if (displayRotation != 180) {
                        if (displayRotation != 270) {
                            sx = (activeArray.width() - 1) * px;
                            sy = (activeArray.height() - 1) * fy;
                        } else {
                            sx = (activeArray.width() - 1) * (1.0F - fy);
                            sy = (activeArray.height() - 1) * px;
                        }
                    } else {
                        sx = (activeArray.width() - 1) * (1.0F - px);
                        sy = (activeArray.height() - 1) * (1.0F - fy);
                    }
                } else {
                    sx = (activeArray.width() - 1) * fy;
                    sy = (activeArray.height() - 1) * (1.0F - px);
                }
                // The square's side is a fifth of the shorter array side; for 4000x3000, half is
                // 300 and the square is 600x600. Continuing the example, left = 999 - 300 = 699
                // and top = 1499 - 300 = 1199. Both are clamped so the square stays inside the
                // array, here at most 3400 and 2400.
                int half = Math.min(activeArray.width(), activeArray.height()) / 10;
                int left = RangesKt.coerceIn((int) sx - half, 0, Math.max(activeArray.width() - half * 2, 0));
                int top = RangesKt.coerceIn((int) sy - half, 0, Math.max(activeArray.height() - half * 2, 0));
                MeteringRectangle[] region = {new MeteringRectangle(left, top, half * 2, half * 2, MeteringRectangle.METERING_WEIGHT_MAX)};
                // The same square drives both focus and exposure metering.
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, region);
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, region);
            }
            // 单次 AUTO 对焦触发，之后恢复连续对焦
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            // The trigger is sent in a single capture, not in the repeating request.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(builder.build(), null, cameraHandler);
            // The builder is put back to IDLE and continuous focus so the next request built from
            // it, such as the one setTorch sends, carries no trigger.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        } catch (Throwable th) {
            Log.e(LOG_TAG, "点击对焦失败", th);
        }
    }

    public final void release() {
        // The recording is stopped before the camera closes, and closeCamera shuts the reader
        // before destroyFilters frees the chain that frames are fed into.
        runOnCameraThreadAndWait(() -> {
            releaseRecording();
            closeCamera();
            destroyFilters();
            running = false;
            previewing = false;
            if (cameraThread != null) {
                // quitSafely lets messages already queued finish; once the handler is cleared,
                // runOnCameraThread runs actions on the caller's thread.
                cameraThread.quitSafely();
            }
            cameraThread = null;
            cameraHandler = null;
            return Unit.INSTANCE;
        });
    }

    public final void startCameraThread() {
        // A non-null handler means the thread already runs, so repeated startCamera calls share
        // one thread.
        if (cameraHandler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread(CAMERA_THREAD_NAME);
        thread.start();
        cameraThread = thread;
        cameraHandler = new Handler(thread.getLooper());
    }

    /**
     * 创建 GPUPixel 滤镜链（已创建时直接返回 true）。
     * 创建失败时释放已建对象，并把本机标记为不支持。
     */
    public final boolean ensureFilterChain() {
        // Cached after the first success; destroyFilters resets filtersReady, so the next
        // startCamera after release builds a new chain.
        if (this.filtersReady) {
            return true;
        }
        Context context = this.appContext;
        // Null until startCamera or setHostActivity has run.
        if (context == null) {
            return false;
        }
        try {
            GPUPixel.b(context);
            GPUPixelSourceRawData raw = GPUPixelSourceRawData.k();
            GPUPixelFilter bilateral = GPUPixelFilter.k("BilateralFilter");
            GPUPixelFilter lipstick = GPUPixelFilter.k("LipstickFilter");
            GPUPixelFilter blusher = GPUPixelFilter.k("BlusherFilter");
            GPUPixelFilter reshape = GPUPixelFilter.k("FaceReshapeFilter");
            GPUPixelFilter beautyFace = GPUPixelFilter.k("BeautyFaceFilter");
            GPUPixelFilter brightness = GPUPixelFilter.k("BrightnessFilter");
            GPUPixelFilter whiteBalance = GPUPixelFilter.k("WhiteBalanceFilter");
            GPUPixelFilter saturation = GPUPixelFilter.k("SaturationFilter");
            GPUPixelSinkSurface previewSink = GPUPixelSinkSurface.b();
            GPUPixelSinkRawYuv yuvSink = GPUPixelSinkRawYuv.b();

            // radius is set once here; applyBeautyParams never changes it.
            beautyFace.o("radius", 8);

            List<GPUPixelFilter> filters = CollectionsKt.listOf(bilateral, lipstick, blusher, reshape, beautyFace, brightness, whiteBalance, saturation);
            // 跳过创建失败（句柄为 0）的滤镜
            List<GPUPixelFilter> configured = new ArrayList<>();
            for (GPUPixelFilter filter : filters) {
                if (filter.a() != 0L) {
                    configured.add(filter);
                }
            }

            // tail walks raw, then each kept filter in list order, calling b on the previous node
            // with the next; previewSink comes last, and if every filter was skipped, raw is
            // paired with previewSink directly.
            GPUPixelSource tail = raw;
            for (GPUPixelFilter filter : configured) {
                tail.b(filter);
                tail = filter;
            }
            tail.b(previewSink);
            previewSink.e(2);
            previewSink.f(this.frontFacing);

            this.rawSource = raw;
            this.bilateralFilter = bilateral;
            this.lipstickFilter = lipstick;
            this.blusherFilter = blusher;
            this.faceReshapeFilter = reshape;
            this.beautyFaceFilter = beautyFace;
            this.brightnessFilter = brightness;
            this.whiteBalanceFilter = whiteBalance;
            this.saturationFilter = saturation;
            this.filterChainTail = tail;
            this.previewSink = previewSink;
            // The YUV sink is created now but used with tail only in startRecording,
            // stopRecordingInternal and releaseRecording.
            this.yuvSink = yuvSink;
            // Landmark and miss state are reset because the new filters have never received
            // landmarks.
            this.faceLandmarks = null;
            this.frameCounter = 0;
            this.missedFaceFrames = 0;
            this.filtersReady = true;
            // Pushes the current levels into the new filters, so values set through
            // updateBeautyParams before the chain existed still apply.
            applyBeautyParams();
            Log.i(LOG_TAG, "GPUPixel 滤镜链就绪，滤镜数=" + configured.size());
            return true;
        } catch (Throwable th) {
            Log.e(LOG_TAG, "GPUPixel 初始化失败，本机不支持美颜相机", th);
            this.filtersReady = false;
            // Failure marks the device unsupported for the life of this engine, so later
            // startCamera calls answer false without retrying.
            this.supported = false;
            destroyFilters();
            return false;
        }
    }

    /** 按当前强度下发美颜参数到各滤镜。 */
    public final void applyBeautyParams() {
        // Every filter is null-checked because updateBeautyParams also calls this before a chain
        // exists or after destroyFilters.
        GPUPixelFilter beauty = beautyFaceFilter;
        GPUPixelFilter reshape = faceReshapeFilter;
        GPUPixelFilter brightness = brightnessFilter;
        GPUPixelFilter whiteBalanceFilter = this.whiteBalanceFilter;
        GPUPixelFilter saturation = this.saturationFilter;
        GPUPixelFilter lipstick = this.lipstickFilter;
        GPUPixelFilter blusher = this.blusherFilter;
        GPUPixelFilter bilateral = this.bilateralFilter;
        try {
            // Disabled beauty sends neutral values while the chain stays as built: no smoothing,
            // reshaping or makeup, brightness 0, temperature 5000, tint 0 and saturation 1.
            if (!beautyEnabled) {
                if (bilateral != null) {
                    bilateral.n("texelSpacingMultiplier", 0.0F);
                }
                if (beauty != null) {
                    beauty.n("skin_smoothing", 0.0F);
                }
                if (beauty != null) {
                    beauty.n("whiteness", 0.0F);
                }
                if (reshape != null) {
                    reshape.n("thin_face", 0.0F);
                }
                if (reshape != null) {
                    reshape.n("big_eye", 0.0F);
                }
                if (lipstick != null) {
                    lipstick.n("blend_level", 0.0F);
                }
                if (blusher != null) {
                    blusher.n("blend_level", 0.0F);
                }
                if (brightness != null) {
                    brightness.n("brightness_factor", 0.0F);
                }
                if (whiteBalanceFilter != null) {
                    whiteBalanceFilter.n("temperature", 5000.0F);
                }
                if (whiteBalanceFilter != null) {
                    whiteBalanceFilter.n("tint", 0.0F);
                }
                if (saturation != null) {
                    saturation.n("saturation", 1.0F);
                    return;
                }
                return;
            }

            if (bilateral != null) {
                // With the default texelSpacing of 0.5 the multiplier is 4; the 0..1 clamp caps it
                // at 8.
                bilateral.n("texelSpacingMultiplier", texelSpacing * 8.0F);
            }
            if (beauty != null) {
                beauty.n("skin_smoothing", skinSmoothingLevel);
            }
            if (beauty != null) {
                // Whiteness is halved, thin face scaled by 0.1 and big eye by 0.2, so sliders at
                // 1.0 send 0.5, 0.1 and 0.2.
                beauty.n("whiteness", whitenessLevel * 0.5F);
            }
            if (reshape != null) {
                reshape.n("thin_face", thinFaceLevel * 0.1F);
            }
            if (reshape != null) {
                reshape.n("big_eye", bigEyeLevel * 0.2F);
            }
            if (lipstick != null) {
                lipstick.n("blend_level", lipstickLevel);
            }
            if (blusher != null) {
                blusher.n("blend_level", blusherLevel);
            }

            // presetIndex is already clamped by updateBeautyParams; index 0 gives brightness 0,
            // saturation multiplier 1 and temperature 5000.
            float[] preset = BEAUTY_PRESETS[presetIndex];
            if (brightness != null) {
                brightness.n("brightness_factor", preset[0]);
            }
            if (saturation != null) {
                // A level of 0..1 maps to a factor of 1.0..1.35 that the preset then scales: the
                // default 0.25 with preset 0 gives 1.0875, and with preset 1 it gives 1.0875 x
                // 1.08 = 1.1745. Preset 6 has multiplier 0, so it gives 0 at any level.
                saturation.n("saturation", (saturationLevel * 0.35F + 1.0F) * preset[1]);
            }
            if (whiteBalanceFilter != null) {
                whiteBalanceFilter.n("temperature", preset[2]);
            }
            if (whiteBalanceFilter != null) {
                whiteBalanceFilter.n("tint", 0.0F);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "设置美颜参数失败", th);
        }
    }

    public final void destroyFilters() {
        // Cleared first, so any code that checks filtersReady treats the chain as gone while it is
        // torn down.
        this.filtersReady = false;
        // The list is taken before any field is cleared, so both loops below still reach every
        // filter.
        List<GPUPixelFilter> filterList = CollectionsKt.listOf(this.bilateralFilter, this.lipstickFilter, this.blusherFilter, this.faceReshapeFilter, this.beautyFaceFilter, this.brightnessFilter, this.whiteBalanceFilter, this.saturationFilter);
        try {
            // Each call sits in its own try, so one that throws doesn't skip the rest of the
            // teardown.
            if (rawSource != null) {
                rawSource.g();
            }
        } catch (Throwable th) {
            // 忽略
        }
        for (GPUPixelFilter filter : filterList) {
            if (filter != null) {
                try {
                    filter.g();
                } catch (Throwable ignored) {
                    // 忽略
                }
            }
        }
        try {
            if (previewSink != null) {
                previewSink.d();
            }
        } catch (Throwable th) {
            // 忽略
        }
        try {
            if (previewSink != null) {
                previewSink.c();
            }
        } catch (Throwable th) {
            // 忽略
        }
        try {
            if (yuvSink != null) {
                yuvSink.c();
            }
        } catch (Throwable th) {
            // 忽略
        }
        for (GPUPixelFilter filter : filterList) {
            if (filter != null) {
                try {
                    filter.c();
                } catch (Throwable ignored) {
                    // 忽略
                }
            }
        }
        try {
            if (rawSource != null) {
                rawSource.c();
            }
        } catch (Throwable th) {
            // 忽略
        }
        try {
            // The face detector is dropped here as well; processFaceFrame builds a new one when
            // landmarks are next needed.
            if (faceDetector != null) {
                faceDetector.b();
            }
        } catch (Throwable th) {
            // 忽略
        }
        // Every handle is nulled, so a later destroyFilters finds nothing left to tear down.
        bilateralFilter = null;
        lipstickFilter = null;
        blusherFilter = null;
        faceReshapeFilter = null;
        beautyFaceFilter = null;
        brightnessFilter = null;
        whiteBalanceFilter = null;
        saturationFilter = null;
        filterChainTail = null;
        previewSink = null;
        yuvSink = null;
        faceDetector = null;
        faceLandmarks = null;
        frameCounter = 0;
        missedFaceFrames = 0;
        rawSource = null;
    }

    // -----------------------------------------------------------------------
    // 相机采集
    // -----------------------------------------------------------------------

    public final void openCamera(boolean front, Function1<? super Boolean, Unit> cb) {
        // Runs on the camera thread and answers cb at once on early failures; otherwise cb is kept
        // in pendingOpenCallback and answered from the device or session callbacks.
        if (appContext == null || cameraHandler == null) {
            cb.invoke(false);
            return;
        }
        if (cameraDevice != null) {
            // An open device with the requested facing is reused and reported as success without a
            // new session.
            if (front == this.frontFacing) {
                cb.invoke(true);
                return;
            }
            closeCamera();
        }
        Context context = this.appContext;
        CameraManager manager = null;
        Object service = context.getSystemService(Context.CAMERA_SERVICE);
        if (service instanceof CameraManager) {
            manager = (CameraManager) service;
        }
        if (manager == null) {
            cb.invoke(false);
            return;
        }
        // Falls back to the other facing when none matches, so a device with only a back camera
        // opens it even when front is requested.
        String cameraId = findCameraId(manager, front);
        if (cameraId == null) {
            cameraId = findCameraId(manager, !front);
        }
        if (cameraId == null) {
            Log.e(LOG_TAG, "未找到可用摄像头");
            cb.invoke(false);
            return;
        }
        CameraCharacteristics characteristics = null;
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "读取相机参数失败", t);
        }
        if (characteristics == null) {
            cb.invoke(false);
            return;
        }
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        this.sensorOrientation = (orientation != null) ? orientation.intValue() : 90;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // 未知朝向按前置处理
        boolean frontLens = (facing != null ? facing.intValue() : CameraCharacteristics.LENS_FACING_FRONT) == CameraCharacteristics.LENS_FACING_FRONT;
        this.frontFacing = frontLens;
        // Needs hostActivity; without it, the sensor orientation is used as is.
        this.displayRotation = computeDisplayRotation(this.sensorOrientation, frontLens);
        this.activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // areEqual against TRUE makes a missing key count as no flash.
        this.flashAvailable = Intrinsics.areEqual(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE);
        boolean autoFocus = true;
        try {
            int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            // Without CONTROL_AF_MODE_AUTO, tap focus is disabled.
            if (afModes == null || !ArraysKt.contains(afModes, CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                autoFocus = false;
            }
        } catch (Throwable ignored) {
            autoFocus = false;
        }
        this.afSupported = autoFocus;
        Size[] yuvSizes = null;
        try {
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                yuvSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
            }
        } catch (Throwable ignored) {
        }
        // A null yuvSizes, from a missing map or a thrown exception, makes chooseOptimalSize
        // return the requested size.
        Size output = chooseOptimalSize(yuvSizes, this.requestedWidth, this.requestedHeight);
        this.outputWidth = output.getWidth();
        this.outputHeight = output.getHeight();
        // 旋转 90°/270° 时预览宽高与采集宽高互换
        if (this.displayRotation != 90 && this.displayRotation != 270) {
            this.previewWidth = this.outputWidth;
            this.previewHeight = this.outputHeight;
        } else {
            this.previewWidth = this.outputHeight;
            this.previewHeight = this.outputWidth;
        }
        ImageReader reader = null;
        try {
            // The reader keeps the sensor-oriented output size; processImage handles rotation per
            // frame.
            ImageReader created = ImageReader.newInstance(this.outputWidth, this.outputHeight, ImageFormat.YUV_420_888, MAX_IMAGES);
            created.setOnImageAvailableListener(this.imageListener, cameraHandler);
            reader = created;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "创建 ImageReader 失败", t);
        }
        if (reader == null) {
            cb.invoke(false);
            return;
        }
        // A reader left by an open that failed, with no device behind it, is closed before it is
        // replaced.
        if (this.imageReader != null) {
            this.imageReader.close();
        }
        this.imageReader = reader;
        // Stored before manager.openCamera so stateCallback can answer it; a second open started
        // before this one finishes replaces it.
        this.pendingOpenCallback = cb;

        try {
            manager.openCamera(cameraId, this.stateCallback, this.cameraHandler);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "打开相机失败", t);
            // A synchronous throw answers the stored callback with false; the new reader stays in
            // imageReader until the next open or closeCamera closes it.
            invokePendingCallback(false);
        }
    }

    public final String findCameraId(CameraManager manager, boolean front) {
        // Returns the first id in getCameraIdList order whose LENS_FACING matches; an exception
        // while scanning returns null, even if a later id would match.
        int target = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == target) {
                    return id;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public final void closeCamera() {
        try {
            // The repeating request is stopped before the session closes; each step is guarded so
            // that one that throws still lets the later resources go.
            if (captureSession != null) {
                captureSession.stopRepeating();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (captureSession != null) {
                captureSession.close();
            }
        } catch (Throwable ignored) {
        }
        captureSession = null;
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
        } catch (Throwable ignored) {
        }
        cameraDevice = null;
        try {
            if (imageReader != null) {
                imageReader.close();
            }
        } catch (Throwable ignored) {
        }
        imageReader = null;
        requestBuilder = null;
        // The preview binding is dropped too, so callers that reopen must bind again, as
        // switchCamera, setPreviewing and onConfigured do.
        releasePreviewSurface();
    }

    public final void invokePendingCallback(boolean success) {
        // The field is cleared before the call, so the callback may start another open, as
        // switchCamera's retry does, and a repeated failure event does nothing.
        Function1<? super Boolean, Unit> cb = pendingOpenCallback;
        if (cb == null) {
            return;
        }
        pendingOpenCallback = null;
        cb.invoke(success);
    }

    /**
     * 创建预览会话：ImageReader 的 Surface 作为唯一输出目标，
     * 会话就绪后开始重复预览请求并回调打开结果。
     */
    public final void createPreviewSession() {
        // Called from onOpened; any missing piece ends the open with false.
        CameraDevice device = cameraDevice;
        ImageReader reader = imageReader;
        Handler handler = cameraHandler;
        if (device == null || reader == null || handler == null) {
            invokePendingCallback(false);
            return;
        }

        CaptureRequest.Builder builder = null;
        try {
            builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (Throwable th) {
            Log.e(LOG_TAG, "创建预览请求失败", th);
        }
        if (builder == null) {
            invokePendingCallback(false);
            return;
        }
        final CaptureRequest.Builder b = builder;
        // The reader's surface is the only target; what the user sees comes from previewSink after
        // processImage, not from the camera directly.
        b.addTarget(reader.getSurface());
        if (afSupported) {
            // Continuous focus is set only when AUTO is available, the same flag that enables tap
            // focus.
            b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
        applyFlashMode(b);
        // Stored before the session exists so setTorch and focusAt share this builder; both also
        // check captureSession, which stays null until onConfigured.
        requestBuilder = b;

        try {
            device.createCaptureSession(CollectionsKt.listOf(reader.getSurface()), new CameraCaptureSession.StateCallback() {

                /** 配置失败。 */
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(LOG_TAG, "相机会话配置失败");
                    invokePendingCallback(false);
                }

                /** 配置成功。 */
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    Log.i(LOG_TAG, "相机会话就绪 " + outputWidth + "x" + outputHeight + " rotate=" + displayRotation);
                    try {
                        // Passing handler keeps capture callbacks on the camera thread.
                        session.setRepeatingRequest(b.build(), null, handler);
                    } catch (Throwable th) {
                        Log.e(LOG_TAG, "启动预览请求失败", th);
                        invokePendingCallback(false);
                        return;
                    }
                    // The preview is bound after the repeating request starts, and success is
                    // reported only after that.
                    bindPreviewSurface();
                    invokePendingCallback(true);
                }
            }, handler);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "创建相机会话失败", t);
            invokePendingCallback(false);
        }
    }

    // -----------------------------------------------------------------------
    // 换帧回调
    // -----------------------------------------------------------------------

    private void onFrameAvailable(ImageReader reader) {
        Image image = null;
        try {
            // acquireLatestImage discards older queued images, so a slow filter pass drops frames
            // rather than building a backlog.
            image = reader.acquireLatestImage();
        } catch (Throwable th) {
            image = null;
        }
        if (image == null) {
            return;
        }
        try {
            processImage(image);
        } catch (Throwable th) {
            Log.e(LOG_TAG, "帧处理失败", th);
        } finally {
            try {
                // Closed in finally even when processing throws; with MAX_IMAGES at 2, unclosed
                // images would exhaust the reader.
                image.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 把一帧交给滤镜链处理，并按节拍抽帧跑人脸检测。
     */
    public final void processImage(Image image) {
        // A null rawSource means the chain is gone, so the frame is dropped.
        GPUPixelSourceRawData source = rawSource;
        if (source == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A null result drops the frame before any face detection or recording.
        byte[] rgba = GPUPixel.c(image);
        if (rgba == null) {
            return;
        }

        // 按显示方向把帧旋转为直立
        int imageWidth = width;
        int imageHeight = height;
        // For 90 and 270, width and height are swapped for everything below, so a 1280x720 frame
        // is treated as 720x1280; 180 keeps the size.
        if (displayRotation != 0 && displayRotation != 360) {
            rgba = GPUPixel.h(rgba, width, height, displayRotation);
            if (displayRotation == 90 || displayRotation == 270) {
                imageWidth = height;
                imageHeight = width;
            }
        }

        // --- 提供人脸关键点给形变 / 美妆滤镜 ---
        // faceReshapeFilter 的 thin_face / big_eye 与 lip/blusher 都需要关键点，
        // 所以隔几帧跑一次检测，结果缓存到 faceLandmarks。
        //
        // 防闪：检测偶尔漏一次时不清空（保持上一次关键点继续渲染）；
        // 只有连续 2 次检测都没到脸才清关键点。
        processFaceFrame(rgba, imageWidth, imageHeight);

        // 送入滤镜链
        source.l(rgba, imageWidth, imageHeight, imageWidth * 4, 0);
        // Logs on the first frame and every 60th; frameCount is never reset, not even by
        // destroyFilters.
        if (frameCount == 0) {
            Log.i(LOG_TAG, "首帧已渲染 " + imageWidth + "x" + imageHeight);
        }
        frameCount++;
        if (frameCount % 60 == 0) {
            Log.i(LOG_TAG, "已处理 " + frameCount + " 帧");
        }

        // A buffer is handed on only while a recorder is set; the timestamp is
        // elapsedRealtimeNanos divided by 1000, i.e. microseconds.
        GPXVideoRecorder recorder = videoRecorder;
        if (recorder != null) {
            GPUPixelSinkRawYuv yuv = yuvSink;
            if (yuv != null) {
                ByteBuffer yuvBuf = yuv.e();
                if (yuvBuf != null) {
                    recorder.encodeFrame(yuvBuf, SystemClock.elapsedRealtimeNanos() / 1_000L);
                }
            }
        }
    }

    public final void processFaceFrame(byte[] rgba, int width, int height) {
        // Counts every frame, whether or not landmarks are needed, so the detection beat keeps
        // going.
        frameCounter++;
        if (!needsFaceLandmarks()) {
            // When landmarks stop being needed, the filters get one empty array and the cache is
            // cleared; nothing more is sent until they are needed again.
            if (faceLandmarks != null) {
                faceLandmarks = null;
                updateFaceLandmarks(new float[0]);
            }
            missedFaceFrames = 0;
            return;
        }
        // With FACE_DETECT_INTERVAL at 3, two of every three frames reuse the landmarks already in
        // the filters.
        if (frameCounter % FACE_DETECT_INTERVAL != 0) {
            return;
        }
        float[] detected = null;
        try {
            FaceDetector detector = faceDetector;
            if (detector == null) {
                // The detector is created lazily on the first detection and kept until
                // destroyFilters.
                detector = FaceDetector.a();
                faceDetector = detector;
            }
            detected = detector.c(rgba, width, height, width * 4, 0, 0);
        } catch (Throwable th) {
            Log.e(LOG_TAG, "人脸检测失败", th);
        }
        // A result shorter than 212 values, or a thrown detection that leaves detected null,
        // counts as a miss.
        if (detected != null && detected.length >= LANDMARK_COUNT) {
            missedFaceFrames = 0;
            faceLandmarks = detected;
            updateFaceLandmarks(detected);
        } else if (faceLandmarks != null) {
            // 仅本次没检到：连续未命中达阈值才清空（滞回防闪）
            int missed = missedFaceFrames + 1;
            missedFaceFrames = missed;
            // Example: hit, then miss (missedFaceFrames 1, landmarks kept), then miss (2,
            // landmarks cleared and the count reset). A miss with no cached landmarks changes
            // nothing.
            if (missed >= 2) {
                missedFaceFrames = 0;
                faceLandmarks = null;
                updateFaceLandmarks(new float[0]);
            }
        }
    }

    public final void updateFaceLandmarks(float[] landmarks) {
        // 关键点只下发给形变与美妆滤镜
        try {
            if (faceReshapeFilter != null) {
                // An empty array is how the other methods withdraw landmarks from these filters.
                faceReshapeFilter.q("face_landmark", landmarks);
            }
            if (lipstickFilter != null) {
                lipstickFilter.q("face_landmark", landmarks);
            }
            if (blusherFilter != null) {
                blusherFilter.q("face_landmark", landmarks);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "下发人脸关键点失败", th);
        }
    }

    // -----------------------------------------------------------------------
    // 录制
    // -----------------------------------------------------------------------

    /** 停止录制并返回录制结果；未在录制或停止失败时返回 null。 */
    public final GPXVideoRecorder.Result stopRecordingInternal() {
        // The field is cleared before teardown, so processImage stops encoding and a second stop
        // returns null.
        GPXVideoRecorder recorder = videoRecorder;
        if (recorder == null) {
            return null;
        }
        videoRecorder = null;
        try {
            GPUPixelSource tail = filterChainTail;
            if (tail != null) {
                tail.h(yuvSink);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "卸载录制 sink 失败", th);
        }
        try {
            // If finish throws, stopRecording is tried as a fallback and the caller gets null.
            return recorder.finish();
        } catch (Throwable th) {
            Log.e(LOG_TAG, "停止录制失败", th);
            try {
                recorder.stopRecording();
            } catch (Throwable ignored) {
            }
            return null;
        }
    }

    public final void releaseRecording() {
        // The same teardown as stopRecordingInternal, but through stopRecording and without a
        // result; used when preview stops or the engine is released.
        GPXVideoRecorder recorder = videoRecorder;
        if (recorder == null) {
            return;
        }
        videoRecorder = null;
        try {
            GPUPixelSource tail = filterChainTail;
            if (tail != null) {
                tail.h(yuvSink);
            }
        } catch (Throwable ignored) {
        }
        try {
            recorder.stopRecording();
        } catch (Throwable ignored) {
        }
    }

    // -----------------------------------------------------------------------
    // 工具
    // -----------------------------------------------------------------------

    public final void postBoolean(Function1<? super Boolean, Unit> cb, boolean success) {
        // Always posts, even from the main thread, so a result never arrives inside the caller's
        // own call.
        mainHandler.post(() -> cb.invoke(success));
    }

    /** 计算帧需要旋转的角度；没有 Activity 或计算失败时直接用传感器方向。 */
    public final int computeDisplayRotation(int sensorOrientation, boolean front) {
        // The fallback keeps sensorOrientation within 0..359 for inputs from -360 upward, e.g. 270
        // stays 270 and -90 becomes 270; it ignores the front flag.
        Activity activity = hostActivity;
        if (activity != null) {
            try {
                return GPUPixel.d(activity, sensorOrientation, front);
            } catch (Throwable th) {
                Log.e(LOG_TAG, "计算旋转角度失败，按竖屏回退", th);
            }
        }
        return (sensorOrientation + 360) % 360;
    }

    /**
     * 从相机支持的尺寸里选一个不超过期望尺寸、比例最接近 16:9 且面积最接近的档位；
     * 没有不超过期望尺寸的档位时取面积最小的。
     * <p>
     * candidates 为 null 或为空时兜底返回期望尺寸。
     */
    public final Size chooseOptimalSize(Size[] candidates, int desiredWidth, int desiredHeight) {
        // Example for a 720x1280 request: maxSide 1280, minSide 720, targetArea 921600. 1280x720
        // scores 0. 960x720 has ratio 1.333, so (int)(0.4444 x 1000) = 444 gives 4440000, plus
        // (921600 - 691200) / 1000 = 230, for a score of 4440230. 1920x1080 is skipped as too
        // large.
        if (candidates == null || candidates.length == 0) {
            return new Size(desiredWidth, desiredHeight);
        }
        int maxSide = Math.max(desiredWidth, desiredHeight);
        int minSide = Math.min(desiredWidth, desiredHeight);
        // 目标比例 16:9
        float targetRatio = 1.7777778F;
        int targetArea = maxSide * minSide;

        Size best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Size size : candidates) {
            int w = size.getWidth();
            int h = size.getHeight();
            // 统一按横屏维度比较，避免相机返回的横屏尺寸被当成超限
            int cw = Math.max(w, h);
            int ch = Math.min(w, h);
            // A size that fits never exceeds targetArea, so the area term is never negative; ch ==
            // 0 also rules out division by zero below.
            if (cw > maxSide || ch > minSide || ch == 0) {
                continue;
            }
            int area = cw * ch;
            float ratio = (float) cw / (float) ch;
            // 综合分数（越小越好）：比例差距权重 × 10000 + 面积差
            int score = (int) (Math.abs(ratio - targetRatio) * 1000) * 10000 + (targetArea - area) / 1000;
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        if (best == null) {
            // 全部超期望 → 取面积最小的兜底
            best = candidates[0];
            for (int i = 1; i < candidates.length; i++) {
                Size s = candidates[i];
                if (best.getWidth() * best.getHeight() > s.getWidth() * s.getHeight()) {
                    best = s;
                }
            }
        }
        // best is non-null here because candidates was non-empty; the fallback only covers the
        // type.
        return (best != null) ? best : new Size(desiredWidth, desiredHeight);
    }

    // -----------------------------------------------------------------------
    // Surface 绑定
    // -----------------------------------------------------------------------

    public final void bindPreviewSurface() {
        // A no-op before the filter chain exists or while no usable surface is set; it runs again
        // after setPreviewSurface, after a reopen and once a session is configured.
        GPUPixelSinkSurface sink = previewSink;
        if (sink == null) {
            return;
        }
        Surface surface = previewSurface;
        if (surface != null && surfaceWidth > 0 && surfaceHeight > 0) {
            try {
                // The same two calls as in ensureFilterChain are repeated on each bind, with
                // frontFacing as it is now.
                sink.e(2);
                sink.f(frontFacing);
                sink.g(surface, surfaceWidth, surfaceHeight);
                Log.i(LOG_TAG, "预览 Surface 已绑定 " + surfaceWidth + "x" + surfaceHeight);
            } catch (Throwable th) {
                Log.e(LOG_TAG, "设置预览 Surface 失败", th);
            }
        }
    }

    public final void releasePreviewSurface() {
        try {
            if (previewSink != null) {
                previewSink.d();
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "释放预览 Surface 失败", th);
        }
    }

    public final void runOnCameraThread(Function0<Unit> action) {
        // Without a handler, before startCamera or after release, the action runs on the caller's
        // thread; on the camera thread it runs inline; otherwise it is queued and this returns at
        // once.
        Handler handler = cameraHandler;
        if (handler == null) {
            action.invoke();
            return;
        }
        if (Intrinsics.areEqual(Looper.myLooper(), handler.getLooper())) {
            action.invoke();
        } else {
            handler.post(() -> action.invoke());
        }
    }

    /** 在相机线程执行并最多等待 1.5 秒。 */
    public final void runOnCameraThreadAndWait(Function0<Unit> action) {
        Handler handler = cameraHandler;
        if (handler == null) {
            action.invoke();
            return;
        }
        // Running inline on the camera thread keeps that thread from waiting on a task it would
        // have to run itself.
        if (Intrinsics.areEqual(Looper.myLooper(), handler.getLooper())) {
            action.invoke();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // post returns false once the looper is quitting; the action then runs on the caller's
        // thread instead of being lost.
        if (!handler.post(() -> {
            try {
                action.invoke();
            } finally {
                latch.countDown();
            }
        })) {
            action.invoke();
            return;
        }
        try {
            // After 1.5 seconds the caller resumes even if the action hasn't finished; an
            // interrupt also ends the wait early.
            latch.await(1_500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    public static final class Companion {

        /**
         * The lock is taken only while instance is still null, and the second read inside it keeps
         * two threads from each building an engine.
         */
        public final CameraEngine getInstance() {
            CameraEngine engine = instance;
            if (engine == null) {
                synchronized (CameraEngine.class) {
                    engine = instance;
                    if (engine == null) {
                        engine = new CameraEngine();
                        instance = engine;
                    }
                }
                return engine;
            } else {
                return engine;
            }
        }

        public Companion() {
        }
    }
}
