/*
 * Finishes one SoundPool load for the manager: on success it stores the ID that load returned
 * under its resource ID in soundIds, then calls playSound again, which now finds the entry and
 * plays it.
 */
package com.zenvolio.service.notification.sound;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundNotificationManager manager;
    final int resId;
    final int streamId;

    SoundLoadListener(SoundNotificationManager manager, int resId, int streamId) {
        this.manager = manager;
        this.resId = resId;
        this.streamId = streamId;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        SoundNotificationManager.LOGGER.debug("onLoadComplete status = " + status + " ; sampleId = " + sampleId);

        // Any nonzero status leaves soundIds without an entry, so the next playSound for that
        // resource loads it again.
        if(status == 0) {
            manager.soundIds.put(resId, streamId);
            manager.playSound(resId);
        }
    }
}
