/*
 * Plays the video file named by the path extra, stretched to the display size. When the adapter
 * preference turns on safe mode, it first checks the device adapter. If the Android adapter is
 * running, the activity closes at once. Otherwise it subscribes to movement events and closes as
 * soon as movement is reported. onDestroy removes the subscription only when one was made.
 */
package com.zenvolio.service.settings.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MovementEvent;

/**
 * Plays the instruction video given by the "path" extra over the whole display.
 */
public class InstructionVideoActivity extends Activity implements EventObserver {
    public static final String EXTRA_PATH = "path";
    /**
     * Stays null unless safe mode registered an observer, and onDestroy uses that null to decide
     * whether to unsubscribe.
     */
    private EventService eventManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FWController controller = FWController.getInstance();

        SharedPreferences sharedPreferences = controller.getSharedPreferences("adapter", 0);
        String setting = sharedPreferences.getString("paramSafeModeEnabled", "false");
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or malformed
        // setting leaves safe mode off.
        boolean safeModeEnabled = Boolean.valueOf(setting);

        if (safeModeEnabled) {
            DeviceAdapter deviceAdapter = controller.getDeviceAdapter();
            // With no device adapter, neither the early exit nor the movement observer applies,
            // and the video plays as normal.
            if (deviceAdapter != null) {
                if (deviceAdapter.getAndroidAdapter().isRunning()) {
                    // super.onCreate must run before finish returns control to the framework,
                    // which is why each early exit calls it as well.
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                } else {
                    eventManager = controller.getEventService();
                    // event type 6 delivers movement events
                    eventManager.addObserver(this, new int[]{6});
                }
            }
        }

        // Check if video path is set
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path == null) {
            // Without a path there is nothing to play, so the activity closes before any layout is
            // inflated.
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        setContentView(R.layout.instruction_video);

        // Create new VideoView, set its properties and add it to the video container
        VideoView video = new VideoView(getApplicationContext());
        video.setVideoPath(path);
        video.setOnCompletionListener(new VideoCompletionListener(this));
        video.setOnTouchListener(new VideoTouchListener(this, video));
        ((LinearLayout)findViewById(R.id.video_container)).addView(video);

        //get the dimension of the display
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        //make the video view fill the display
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) video.getLayoutParams();
        // The layout params come from the LinearLayout the view was just added to, which is why
        // the cast holds. Width and height are set to the full display pixel size, and the left
        // margin is cleared.
        params.width = displaymetrics.widthPixels;
        params.height = displaymetrics.heightPixels;
        params.leftMargin = 0;
        video.setLayoutParams(params);

        video.start();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (eventManager != null) {
            eventManager.removeObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void event(int eventType, Event event) {
        // Only movement events are handled; a report of stopped movement leaves playback running.
        if (eventType == 6) {
            MovementEvent movementEvent = (MovementEvent) event;
            if (movementEvent.isMoving()) {
                finish();
            }
        }
    }


}
