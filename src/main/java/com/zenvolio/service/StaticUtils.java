/*
 * Empty holder with a private constructor, so it cannot be instantiated.
 */
package com.zenvolio.service;

public final class StaticUtils {

    private StaticUtils() {
    }
}
