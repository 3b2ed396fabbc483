/*
 * Sort key for AttachmentService.fillDownloadQueue, pairing a reference id with its folder's
 * last-modified time; entries order oldest first, which becomes newest first once each is pushed
 * to the head of the queue.
 */
package com.zenvolio.service.attachments;

class DownloadEntry implements Comparable {
    
    final AttachmentService service;
    final String referenceId;
    private final long lastModified;
    
    public DownloadEntry(AttachmentService service, String referenceId, long lastModified) {
        this.service = service;
        this.referenceId = referenceId;
        this.lastModified = lastModified;
    }
    
    public int compareTo(final Object o) {
        return compareLastModified((DownloadEntry) o);
    }

    public int compareLastModified(final DownloadEntry e) {
        return Long.compare(lastModified, e.lastModified);
    }
}
