/*
 * Speaks text through an Android TextToSpeech engine, one utterance at a time. The constructor
 * schedules initTts 200 ms later; until onInit succeeds, enqueueSpeech keeps only the latest text
 * in pendingText and asks for initialisation. Once the engine is ready, valid text is queued and
 * processQueue speaks the head of the queue. TtsProgressListener, attached in onInit, clears
 * isSpeaking and calls processQueue again after each finished or failed utterance. The queue and
 * flags are shared between callers and the engine's callbacks, which lock on the manager.
 */
package app.vision;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.LinkedList;
import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener {
    public final Context context;
    public final Locale locale;
    public TextToSpeech tts;
    public boolean isReady = false;
    public final LinkedList<String> queue = new LinkedList<>();
    public boolean isSpeaking = false;
    public boolean isInitializing = false;
    public String pendingText;

    /**
     * Must run on a thread with a Looper, since the no-argument Handler binds to the calling
     * thread's Looper and initTts runs there later.
     */
    public TextToSpeechManager(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;

        // 延迟初始化 TTS，延迟 200 毫秒
        new Handler().postDelayed(this::initTts, 200);
    }

    public final boolean isReady() {
        return isReady;
    }

    // 初始化 TTS
    public final void initTts() {
        // isInitializing stays set until onInit runs, so calls made while an engine is starting do
        // not create a second engine.
        if (isInitializing) {
            return;  // 如果已经在初始化过程中，则避免重复初始化
        }

        isInitializing = true;
        // An engine left by a failed init is shut down before it is replaced.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, this);
    }

    // 处理 TTS 队列
    public final synchronized void processQueue() {
        // The polled text also serves as the utterance id that the progress listener receives.
        if (!queue.isEmpty() && isReady) {
            String utteranceId = queue.poll();
            // QUEUE_FLUSH drops anything still playing. isSpeaking keeps this call from running
            // mid-utterance, so the Java queue alone decides the order.
            tts.speak(utteranceId, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
    }

    public final void handleEvent(SpeechEvent event) {
    }

    // 关闭 TTS
    public final void shutdown() {
        // The queue is left as is; the cleared flags make the next enqueueSpeech build a new
        // engine through initTts.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
            isReady = false;
            isSpeaking = false;
        }
    }

    // 说话并管理队列
    public final void speak(String text) {
        enqueueSpeech(text, null);
    }

    public final synchronized void enqueueSpeech(String text, SpeechCallback callback) {
        // Each call here overwrites pendingText. For example, if "a" and then "b" are sent before
        // the engine is ready, onInit replays only "b".
        if (tts == null || !isReady) {
            initTts();  // 如果 TTS 为空或未准备好，则初始化 TTS
            pendingText = text;  // 记录待处理文本
            return;
        }

        // Blank text and the word null in any letter case are dropped; for example, "  NULL "
        // trims to "NULL" and is ignored.
        if (text != null && !text.trim().isEmpty() && !text.trim().equalsIgnoreCase("null")) {
            queue.add(text);  // 仅在合法文本时加入队列
            // isSpeaking is set before processQueue, so a second call arriving before onStart only
            // adds its text to the queue.
            if (!isSpeaking && isReady) {
                isSpeaking = true;
                processQueue();
            }
        }
    }

    // 停止说话
    public final void stopSpeaking() {
        if (isReady && tts != null) {
            isSpeaking = false;
            tts.stop();
        }
    }

    // 初始化成功或失败的回调
    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Only missing data and unsupported language count as failure; any other result, such
            // as LANG_AVAILABLE, marks the engine ready.
            int result = tts.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TextToSpeechManager", "Language not supported or missing data.");
                isInitializing = false;
                isReady = false;
                Log.e("TextToSpeechManager", "TTS Initialization failed: Language not supported or missing data.");

                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // NEW_TASK lets the install screen start even when context is not an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            } else {
                isReady = true;
                isInitializing = false;

                // The replay comes after isReady is set; otherwise enqueueSpeech would take its
                // not-ready branch and call initTts again.
                if (pendingText != null) {
                    enqueueSpeech(pendingText, null);
                    pendingText = null;
                }

                tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
            }
        } else {
            // tts stays assigned after a failure, and the next initTts shuts that engine down
            // before creating another.
            Log.e("TextToSpeechManager", "Initialization failed with status: " + status);
            isInitializing = false;
            isReady = false;
            String tmpMsg = "Initialization failed with status: " + status;
            Log.e("TextToSpeechManager", "TTS Initialization failed: " + tmpMsg);
            if (tmpMsg.contains("missing data")) {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        }
    }

}
