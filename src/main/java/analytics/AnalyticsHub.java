package analytics;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

/**
 * Collects the SDK's events for the current session: each event is logged with the app's package
 * and the session id that was set when it happened.
 */
public class AnalyticsHub {

    private static final AnalyticsHub INSTANCE = new AnalyticsHub();

    private String packageName;
    private String sessionId;

    public static AnalyticsHub getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.packageName = context.getPackageName();
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void record(String name, String message, Properties properties, boolean error) {
        WLogger.d("AnalyticsHub", (error ? "error " : "event ") + name + " app=" + packageName + " session=" + sessionId
                + " msg=" + message + " props=" + properties);
    }
}
