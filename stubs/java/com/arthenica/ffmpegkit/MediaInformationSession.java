/*
 * Stand-in for FFmpegKit's MediaInformationSession (com.arthenica:ffmpeg-kit, not served by a registry
 * any more): an ffprobe run and the media information read from its output.
 */
package com.arthenica.ffmpegkit;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInformationSession extends FFmpegSession {

    private MediaInformation mediaInformation;

    MediaInformationSession(String[] arguments) {
        super(arguments);
    }

    @Override
    void run(String program) {
        super.run(program);
        if (ReturnCode.isSuccess(getReturnCode())) {
            try {
                JSONObject format = new JSONObject(getOutput()).optJSONObject("format");
                if (format != null) {
                    mediaInformation = new MediaInformation(format);
                }
            } catch (JSONException e) {
                mediaInformation = null;
            }
        }
    }

    /**
     * Null when ffprobe failed or printed no format.
     */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
