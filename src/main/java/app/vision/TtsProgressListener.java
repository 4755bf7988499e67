package app.vision;

import android.speech.tts.UtteranceProgressListener;

/**
 * Each finished or failed utterance clears isSpeaking and starts the next queued text, so the
 * queue plays one item at a time. These calls come on the engine's thread, so they hold the
 * manager's lock, as its enqueueSpeech does.
 */
public final class TtsProgressListener extends UtteranceProgressListener {
    public final TextToSpeechManager manager;

    public TtsProgressListener(TextToSpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStart(String utteranceId) {
        this.manager.isSpeaking = true;
    }

    @Override
    public final void onError(String utteranceId) {
        synchronized (this.manager) {
            this.manager.isSpeaking = false;
            this.manager.processQueue();
        }
    }

    @Override
    public final void onDone(String utteranceId) {
        synchronized (this.manager) {
            this.manager.isSpeaking = false;
            this.manager.processQueue();
        }
    }
}
