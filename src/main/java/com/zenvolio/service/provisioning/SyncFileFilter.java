/*
 * Accepts names that start with the SoftwareUpdater file prefix and end with its update APK
 * suffix.
 */
package com.zenvolio.service.provisioning;

import java.io.File;
import java.io.FilenameFilter;

class SyncFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith(SoftwareUpdater.filePrefix) && filename.endsWith(SoftwareUpdater.updateApkSuffix);
    }

}
