/*
 * Callback that PropertiesService invokes after a remote properties reload completes.
 */
package com.zenvolio.service.properties;

public interface PropertiesListener {
    void onPropertiesChanged();
}
