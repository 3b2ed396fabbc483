package com.zenvolio.service.diagnostics.views;

/**
 * The ViewFormatter is used to format raw values for display.
 */
public interface ViewFormatter {
    /**
     * Format an object for display.
     *
     * @param o input object
     * @return string representation of the object
     */
    public String format(Object o);
}
