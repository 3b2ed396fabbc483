/*
 * Mirrors the CRC input wrapper for writing: each byte goes to the target first and is then folded
 * into the same 16-bit CRC, so a write that throws leaves the CRC unchanged. flush and close are
 * inherited and do not reach the target.
 */
package com.zenvolio.service.util.io;

import java.io.IOException;
import java.io.OutputStream;

public class Crc16OutputStream extends OutputStream {

    private OutputStream target;
    private int crc;

    public Crc16OutputStream(OutputStream os) {
        target = os;
    }

    @Override
    public void write(int b) throws IOException {
        target.write(b);
        updateCrc(b);
    }

    // bitwise CRC-16 with polynomial 0x1021
    private void updateCrc(int value) {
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

    public void resetCrc() {
        crc = 0;
    }
}
