/*
 * Polls camera inputs on one background thread and reports each input through a single callback.
 * Callers fill the shared vector with InputParam entries and then call startDetectThread. The
 * thread works out one sleep interval, then on each pass asks every entry's camera to fill the
 * shared status array and reports each input index. stopDetectThread clears the running flag and
 * waits for the thread to end.
 */
package com.galrenex.qcarapi.helper;

import com.galrenex.qcarapi.cb.IQCarCamInStatusCB;
import com.galrenex.qcarapi.stream.QCarCamera;

import java.util.Iterator;
import java.util.Vector;

public class QCarCamInDetectHelper {

    private static final String TAG = "QCarDetectCamInsert";
    public Vector inputParamVector = new Vector();
    /**
     * This array has one slot per input and is reused for every entry on each pass, so inputNum
     * must not exceed four.
     */
    boolean[] status;
    IQCarCamInStatusCB detectCallback;
    volatile boolean  isRuning;
    // 单例
    private static QCarCamInDetectHelper objDetectCamInst;
    private Thread detectThread = null;

    private QCarCamInDetectHelper(IQCarCamInStatusCB isInsertCB) {
        isRuning = false;
        status = new boolean[4];
        registerQCDetectCallback(isInsertCB);
    }

    /**
     * Only the first call's callback is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized QCarCamInDetectHelper getInstance(IQCarCamInStatusCB isInsertCB) {
        if (objDetectCamInst == null) {
            objDetectCamInst = new QCarCamInDetectHelper(isInsertCB);
        }
        return objDetectCamInst;
    }

    private void registerQCDetectCallback(IQCarCamInStatusCB isInsertCB) {
        detectCallback = isInsertCB;
    }

    public void clearInputParam() {
        inputParamVector.clear();
    }

    public void setInputParam(InputParam input) {
        inputParamVector.add(input);
    }

    public void startDetectThread() {
        isRuning = true;
        detectThread = new Thread(new Runnable() {
            int sleepInterval = 0;
            int lastStatus = 0;

            @Override
            public void run() {
                Iterator it = inputParamVector.iterator();
                while (it.hasNext()) {
                    InputParam cameraItem = (InputParam) it.next();
                    if (cameraItem.qCarCamera != null) {
                        sleepInterval += cameraItem.detectTime;
                    }
                }
                // Entries must be added before starting, because an empty vector makes this divide
                // by zero. Times are summed only for entries that have a camera but are divided by
                // the count of all entries: 500 and 300 give 400 ms, while 500 plus an entry with
                // no camera gives 250 ms.
                sleepInterval = sleepInterval / inputParamVector.size();
                while (isRuning) {
                    Iterator it1 = inputParamVector.iterator();
                    while (it1.hasNext()) {
                        InputParam cameraItem = (InputParam) it1.next();
                        if (cameraItem.qCarCamera != null) {
                            lastStatus = cameraItem.qCarCamera.detectCamInputStatus(status, cameraItem.inputNum);
                            for (int i = 0; i < cameraItem.inputNum; i++) {
                                // A negative result forces every reported plug-in flag of this
                                // entry to false, but the raw result is still passed on as the
                                // signal value.
                                if (lastStatus < 0) {
                                    status[i] = false;
                                }
                                detectCallback.statusCB(cameraItem.qCarCamera.getCsiNum(),
                                    i, lastStatus, status[i]);
                            }
                        }
                    }
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        detectThread.start();
    }

    public void stopDetectThread() {
        if (!isRuning) {
            return;
        }
        isRuning = false;
        try {
            // This returns only after the loop sees the cleared flag, which can take up to one
            // full sleep interval.
            detectThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static class InputParam {

        /**
         * This value is in milliseconds, because it is averaged into the interval passed to
         * Thread.sleep.
         */
        public int detectTime = 500; // default param
        public int inputNum;
        public QCarCamera qCarCamera;
    }

}
