/*
 * Stand-in for the device's MP4 muxer (android.media.MediaMuxer), which Robolectric, the host here,
 * lacks: its MediaMuxer writes the raw samples. The samples of the video track are NV12 frames (see
 * DeviceVideoEncoder); they go, placed by their presentation times at the track's frame rate, to
 * Debian's ffmpeg (package ffmpeg), which encodes them to H.264 at the track's bit rate and key frame
 * interval into the MP4 at the muxer's path, written as they come and finished when the muxer stops.
 * Other tracks are not written (the app records no audio). Registered in robolectric.properties.
 */
package device.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class DeviceMediaMuxer {

    private String path;
    private final List<MediaFormat> tracks = new ArrayList<>();
    private int videoTrack = -1;
    private int frameRate;
    private Process ffmpeg;
    private OutputStream frames;
    private long firstUs = -1;
    private long written;

    @Implementation
    protected void __constructor__(String path, int format) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(format);
        return tracks.size() - 1;
    }

    @Implementation
    protected void start() {
        for (int i = 0; i < tracks.size() && videoTrack < 0; i++) {
            if (tracks.get(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) videoTrack = i;
        }
        MediaFormat video = tracks.get(videoTrack);
        frameRate = video.getInteger(MediaFormat.KEY_FRAME_RATE);
        try {
            ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                    "-f", "rawvideo", "-pix_fmt", "nv12", "-framerate", String.valueOf(frameRate),
                    "-s", video.getInteger(MediaFormat.KEY_WIDTH) + "x" + video.getInteger(MediaFormat.KEY_HEIGHT), "-i", "-",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    "-b:v", String.valueOf(video.getInteger(MediaFormat.KEY_BIT_RATE)),
                    "-g", String.valueOf(frameRate * video.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL)), "-flush_packets", "1", path)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to start the muxer", e);
        }
        frames = new BufferedOutputStream(ffmpeg.getOutputStream(), 1 << 20);
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (trackIndex != videoTrack) return;
        if (firstUs < 0) firstUs = bufferInfo.presentationTimeUs;
        // the frame fills the frame slots up to its time: it stands in for missed frames, an early one is dropped
        long slot = ((bufferInfo.presentationTimeUs - firstUs) * frameRate + 500000) / 1000000;
        if (slot < written) return;
        byte[] frame = new byte[bufferInfo.size];
        ByteBuffer data = byteBuf.duplicate();
        data.position(bufferInfo.offset);
        data.get(frame);
        try {
            for (; written <= slot; written++) frames.write(frame);
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg ended", e);
        }
    }

    @Implementation
    protected void stop() {
        if (ffmpeg == null) throw new IllegalStateException("Can't stop due to wrong state.");
        try {
            frames.close();
            if (ffmpeg.waitFor() != 0) throw new IllegalStateException("Failed to stop the muxer");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        }
    }

    @Implementation
    protected void release() {
        if (ffmpeg != null) ffmpeg.destroy();
    }
}
