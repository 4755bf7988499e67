package util;

import android.content.Context;

import java.util.Properties;

/** Reports the order that a session works on. */
public final class OrderReporter {

    private OrderReporter() {
    }

    /** Tracks an OrderReport event with the app key and order number (absent when null). */
    public static void report(Context context, String appKey, boolean debug, String orderNo) {
        Properties properties = new Properties();
        if (appKey != null) {
            properties.put("appKey", appKey);
        }
        if (orderNo != null) {
            properties.put("orderNo", orderNo);
        }
        properties.put("debug", String.valueOf(debug));
        EventTracker.getInstance().track(context, "OrderReport", null, properties);
    }
}
