package app.media;

import java.util.Arrays;

@CacheMarker
public final class ObjectUtils extends EmulationMarker {

    private ObjectUtils() {}

    /**
     * True when both are null or when a.equals(b) holds. b may be null.
     */
    public static boolean equalsNullable(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashAll(Object ... args) {
        return Arrays.hashCode(args);
    }
}
