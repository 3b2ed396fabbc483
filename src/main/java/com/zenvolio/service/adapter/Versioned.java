/*
 * Marks a type that reports its version as an integer.
 */
package com.zenvolio.service.adapter;

public interface Versioned {

    int getVersion();
}
