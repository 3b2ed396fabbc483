/*
 * Supplies list labels: directories show their full name, and files do too unless the fragment
 * hides extensions, in which case the text from the last dot on is dropped.
 */
package com.zenvolio.service.util.io;

import com.zenvolio.service.util.widget.TextFormatter;

import java.io.File;

class FileLabelProvider implements TextFormatter {
    FileLabelProvider(FileChooserFragment chooser) {
        this.chooser = chooser;
    }

    @Override
    public String format(Object object) {
        return getDisplayName((File) object);
    }

    public String getDisplayName(File file) {
        if (file.isDirectory()) {
            return file.getName();
        } else {
            if (chooser.isShowingExtensions()) {
                return file.getName();
            } else {
                String name = file.getName();
                int offset = name.lastIndexOf('.');
                // Example: report.v2.pdf becomes report.v2, README stays as it is, and .hidden
                // becomes an empty label because its dot is at offset 0.
                return offset != -1 ? name.substring(0, offset) : name;
            }
        }
    }

    final FileChooserFragment chooser;
}
