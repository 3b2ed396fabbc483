/*
 * Immutable item pairing a list position with a label string resource, keeping a reference to the
 * SoftwareUpdateFragment that created it.
 */
package com.zenvolio.service.settings.views;

class CategoryEntry {
    private final int labelResId;
    final int position;
    final SoftwareUpdateFragment owner;

    public CategoryEntry(SoftwareUpdateFragment owner, int position, int labelResId) {
        this.owner = owner;
        this.position = position;
        this.labelResId = labelResId;
    }

    public int getPosition() {
        return position;
    }

    public int getLabelResId() {
        return labelResId;
    }

}
