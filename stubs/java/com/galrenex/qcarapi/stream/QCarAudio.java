/*
 * Stand-in for the car-recorder board's audio inputs (com.galrenex.qcarapi.stream.QCarAudio of the
 * board's libraries, backed by libmmqcar_qcar_jni; not served anywhere). The stand-in board's
 * microphones are silent: read delivers 16-bit PCM silence at the pace of a real input.
 */
package com.galrenex.qcarapi.stream;

import java.util.Arrays;

public class QCarAudio {

    private static final int MAX_CHANNELS = 4;

    private long startedAt = -1;
    private long deliveredFrames;

    /**
     * Fills pcm with the next sampleRate Hz, channelCount channel, 16-bit PCM of audio input
     * `channel`, waiting until that much audio has been captured. Returns the number of bytes, or
     * -1 for a bad argument.
     */
    public int read(int channel, byte[] pcm, int sampleRate, int channelCount) {
        if (channel < 0 || channel >= MAX_CHANNELS || pcm == null || sampleRate <= 0 || channelCount <= 0) {
            return -1;
        }
        int frames = pcm.length / (2 * channelCount);
        long due;
        synchronized (this) {
            if (startedAt < 0) {
                startedAt = System.nanoTime() / 1000000L;
            }
            deliveredFrames += frames;
            due = startedAt + deliveredFrames * 1000L / sampleRate;
        }
        long wait = due - System.nanoTime() / 1000000L;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        Arrays.fill(pcm, 0, frames * 2 * channelCount, (byte) 0);
        return frames * 2 * channelCount;
    }
}
