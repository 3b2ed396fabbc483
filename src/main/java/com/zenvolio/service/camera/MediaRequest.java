/*
 * Describes one media capture request: who asked, media type, camera, time, the durations before
 * and after that time, and file naming and transfer details. Every field is fixed at construction
 * except the media file path, which is set afterwards. Each request gets its id from
 * UniqueIds.nextId, and the shorter constructor records zero for both durations.
 */
package com.zenvolio.service.camera;

import com.zenvolio.service.util.UniqueIds;

import java.io.Serializable;

public class MediaRequest implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized requests readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 9184429015196213024L;
    private final String id;
    private final int requester;
    private final int mediaType;
    private final int camera;
    private final long time;
    private final int durationBefore;
    private final int durationAfter;
    private final String transferReason;
    private final String filePrefix;
    private final String deviceIdentifier;
    /**
     * The only mutable field; null until setMediaFilePath is called.
     */
    private String mediaFilePath;

    public MediaRequest(int requester, int mediaType, int camera, long time, String filePrefix, String deviceIdentifier, String transferReason) {
        this(requester, mediaType, camera, time, 0, 0, filePrefix, deviceIdentifier, transferReason);
    }

    /**
     * The two durations are kept separately and summed by getDuration, so 5 before and 10 after
     * give 15.
     */
    public MediaRequest(int requester, int mediaType, int camera, long time, int durationBefore, int durationAfter, String filePrefix, String deviceIdentifier, String transferReason) {
        this.id = UniqueIds.nextId();
        this.requester = requester;
        this.mediaType = mediaType;
        this.camera = camera;
        this.time = time;
        this.durationBefore = durationBefore;
        this.durationAfter = durationAfter;
        this.filePrefix = filePrefix;
        this.deviceIdentifier = deviceIdentifier;
        this.transferReason = transferReason;
    }

    public String getId() {
        return id;
    }

    public int getRequester() {
        return requester;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getCamera() {
        return camera;
    }

    public long getTime() {
        return time;
    }

    /**
     * Total of the before and after durations
     */
    public int getDuration() {
        return durationBefore + durationAfter;
    }

    public int getDurationBefore() {
        return durationBefore;
    }

    public int getDurationAfter() {
        return durationAfter;
    }

    public String getTransferReason() {
        return transferReason;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }
}
