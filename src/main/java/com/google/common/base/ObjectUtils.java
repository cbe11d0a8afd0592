/*
 * Static helpers for null-tolerant equality and varargs hashing. The private constructor blocks
 * instantiation.
 */
package com.google.common.base;

import com.google.common.annotations.GwtCompatible;

import java.util.Arrays;

@GwtCompatible
public final class ObjectUtils extends ExtraObjectsMethodsForWeb {

    private ObjectUtils() {}

    public static boolean equalsNullable(Object a, Object b) {
        // Two nulls are equal, while a null and a non-null are not.
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashAll(Object ... args) {
        // Hashes depend on argument order, so hashAll(a, b) and hashAll(b, a) usually differ.
        return Arrays.hashCode(args);
    }
}
