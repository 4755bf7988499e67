// Stand-in for an obfuscated runtime annotation (an opt-in): the annotated code knowingly uses the
// API that the marker annotations in markerClass mark as experimental.
package annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OptInMarker {

    Class<? extends Annotation>[] markerClass();
}
