/*
 * Carries one movement state to the UI thread, where it disables the file list's items while
 * moving and enables them otherwise.
 */
package com.zenvolio.service.util.io;

class MovementRunnable implements Runnable {
    final FileChooserFragment chooser;
    final boolean moving;

    MovementRunnable(FileChooserFragment chooser, boolean moving) {
        this.chooser = chooser;
        this.moving = moving;
    }

    @Override
    public void run() {
        chooser.fileAdapter.setItemsEnabled(!moving);
    }
}
