package com.zenvolio.service.settings.views;

import android.media.MediaPlayer;

/**
 * Closes the instruction video activity when playback reaches the end.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final InstructionVideoActivity activity;

    VideoCompletionListener(InstructionVideoActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.finish();

    }
}
