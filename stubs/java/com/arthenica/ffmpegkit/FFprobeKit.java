/*
 * Stand-in for FFmpegKit's FFprobeKit (com.arthenica:ffmpeg-kit, not served by a registry any more):
 * runs Debian's ffprobe program (package ffmpeg).
 */
package com.arthenica.ffmpegkit;

public class FFprobeKit {

    /**
     * Reads the format and streams of a media file with ffprobe and waits for it.
     */
    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformationSession session = new MediaInformationSession(new String[] { "-v", "error", "-hide_banner",
            "-print_format", "json", "-show_format", "-show_streams", "-i", path });
        session.run("ffprobe");
        return session;
    }
}
