/*
 * Stand-in for FFmpegKit's SessionState (com.arthenica:ffmpeg-kit, not served by a registry any more).
 */
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED,
    RUNNING,
    FAILED,
    COMPLETED
}
