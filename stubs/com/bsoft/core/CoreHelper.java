package com.bsoft.core;

/**
 * Stand-in for the maker's core helper (com.bsoft.core, not public): the project only declares a
 * field of this type and calls nothing on it.
 */
public final class CoreHelper {
    private CoreHelper() {
    }
}
