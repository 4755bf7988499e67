package app.vision;

/** An event that TextToSpeechManager.handleEvent receives; it carries nothing yet. */
public interface SpeechEvent {
}
