package util;

import android.content.Context;

import analytics.AnalyticsHub;

import java.util.Properties;

/**
 * Sends the SDK's events to {@link AnalyticsHub}, each with the extra fields set so far.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private final Properties extras = new Properties();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /** The trace id of a request as event properties. */
    public static Properties toProperties(String traceId) {
        Properties properties = new Properties();
        if (traceId != null) {
            properties.put("traceId", traceId);
        }
        return properties;
    }

    /** A field sent with every later event; a null value removes it. */
    public synchronized void setExtra(String key, String value) {
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public void track(Context context, String name, String message, Properties properties) {
        AnalyticsHub.getInstance().record(name, message, merge(properties), false);
    }

    public void trackError(Context context, String name, String message, Properties properties) {
        AnalyticsHub.getInstance().record(name, message, merge(properties), true);
    }

    private synchronized Properties merge(Properties properties) {
        Properties all = new Properties();
        all.putAll(extras);
        if (properties != null) {
            all.putAll(properties);
        }
        return all;
    }
}
