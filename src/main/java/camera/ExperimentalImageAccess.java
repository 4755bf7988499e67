package camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that reads the android.media.Image beneath a camera frame, an experimental access that
 * callers opt in to.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalImageAccess {
}
