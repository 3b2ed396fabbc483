/*
 * Accepts any file in a listed directory whose name ends with the SoftwareUpdater delta suffix,
 * whatever its prefix.
 */
package com.zenvolio.service.provisioning;

import java.io.File;
import java.io.FilenameFilter;

class ArchiveFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(SoftwareUpdater.deltaFileSuffix);
    }

}
