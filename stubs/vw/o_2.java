// Stand-in for an obfuscated runtime annotation (a deprecation mark): it carries a message.
package vw;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface o_2 {
    String message();
}
