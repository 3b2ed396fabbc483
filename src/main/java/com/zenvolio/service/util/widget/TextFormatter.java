/*
 * Turns an adapter item that is not a CharSequence into its display text.
 */
package com.zenvolio.service.util.widget;

public interface TextFormatter {
    String format(Object object);
}
