/*
 * Runs the CANGO device link as an FmsDataCollector that owns a StreamConnection and a
 * CanGoCommunicationThread, which is handed this object and the adapter. setActive starts a reader
 * when the flag changes to true and releases it when it changes to false; pause closes the adapter
 * and drops the reader, and resume starts a fresh one. The command methods only append strings to
 * commandQueue and never write to the adapter themselves. Threshold and timer commands are built
 * from FmsService settings, and building the timer command also updates the static serialTimeout
 * shared by all instances.
 */
package com.zenvolio.service.fms.cango;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsDataCollector;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CangoProtocol extends FmsDataCollector {

    private static final String NEWLINE = "\n";

    final static Logger LOG = LogManager.createLogger(CangoProtocol.class.getName());

    /**
     * Milliseconds, 60000 until buildTimerCommand sets a new value; static, so every instance sees
     * the change.
     */
    static int serialTimeout = 60000; 

    /**
     * Static, so resume calls on different instances are serialized against each other.
     */
    final static Object lock = new Object();

    private CanGoCommunicationThread reader; 

    byte[] buffer = new byte[256];

    /**
     * Read and written under synchronized (commandQueue) by the queueing methods here.
     */
    private List pendingCommands = Collections.synchronizedList(new LinkedList());

    List commandQueue = Collections.synchronizedList(new LinkedList());

    boolean active = false;
    boolean paused = false;

    private StreamConnection adapter;

    private boolean tachoEnabled = false;

    boolean connected = false;

    long lastCommandTime = Clock.now();
    
    public CangoProtocol(StreamConnection adapter, VersionInfo versionInfo) {
        super(CangoParser.PROTOCOL_NAME, versionInfo);
        this.adapter = adapter;
    }
    
    private void startReader() {
        reader = new CanGoCommunicationThread(this, adapter);
        reader.start();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setActive(boolean active) {
        // Only a real change starts or releases a reader, so repeated calls with the same value do
        // not start a second thread.
        boolean changed = (active != this.active);
        this.active = active;
        if (changed) {
            if (active) {
                startReader();
            }
            else {
                releaseReader();
            }
        }
    }

    @Override
    public void executeWithoutPrefix(String command) {
        // Drops the first five characters and queues the rest plus LINE_END. A shorter string
        // throws before the try in executeCommand.
        executeCommand(command.substring(5) + CangoParser.LINE_END);
    }
    
    @Override
    public boolean executeCommand(String command) {
        // The command is queued even when false is returned; the result only tells whether the
        // current reader reports a connection.
        boolean enabled = false;
        try {
            queueCommand(command);
            // Reads the field once into a local so a concurrent pause or release clearing it
            // cannot cause a null dereference between the check and the call.
            CanGoCommunicationThread current = reader;
            if (current != null && current.isConnected()) {
                enabled = true;
            }
        }
        catch (Exception e) {
            LOG.error("Error while trying to execute command", e);
        }
        return enabled;
    }

    public void queueCommand(String command) {
        synchronized (commandQueue) {
            commandQueue.add(command);
        }
    }

    /**
     * Closes the adapter before joining the reader. The join waits at most 1000 ms, and reader is
     * cleared even if the thread is still alive. The paused flag lets resume restart it later.
     */
    @Override
    public boolean pause() {
        LOG.info("Pausing CANGO RS232 protocol access...");
        paused = true;
        connected = false;
        try {
            adapter.close();
            CanGoCommunicationThread current = reader;
            if (current != null) {
                current.join(1000);
            }
            reader = null;
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean resume() {
        // Restarts only after pause; otherwise it returns false.
        if (paused) {
            LOG.info("Resuming CANGO RS232 protocol access...");
            synchronized (lock) {
                paused = false;
                startReader();
                return true;
            }
        }
        
        return false;
    }

    private void releaseReader() {
        closeConnection();
        // The reader reference is dropped even when it was not connected and so was not closed.
        reader = null;
    }

    @Override
    public void closeConnection() {
        CanGoCommunicationThread current = reader;
        if (current != null && current.isConnected()) {
            current.closeConnection();
        }
    }

    @Override
    public void queueCommands(String[] datatypes) {
        synchronized (commandQueue) {
            for (int i = 0; i < datatypes.length; i++) {
                commandQueue.add(datatypes[i]);
            }
        }
    }

    @Override
    public String getSourceType() {
        return CangoParser.PROTOCOL_NAME;
    }

    @Override
    public void sendThresholds() {
        // Only the T3 threshold command carries the DCMD prefix; the timer command is queued as
        // built.
        executeCommand(CangoParser.DCMD_PREFIX + buildT3Command());
        executeCommand(buildTimerCommand());
    }

    final String buildT3Command() {
        String thresholds = FmsService.getInstance().getThresholdList();
        return CangoParser.T3_PREFIX + thresholds + CangoParser.LINE_END;
    }
    
    @Override
    public void setTachoEnabled(boolean enabled) {
        tachoEnabled = enabled;
        requestIntervalData();
    }

    final void requestIntervalData() {
        // Each interval request is queued only when its range setting is non-empty.
        if (FmsService.getInstance().getSpdRange().length() > 0) {
            executeCommand(CangoParser.DCMD_PREFIX + CangoParser.SPDINT_GET_CMD);
        }
        if (FmsService.getInstance().getRpmRange().length() > 0) {
            executeCommand(CangoParser.DCMD_PREFIX + CangoParser.RPMINT_GET_CMD);
        }
    }
    
    final String buildTimerCommand() {
        // The setting is split on spaces; the smallest non-zero number, times 1000 and at least
        // 10000, becomes serialTimeout, so 30 0 15 gives 15000 and 5 gives 10000.
        String[] parts = StringUtils.split(FmsService.getInstance().getTimeoutMillis(), " ");
        int newSerialTimeout = Integer.MAX_VALUE;
        for (int i = 0; i < parts.length; i++) {
            try {
                int value = Integer.parseInt(parts[i]);
                if (value != 0) {
                    newSerialTimeout = Math.min(value, newSerialTimeout);
                }
            }
            catch (Exception e) {
                LOG.error("Error while parsing timer parts", e);
            }
        }
        if (newSerialTimeout != Integer.MAX_VALUE) {
            newSerialTimeout = Math.max(newSerialTimeout * 1000, 10000);
            serialTimeout = newSerialTimeout; 
            LOG.info("New serial timeout: " + serialTimeout);
            return CangoParser.buildSintCommand(parts);
        }
        // With no valid non-zero value, serialTimeout is left unchanged and a fixed default list
        // is sent.
        return CangoParser.buildSintCommand(new String[] { "0", "0", "5", "5", "5", "0", "5" });
    }

}
