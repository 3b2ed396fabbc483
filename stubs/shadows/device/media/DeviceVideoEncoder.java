/*
 * Stand-in for the device's video encoder (android.media.MediaCodec for a "video/..." type), which
 * Robolectric, the host here, lacks: its MediaCodec hands on only the first 512 bytes of each input.
 * This one hands on each input as one whole NV12 frame of the configured size, unencoded; the muxer
 * stand-in (DeviceMediaMuxer) has ffmpeg encode the frames. Registered in robolectric.properties.
 */
package device.media;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class DeviceVideoEncoder extends ShadowMediaCodec {

    /** The largest frame that the app records: 1920 x 1080 in NV12. */
    private static final int MAX_FRAME = 1920 * 1080 * 3 / 2;

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        // the codec reads its buffers from the registered configuration: one of its own
        synchronized (DeviceVideoEncoder.class) {
            if (nameIsType && encoder && name.startsWith("video/")) {
                addEncoder(name, new CodecConfig(MAX_FRAME, MAX_FRAME, new Nv12Frames()));
            }
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    /** Passes on the first frame (width x height x 3 / 2 bytes) of each input. */
    private static class Nv12Frames implements CodecConfig.Codec {
        private int frameSize = MAX_FRAME;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            frameSize = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            in.limit(in.position() + Math.min(in.remaining(), frameSize));
            out.put(in);
        }
    }
}
