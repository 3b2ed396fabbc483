/*
 * Pairs a configuration name with its untyped map of parameters.
 */
package com.zenvolio.service.adapter;

import java.util.Map;

public interface DeviceConfig {
    String getName();

    Map getParams();
}
