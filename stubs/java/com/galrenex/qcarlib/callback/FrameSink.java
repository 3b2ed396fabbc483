/*
 * Stand-in for the car-recorder board's frame sink callback (com.galrenex.qcarlib.callback.FrameSink of
 * the board's libraries, not served anywhere): the consumer of a CodecBuffer's frames (the muxer).
 */
package com.galrenex.qcarlib.callback;

public interface FrameSink {

    /**
     * While false, the buffer keeps no frames for the sink (only its collision history).
     */
    boolean isRecording();
}
