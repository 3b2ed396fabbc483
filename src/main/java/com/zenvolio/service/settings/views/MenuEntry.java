/*
 * Immutable settings menu item holding the key that openEntry switches on, the string resource for
 * its label, and the owning SystemSettingsFragment.
 */
package com.zenvolio.service.settings.views;

class MenuEntry {
    private final String key;
    private final int labelResId;
    final SystemSettingsFragment fragment;

    public MenuEntry(SystemSettingsFragment fragment, String key, int labelResId) {
        this.fragment = fragment;
        this.key = key;
        this.labelResId = labelResId;
    }

    public String getKey() {
        return key;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
