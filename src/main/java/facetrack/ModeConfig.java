package facetrack;

import liveness.model.DetectSpeed;
import liveness.model.LivenessMode;

/** The settings of a liveness session; speed is shared by every session of the process. */
public final class ModeConfig {
    public static DetectSpeed speed = DetectSpeed.ACCURATE;

    public final LivenessMode mode;
    public final boolean trackMissingFace;
    public final boolean requireLiveness;

    public ModeConfig(LivenessMode mode, boolean trackMissingFace, boolean requireLiveness) {
        this.mode = mode;
        this.trackMissingFace = trackMissingFace;
        this.requireLiveness = requireLiveness;
    }
}
