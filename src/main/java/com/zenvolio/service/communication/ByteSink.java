/*
 * Single-method receiver for a block of raw bytes.
 */
package com.zenvolio.service.communication;

public interface ByteSink {

    void sendBytes(byte[] data);
}
