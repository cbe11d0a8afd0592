/*
 * Field annotation carrying an optional label string, kept only in source, not in class files.
 */
package app.media;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.FIELD )
@Retention(RetentionPolicy.SOURCE)
public @interface FieldLabel
{
    String value() default "";
}
