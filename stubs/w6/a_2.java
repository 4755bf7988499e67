// Stand-in for an obfuscated runtime helper that no registry serves under this name: the app's
// local broadcaster. It hands on to the served androidx LocalBroadcastManager.
package w6;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class a_2 {

    private final LocalBroadcastManager manager;

    private a_2(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** The broadcaster of the application that context belongs to. */
    public static a_2 b(Context context) {
        return new a_2(LocalBroadcastManager.getInstance(context));
    }

    /** Sends intent to the receivers registered in this process. */
    public boolean d(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
