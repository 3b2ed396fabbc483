/*
 * Shows the contents of one directory at a time in a list, starting at a root supplied by a
 * subclass, which also sets the sort direction and whether file extensions are shown. Clicks reach
 * navigateTo through FileItemClickListener, and both navigateTo and stepBack reload the adapter
 * through listEntries, which also moves currentDir; a null currentDir means the root. When the
 * adapter preference enables safe mode, the fragment observes movement events and MovementRunnable
 * disables the list items while moving. Input filters and the observer are added in onResume and
 * removed in onPause.
 */
package com.zenvolio.service.util.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.views.SoftKeyboardCallback;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class FileChooserFragment extends BaseFragment implements EventObserver, SoftKeyboardCallback {
    private File currentDir;
    /**
     * Package-private so that FileItemClickListener and MovementRunnable can reach it.
     */
    ItemListAdapter fileAdapter;
    private boolean safeModeEnabled;
    private EventService eventDispatcher;
    private DeviceAdapter deviceAdapter;

    private final static String KEY_CURRENT_PATH = "current_path";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_chooser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        currentDir = null;
        // Restores the directory saved by onSaveInstanceState; with no saved path the list starts
        // at the root.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_CURRENT_PATH);
            if (path != null) {
                currentDir = new File(path);
            }
        }
        fileAdapter = new ItemListAdapter(getActivity(),
                R.layout.default_list_entry, listEntries(currentDir), new FileLabelProvider(this));
        fileAdapter.setBackgroundResource(R.drawable.btn_list_50_background);

        ListView listview = (ListView) getView().findViewById(R.id.file_chooser_list);
        listview.setAdapter(fileAdapter);
        listview.setOnItemClickListener(new FileItemClickListener(this, listview));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        addInputFilter(this);

        FWController controller = FWController.getInstance();
        SharedPreferences prefs = controller.getSharedPreferences("adapter", Context.MODE_PRIVATE);

        // The flag is stored as a string, and Boolean.valueOf is true only for "true" in any case,
        // so a missing or other value leaves safe mode off.
        safeModeEnabled = Boolean.valueOf(prefs.getString("paramSafeModeEnabled", "false"));
        if (safeModeEnabled) {
            deviceAdapter = controller.getDeviceAdapter();
            eventDispatcher = controller.getEventService();

            if (deviceAdapter != null) {
                // Sets the initial enabled state from the adapter before any movement event has
                // been received.
                setMoving(deviceAdapter.getAndroidAdapter().isRunning());
            }
        }
        if (eventDispatcher != null) {
            // movement status events
            int[] lArray = {6};
            // Registers for event type 6 only, the type that event() treats as a MovementEvent;
            // onPause removes the observer again.
            eventDispatcher.addObserver(this, lArray);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        removeInputFilter(this);
        if (eventDispatcher != null) {
            eventDispatcher.removeObserver(this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored at the root, and a missing key restores to null, which is the root
        // again.
        if (currentDir != null) {
            outState.putString(KEY_CURRENT_PATH, currentDir.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Updates currentDir as a side effect, and reaching the root resets it to null. Returns null
     * if the directory does not exist or cannot be listed. Otherwise it returns the entries sorted with
     * FileComparator.
     */
    private List listEntries(File selectedDir) {

        String rootPath = getRootPath();
        // The root is recognised by exact string match against getAbsolutePath, so getRootPath
        // must return that form. Reaching it clears currentDir, which makes the next stepBack
        // return true. Example: with root /sdcard/docs, stepping back from /sdcard/docs/a lists
        // /sdcard/docs and sets currentDir to null.
        if (selectedDir != null && rootPath.equals(selectedDir.getAbsolutePath())) {
            this.currentDir = null;
        } else {
            this.currentDir = selectedDir;
        }
        if (selectedDir == null) {
            selectedDir = new File(rootPath);
        }
        // Null when the directory is missing or cannot be listed; the sort is then skipped and
        // null goes to the adapter.
        File[] files = selectedDir.exists() ? selectedDir.listFiles() : null;
        if (files != null) {
            List list = Arrays.asList(files);
            Collections.sort(list, new FileComparator(this));
            return list;
        }
        return null;
    }

    public abstract int getSortDirection();

    public abstract String getRootPath();

    public abstract boolean isShowingExtensions();

    public void navigateTo(File file) {
        // Anything that is not a directory is ignored, so clicking a file changes nothing.
        if (file.isDirectory()) {
            fileAdapter.setItems(listEntries(file));
        }
    }

    @Override
    public boolean stepBack() {
        // Returns false after moving up one level, and true at the root so that the caller handles
        // the back step itself.
        if (currentDir != null) {
            fileAdapter.setItems(listEntries(currentDir.getParentFile()));
            return false;
        }
        return true;
    }

    @Override
    public void event(int type, Event event) {
        if (type == 6) {
            boolean status = ((MovementEvent) event).isMoving();
            setMoving(status);
        }
    }

    private void setMoving(boolean moving) {
        // The items are views, so their state is changed on the UI thread; runOnUiThread runs the
        // task at once if already there.
        getActivity().runOnUiThread(new MovementRunnable(this, moving));
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean canStepBack() {
        return true;
    }

    @Override
    public void showKeyboard() {
    }

    @Override
    public void hideKeyboard() {
    }

}
