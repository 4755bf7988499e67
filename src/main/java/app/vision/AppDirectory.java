/*
 * Wraps one directory, creating it when external storage is mounted, and builds File paths inside
 * it.
 */
package app.vision;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppDirectory {

    public File directory;

    // 构造方法只初始化目录
    public AppDirectory(String path) {
        // If storage is not mounted, directory stays null and resolve then yields a path relative
        // to the working directory. A failed mkdirs is only logged.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.directory = new File(path);
            if (!this.directory.exists() && !this.directory.mkdirs()) {
                Log.e("FaceAISDK", "创建目录失败");
            }
        }
    }

    public final File resolve(String fileName) {
        return new File(this.directory, fileName);
    }
}
