/*
 * Exposes a single three-axis reading as float X, Y and Z values.
 */
package com.zenvolio.service.adapter;

public interface AxisReading {

    float getY();

    float getX();

    float getZ();
}
