package analytics;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Collects the SDK's events for the current session: each event keeps the session id that was
 * set when it happened. Events are logged and kept in memory (the last 200).
 */
public class AnalyticsHub {

    private static final int MAX_EVENTS = 200;
    private static final AnalyticsHub INSTANCE = new AnalyticsHub();

    /** One recorded event. */
    public static class Event {
        public final String sessionId;
        public final String name;
        public final String message;
        public final Properties properties;
        public final boolean error;

        Event(String sessionId, String name, String message, Properties properties, boolean error) {
            this.sessionId = sessionId;
            this.name = name;
            this.message = message;
            this.properties = properties;
            this.error = error;
        }
    }

    private Context context;
    private String sessionId;
    private final List<Event> events = new ArrayList<>();

    public static AnalyticsHub getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void record(String name, String message, Properties properties, boolean error) {
        WLogger.d("AnalyticsHub", (error ? "error " : "event ") + name + " session=" + sessionId
                + " msg=" + message + " props=" + properties);
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(new Event(sessionId, name, message, properties, error));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
