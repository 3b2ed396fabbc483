/*
 * Runs logcat in the background with the arguments LogService built and writes each output line at
 * debug level to the "system" logger, so logcat content lands in the log4j files. It stops when
 * logcat's output ends, on an I/O error, or after the line in which cancellation is seen. The
 * process is destroyed and the reader closed on every exit path through the finally block.
 */
package com.zenvolio.service.log;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

class SystemLogCollector extends AsyncTask {

    final LogService service;

    SystemLogCollector(LogService service) {
        this.service = service;
    }

    protected Void collectSystemLog(ArrayList... argLists) {
        LogService.LOG.debug("Start logging system logs");
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            ArrayList command = new ArrayList();
            // The executable goes first, so callers pass only the extra arguments; with no list,
            // plain logcat runs.
            command.add("logcat");

            ArrayList args = null;
            if (argLists != null && argLists.length > 0) {
                args = (ArrayList)argLists[0];
            }
            if (args != null) {
                command.addAll(args);
            }

            process = Runtime.getRuntime().exec((String[])command.toArray(new String[0]));
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null)   {
                    break;
                }
                LogService.SYSTEM_LOG.debug(line);
                if (isCancelled()) {
                    break;
                }
            }
        } catch (IOException iOException) {
            LogService.LOG.error("CollectLogTask.doInBackground failed", iOException);
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        LogService.LOG.debug("Stopped logging system logs");
        return null;
    }

    /**
     * This is the AsyncTask entry point on the worker thread. The cast expects execute to have
     * been given an ArrayList array, as LogService does.
     */
    protected Object doInBackground(Object[] params) {
        return collectSystemLog((ArrayList[]) params);
    }

}
