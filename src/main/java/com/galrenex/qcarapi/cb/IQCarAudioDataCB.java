/*
 * Callback that receives a buffer of audio bytes and a count for an indexed channel.
 */
package com.galrenex.qcarapi.cb;

public interface IQCarAudioDataCB {

    void onAudioChannelStream(int nIndex, byte[] audioData, int counts);
}
