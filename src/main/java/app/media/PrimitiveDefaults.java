/*
 * Maps a class object to the boxed zero value of the primitive type it stands for, or null for any
 * other class, which matches the value an unset primitive field would hold.
 */
package app.media;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.base.Preconditions;

@GwtIncompatible
public final class PrimitiveDefaults {
    private static final Double ZERO_DOUBLE = 0.0;
    private static final Float ZERO_FLOAT = 0f;

    private PrimitiveDefaults() {
    }

    public static <T> T defaultValueOf(Class<T> t) {
        Preconditions.checkNotNull(t);
        if (t == Boolean.TYPE) {
            return (T) Boolean.FALSE;
        }
        if (t == Character.TYPE) {
            return (T) Character.valueOf((char) 0);
        }
        if (t == Byte.TYPE) {
            return (T) Byte.valueOf((byte) 0);
        }
        if (t == Short.TYPE) {
            return (T) Short.valueOf((short) 0);
        }
        if (t == Integer.TYPE) {
            return (T) Integer.valueOf(0);
        }
        if (t == Long.TYPE) {
            return (T) Long.valueOf(0);
        }
        if (t == Float.TYPE) {
            return (T) ZERO_FLOAT;
        }
        // Only the primitive class objects match, so wrapper classes such as Double.class fall
        // through to null; a null argument throws before any check.
        return t == Double.TYPE ? (T) ZERO_DOUBLE : null;
    }
}
