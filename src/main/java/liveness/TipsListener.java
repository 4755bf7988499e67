package liveness;

import android.graphics.Bitmap;

/** What a liveness session reports to its caller. */
public interface TipsListener {

    /** A tip code: negatives for face position and failures, 1..5 for actions, 20..25 for results. */
    void onProcessTips(int code);

    /** Elapsed share of the motion countdown, 0 to 1. */
    void onTimeCountDown(float progress);

    /** The colour the screen should show, or -1 for none. */
    void onColorFlash(int color);

    void onLivenessDetected(float score, Bitmap bitmap);
}
