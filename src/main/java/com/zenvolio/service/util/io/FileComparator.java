/*
 * Orders files by name with case-sensitive String.compareTo, multiplied by the fragment's sort
 * direction, so -1 reverses the order; directories are not grouped apart from files.
 */
package com.zenvolio.service.util.io;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
    final FileChooserFragment chooser;

    FileComparator(FileChooserFragment chooser) {
        this.chooser = chooser;
    }

    @Override
    public int compare(Object object, Object object1) {
        return compareFiles((File) object, (File) object1);
    }

    public int compareFiles(File file, File file1) {
        String name = file.getName();
        String name1 = file1.getName();
        return chooser.getSortDirection() * name.compareTo(name1);
    }
}
