package app.vision;

/** Passed along with a queued text; TextToSpeechManager never calls it. */
public interface SpeechCallback {
}
