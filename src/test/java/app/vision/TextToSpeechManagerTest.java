/*
 * Tests TextToSpeechManager against Robolectric's TextToSpeech shadow: readyManager builds it,
 * runs its delayed start and answers onInit by hand, after which the tests check speech queued
 * before readiness, one utterance at a time with blank texts dropped, and the voice-data install
 * path when the locale is unsupported. The reset after each test clears language availability and
 * other state the shadow keeps statically.
 */
package app.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetEngine() {
        ShadowTextToSpeech.reset();
    }

    /** Builds the manager, lets its delayed initTts run, and answers the engine's onInit. */
    private TextToSpeechManager readyManager(String pending) {
        TextToSpeechManager manager = new TextToSpeechManager(app, Locale.US);
        // 200 ms of main-looper time covers the delay before the engine is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        if (pending != null) {
            manager.speak(pending);
        }
        // onInit is called by hand with SUCCESS, after any pending text was handed in.
        shadowOf(manager.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return manager;
    }

    @Test
    public void speaksTextQueuedBeforeTheEngineWasReady() {
        // Marks Locale.US available; without it, as in the last test, the manager treats the
        // language as unsupported.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeechManager manager = readyManager("hello");

        assertTrue(manager.isReady());
        assertEquals("hello", shadowOf(manager.tts).getLastSpokenText());
        assertNull(manager.pendingText);

        TextToSpeech tts = manager.tts;
        manager.shutdown();
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(manager.isReady());
    }

    @Test
    public void playsOneUtteranceAtATimeAndDropsBlankTexts() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeechManager manager = readyManager(null);
        ShadowTextToSpeech engine = shadowOf(manager.tts);

        manager.speak("first");
        manager.speak("second");
        // Only "first" is spoken until the engine reports it finished; the blank and "NULL" texts
        // are dropped, not queued.
        manager.speak("   ");
        manager.speak("NULL");
        manager.speak("third");
        assertEquals(Arrays.asList("first"), engine.getSpokenTextList());

        engine.getUtteranceProgressListener().onDone("first");
        // onError moves the queue on like onDone, so "third" follows "second" and the queue ends
        // empty.
        engine.getUtteranceProgressListener().onError("second");
        assertEquals(Arrays.asList("first", "second", "third"), engine.getSpokenTextList());
        assertTrue(manager.queue.isEmpty());
    }

    @Test
    public void unsupportedLanguageAsksForTheVoiceDataInstall() {
        // No language availability is added, so init finds Locale.US unsupported and starts the
        // install activity instead of speaking.
        TextToSpeechManager manager = readyManager("hello");

        assertFalse(manager.isReady());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, started.getAction());
        assertNull(shadowOf(manager.tts).getLastSpokenText());

        // The next text tries a new engine; the one that failed is shut down.
        TextToSpeech failed = manager.tts;
        manager.speak("again");
        assertTrue(shadowOf(failed).isShutdown());
        assertNotSame(failed, manager.tts);
    }
}
