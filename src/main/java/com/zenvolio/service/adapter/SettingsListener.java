/*
 * Receives settings as an untyped map, plus an enabled or disabled switch.
 */
package com.zenvolio.service.adapter;

import java.util.Map;

public interface SettingsListener {

    void applySettings(Map map);

    void setEnabled(boolean enabled);
}
