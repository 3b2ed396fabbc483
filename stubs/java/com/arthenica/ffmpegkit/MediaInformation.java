/*
 * Stand-in for FFmpegKit's MediaInformation (com.arthenica:ffmpeg-kit, not served by a registry any
 * more): the "format" part of ffprobe's JSON output for a file.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class MediaInformation {

    private final JSONObject format;

    MediaInformation(JSONObject format) {
        this.format = format;
    }

    /**
     * Duration in seconds as ffprobe prints it (e.g. "12.345000"), or null.
     */
    public String getDuration() {
        return format.has("duration") ? format.optString("duration") : null;
    }
}
