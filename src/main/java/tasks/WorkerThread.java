package tasks;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Reports whether the app went to the background or came back to the foreground, on the app's
 * local status broadcast that the liveness session also sends its lock and unlock on.
 */
public final class WorkerThread extends Thread {

    private static final String ACTION_APP_STATUS_CHANGE = "com.myapp.action.APP_STATUS_CHANGE";
    private static final String EXTRA_STATUS_TYPE = "extra_status_type";

    private final Context context;
    private final boolean isBackground;

    public WorkerThread(Context context, Boolean isBackground) {
        this.context = context.getApplicationContext();
        this.isBackground = Boolean.TRUE.equals(isBackground);
    }

    @Override
    public void run() {
        Intent intent = new Intent(ACTION_APP_STATUS_CHANGE);
        intent.putExtra(EXTRA_STATUS_TYPE, isBackground ? "type_background" : "type_foreground");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
