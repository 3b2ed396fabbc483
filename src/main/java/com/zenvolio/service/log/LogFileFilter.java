/*
 * Accepts only names starting with "efficio.log.", so the live "efficio.log" is skipped and only
 * its rolled copies are collected.
 */
package com.zenvolio.service.log;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {

    final LogService service;

    LogFileFilter(LogService service) {
        this.service = service;
    }

    public boolean accept(File dir, String name) {
        return name.startsWith("efficio.log.");
    }

}
