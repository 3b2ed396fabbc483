/*
 * Lists instruction files under a fixed folder named instruction inside the directory FileUtil
 * returns, and opens them. Directories are browsed in place, .mp4 files open as an instruction
 * video and .pdf files open as a document, both through IntentUtil with the application context.
 * The base file chooser reads the overridden getters for root path, sort order, extension display
 * and titles.
 */
package com.zenvolio.service.settings.views;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.io.FileChooserFragment;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;

/**
 * The InstructionFragment represents a file chooser for instruction video and pdfs.
 *
 */
public class InstructionFragment extends FileChooserFragment {
    public static final String INSTRUCTION_PATH = FileUtil.getEfficioDirectory().getAbsolutePath() + "/instruction";

    @Override
    public String getRootPath() {
        return INSTRUCTION_PATH;
    }

    @Override
    public void navigateTo(File path) {
        if (path.isDirectory()) {
            super.navigateTo(path);
        } else {
            Context context = getActivity().getApplicationContext();
            // Suffix checks are case sensitive, so a file named "guide.MP4" or any .txt file
            // matches neither branch and tapping it does nothing.
            if (path.getName().endsWith(".mp4")) {
                IntentUtil.openInstructionVideo(context, path);
            } else if (path.getName().endsWith(".pdf")) {
                IntentUtil.openPdf(context, path);
            }
        }
    }

    @Override
    public boolean isShowingExtensions() {
        return false;
    }

    @Override
    public int getSortDirection() {
        return 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.configurationServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.settingsSubTitleInstruction;
    }
}
