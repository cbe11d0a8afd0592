package app.media;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configuration for the Glide integration module.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface GlideAppConfig {
    /**
     * Returns the name of the generated Glide API class; defaults to "GlideApp".
     */
    String glideName() default "GlideApp";
}
