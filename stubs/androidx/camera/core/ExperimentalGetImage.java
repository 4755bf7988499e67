// Stand-in for CameraX's androidx.camera.core.ExperimentalGetImage (not served by any registry
// here): marks code that reads the android.media.Image beneath a camera frame, an experimental
// access that callers opt in to.
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
