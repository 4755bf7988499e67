package liveness.model;

/** Which checks a liveness session runs besides the size tips and the silent score. */
public enum LivenessMode {
    NONE,
    MOTION,
    IR,
    IR_MOTION,
    COLOR_FLASH,
    COLOR_FLASH_MOTION
}
