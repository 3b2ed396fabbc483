package com.zenvolio.service.taskmanager.configuration;

/**
 * Used to allow diverse manager to update themselves when the configuration
 * dynamically changes on the TaskManagerConfiguration class
 */
public interface ConfigurationListener {

    /**
     * Called once after each configurationUpdated call, after all settings are applied, even when
     * nothing changed.
     */
    public void onConfigurationChanged();
}
