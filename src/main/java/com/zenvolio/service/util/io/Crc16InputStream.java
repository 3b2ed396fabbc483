/*
 * Passes bytes through from a wrapped input stream and folds each byte read into a running 16-bit
 * CRC with polynomial 0x1021, which getCrc returns. Only single-byte read is overridden, so the
 * inherited bulk reads also go through it and are counted. reset clears the CRC to zero and leaves
 * the source as it is.
 */
package com.zenvolio.service.util.io;

import java.io.IOException;
import java.io.InputStream;

public class Crc16InputStream extends InputStream {

    private InputStream source;
    private int crc;

    public Crc16InputStream(InputStream is) {
        source = is;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read() throws IOException {
        int value = source.read();
        if (value != -1) { updateCrc(value); }
        return value;
    }

    // bitwise CRC-16 with polynomial 0x1021
    private void updateCrc(int value) {
        // Each of the 8 data bits, most significant first, is shifted into bit 0, and the old bit
        // 15 decides the XOR. Only the low byte of value matters. Bits above 15 can build up
        // inside the loop but never reach lower bits, so the single mask afterwards is enough.
        // Example: crc 0 and byte 0x80 give 0x0080.
        for (int i = 8 - 1; i >= 0; i--) {
            value <<= 1;
            int bit = (value >>> 8) & 1;
            if ((crc & 0x8000) != 0) {
                crc = ((crc << 1) + bit) ^ 0x1021;
            } else {
                crc = (crc << 1) + bit;
            }
        }
        crc = crc & 0xffff;
    }

    public int getCrc() {
        return crc;
    }

    @Override
    public void reset() {
        crc = 0;
    }

}
