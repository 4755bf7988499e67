package liveness.model;

/** FAST uses the looser action thresholds, ACCURATE the stricter ones. */
public enum DetectSpeed {
    FAST,
    ACCURATE
}
