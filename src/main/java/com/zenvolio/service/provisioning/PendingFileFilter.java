/*
 * Accepts names that start with the SoftwareUpdater file prefix and end with its temporary-file
 * suffix, so among prefixed files it takes exactly those OtherFileFilter rejects.
 */
package com.zenvolio.service.provisioning;

import java.io.File;
import java.io.FilenameFilter;

class PendingFileFilter implements FilenameFilter {

    final SoftwareUpdater owner;

    PendingFileFilter(SoftwareUpdater owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith(SoftwareUpdater.filePrefix) && filename.endsWith(SoftwareUpdater.tempFileSuffix);
    }

}
