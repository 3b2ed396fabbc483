/*
 * Orders File objects by last-modified time, oldest first, so the rotated log files can be
 * uploaded in the order they were written.
 */
package com.zenvolio.service.log;

import java.io.File;
import java.util.Comparator;

class FileTimestampComparator implements Comparator {

    final LogService service;

    FileTimestampComparator(LogService service) {
        this.service = service;
    }

    public int compare(Object o1, Object o2) {
        File f1 = (File)o1;
        File f2 = (File)o2;
        return compareByModified(f1, f2);
    }

    /**
     * lastModified returns 0 for a missing file, so such a file sorts first.
     */
    public int compareByModified(File f1, File f2) {
        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
    }

}
