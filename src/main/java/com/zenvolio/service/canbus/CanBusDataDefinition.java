/*
 * Describes where one CAN bus signal sits in a frame and decodes its value. Positions are 1-based:
 * the field's first byte is value[startByte - 1], and startBit 1 is the lowest bit. getValue
 * gathers the field lowest byte first using getNumBytes and getBitMask. It then adds the offset
 * and either returns a mapped value or applies the unit factor.
 */
package com.zenvolio.service.canbus;

import java.io.Serializable;
import java.util.Map;

public class CanBusDataDefinition implements Serializable {
    private static final long serialVersionUID = 2335659695275261573L;

    public long key;
    public int id;

    public int pgn;
    public int spn;
    public String name;
    public int startByte;
    public int startBit;
    public int bitLength;
    public int offset;

    public float unit;
    public int delay;

    public Map values;
    public boolean text;

    /**
     * Gives the field's mask inside its n-th byte: the first byte is shifted to startBit, middle
     * bytes are full, the last byte holds the rest, and later bytes get 0. For startBit 3 and
     * bitLength 4 the mask is 0x3C.
     */
    public int getBitMask(int byteNum) {
        int numSetBits = 8;
        if (byteNum == 1) {
            numSetBits = this.startBit + this.bitLength > 8 ? 8 - (this.startBit - 1) : this.bitLength;
        } else {
            int numBytes = getNumBytes();
            if (byteNum < numBytes) {
                numSetBits = 8;
            } else if (byteNum == numBytes) {
                int remainingBits = 8 - (this.startBit - 1);
                int coveredBits = remainingBits + (byteNum - 2) * 8;
                numSetBits = this.bitLength - coveredBits;
            } else { // byteNum > numBytes
                numSetBits = 0;
            }
        }
        int bitMask = 0;
        int bitShift;
        for (int i = 0; i < numSetBits; i++) {
            bitShift = byteNum == 1 ? this.startBit - 1 : 0;
            bitMask |= 1 << bitShift + i;
        }
        return bitMask;
    }

    /**
     * For startBit 3 and bitLength 4, 6 bits are used and fit in one byte; for startBit 1 and
     * bitLength 16, the field spans two bytes.
     */
    public int getNumBytes() {
        int encodeBits = this.startBit - 1 + this.bitLength;
        if (encodeBits < 8) {
            return 1;
        }
        return (encodeBits + 7) / 8;
    }

    public double getValue(int[] value) {
        int returnInt = 0;
        /*
         * bytes are numbered from 1..n
         * for startBit = 1, we have the complete first byte
         */
        for (int byteNum = 1; byteNum <= getNumBytes(); byteNum++) {
            int bitMask = this.getBitMask(byteNum);
            int byteValue = ((byte) value[this.startByte - 2 + byteNum] & bitMask) >> (byteNum == 1 ? this.startBit - 1 : 0);
            // Each later byte is shifted past the bits already gathered. With startBit 1 and
            // bitLength 16, the result is the first byte plus 256 times the second.
            returnInt += byteValue << (byteNum == 1 ? 0 : (9 - this.startBit) + (byteNum - 2) * 8);
        }

        /* add offset */
        returnInt += offset;

        // Checked after the offset: a 32-bit field of four 0xFF bytes with offset 0 sums to -1 and
        // returns Integer.MIN_VALUE, equal to CanBusIds.MIN_VALUE_FLAG.
        if (returnInt == -1 && bitLength == 32) {
            return Integer.MIN_VALUE;
        }

        // A mapped value is returned without the unit factor.
        if (values != null) {
            Integer mappedInt = (Integer) values.get(returnInt);
            if (mappedInt != null) {
                return mappedInt.intValue();
            }
        }

        return (double) returnInt * unit;
    }

    /**
     * Masks, offset and unit are not applied; each spanned byte becomes one character, and 0xFF
     * bytes are skipped.
     */
    public String getValueText(int[] value) {
        String returnText = new String();
        for (int i = 1; i <= getNumBytes(); i++) {
            if (value[this.startByte - 2 + i] == 0xFF)
                continue;
            returnText = returnText + (char) value[this.startByte - 2 + i];
        }
        return returnText;
    }
}
