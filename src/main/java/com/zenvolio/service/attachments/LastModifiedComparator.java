/*
 * Orders files newest first by comparing the second file's last-modified time against the first's;
 * getKeptFiles uses it to sort KEEP_DIR.
 */
package com.zenvolio.service.attachments;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {
    
    final AttachmentService service;
    
    LastModifiedComparator(AttachmentService service) {
        this.service = service;
    }
    
    public int compare(final Object o1, final Object o2) {
        return compareLastModified((File) o1, (File) o2);
    }
    
    public int compareLastModified(final File f1, final File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
