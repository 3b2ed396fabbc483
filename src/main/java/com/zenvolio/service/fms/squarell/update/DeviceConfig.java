/*
 * Holds a file path, a type byte, an RS-232 baud rate and an init flag with its own baud rate, and
 * turns the type byte into a display name and a one-byte target code.
 */
package com.zenvolio.service.fms.squarell.update;

import com.zenvolio.service.util.protocol.HexUtil;

public class DeviceConfig {
    public static final int DEFAULT_BAUDRATE = 115200;

    /**
     * Type bytes that typeName and getTargetCode recognize; the constructor and setType accept any
     * other byte as well.
     */
    public static final byte TYPE_DCF = 0x0E;
    public static final byte TYPE_LICENSE = 0x12;
    public static final byte TYPE_FIRMWARE = 0x14;

    public static final byte TARGET_FIRMWARE = 0x41;
    public static final byte TARGET_DCF = 0x42;
    public static final byte TARGET_LICENSE = 0x43;
    public static final byte TARGET_DEVICE = 0x44;

    private String filePath;
    private byte type;
    private int rs232Baudrate;

    private boolean init;
    private int initBaudrate;

    /**
     * Maps the three TYPE_ constants to readable names; any other byte yields "Unknown type:"
     * followed by its hex form, so the result is never null.
     */
    public static String typeName(byte type) {
        String typeName = "Unknown type:" + HexUtil.toHex(type);
        if (type == TYPE_DCF) {
            typeName = "DCF";
        } else if (type == TYPE_FIRMWARE) {
            typeName = "Firmware";
        } else if (type == TYPE_LICENSE) {
            typeName = "License";
        }
        return typeName;
    }

    /**
     * Stores the values as given, with no range or null checks.
     */
    public DeviceConfig(String filePath, byte type, int rs232Baudrate, boolean init, int initBaudrate) {
        this.filePath = filePath;
        this.type = type;
        this.rs232Baudrate = rs232Baudrate;
        this.init = init;
        this.initBaudrate = initBaudrate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName(type);
    }

    /**
     * Returns 'B' for DCF, 'A' for firmware and 'C' for license types, 'D' when type equals
     * TARGET_DEVICE, and -1 for every other value.
     */
    public byte getTargetCode() {
        // determine target parameter
        byte targetCode = -1;
        if (type == TYPE_DCF) {
            targetCode = 'B';
        } else if (type == TYPE_FIRMWARE) {
            targetCode = 'A';
        } else if (type == TYPE_LICENSE) {
            targetCode = 'C';
        } else if (type == TARGET_DEVICE) {
            targetCode = 'D';
        }
        return targetCode;
    }

    public int getRs232Baudrate() {
        return rs232Baudrate;
    }

    public void setRs232Baudrate(int rs232Baudrate) {
        this.rs232Baudrate = rs232Baudrate;
    }

    public int getInitBaudrate() {
        return initBaudrate;
    }

    public void setInitBaudrate(int initBaudrate) {
        this.initBaudrate = initBaudrate;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Prints the type as hex rather than by name, so unknown types show their raw value.
     */
    @Override
    public String toString() {
        return "DeviceConfig{" +
                "filePath=" + filePath +
                ", type=" + HexUtil.toHex(type) +
                ", rs232Baudrate=" + rs232Baudrate +
                ", init=" + init +
                ", initBaudrate=" + initBaudrate +
                '}';
    }
}
