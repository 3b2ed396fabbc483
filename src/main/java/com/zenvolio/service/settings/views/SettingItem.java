package com.zenvolio.service.settings.views;

/**
 * Simple settings item with label, and either text or a resource id.
 *
 */
class SettingItem {
    final GeneralSettingsFragment owner;

    private final String title;
    private final int resId;
    private final String text;

    /**
     * Constructs settings item with a resource id
     *
     * @param owner owning GeneralSettingsFragment
     * @param title label
     * @param resId a resource ID
     */
    public SettingItem(GeneralSettingsFragment owner, String title, int resId) {
        this.owner = owner;
        this.title = title;
        this.resId = resId;
        this.text = null;
    }

    /**
     * Constructs settings item with a text
     *
     * @param owner owning GeneralSettingsFragment
     * @param title label
     * @param text settings text
     */
    public SettingItem(GeneralSettingsFragment owner, String title, String text) {
        this.owner = owner;
        this.title = title;
        this.resId = 0;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {

        return text;
    }
}
