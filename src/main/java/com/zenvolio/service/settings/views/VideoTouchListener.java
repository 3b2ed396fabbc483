package com.zenvolio.service.settings.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Toggles playback when a finger lifts: a playing video pauses and a paused one starts. That event
 * returns false, so it is not consumed; every other event, including null, returns true and is
 * consumed.
 */
class VideoTouchListener implements View.OnTouchListener {
    final InstructionVideoActivity activity;
    final VideoView videoView;

    VideoTouchListener(InstructionVideoActivity activity, VideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            return false;
        }
        return true;
    }
}
