/*
 * Provides static helpers for a binary exchange with a Squarell device over a StreamConnection:
 * fixed command byte arrays, methods that write them and methods that read a reply and check it
 * against an expected byte sequence. Writes go through sendBytesWithFlush or sendByteEcho, which
 * also echo hex to an optional StatusLog, and flushOutput pushes both the stream and the log.
 * Reads poll available() with short sleeps instead of blocking, so a caller sends a command and
 * then calls the matching read method. Mismatched replies are only logged; nothing is thrown for
 * them.
 */
package com.zenvolio.service.fms.squarell.update;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.ByteArrays;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;

public class UpdateProtocol {

    private static final Logger LOG = LogManager.createLogger(UpdateProtocol.class.getName());

    /**
     * Guards the extra debug output in readResponseBytesWithRetry; nothing in this class sets it
     * to true.
     */
    private static boolean debugEnabled = false;
    /**
     * Sets the size of the buffer each read allocates. Callers get a copy sized to the bytes read,
     * not the buffer itself.
     */
    private static final byte[] readBuffer = new byte[1024];

    public static final byte[] EMPTY = {};

    public static final byte[] ZERO_PAYLOAD_CMD = HexUtil.fromHex("000000000000");

    public static final byte[] ERASE_CMD = HexUtil.fromHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFE61FF");

    public static final byte[] INTERFACE_MODE_CMD = HexUtil.fromHex("FE63FF0000");

    public static final byte[] EXTEND_TIME_CMD = HexUtil.fromHex("FE61EB");

    public static final byte[] DISABLE_HANDSHAKE_CMD = HexUtil.fromHex("FE61EC");

    public static final byte[] BAUDRATE_CHECK_CMD = HexUtil.fromHex("FE61FE");

    public static final byte[] SET_BAUDRATE_CMD = HexUtil.fromHex("FE4301");

    public static final byte[] BAUDRATE_CONFIRM_CMD = HexUtil.fromHex("FE430100E1");

    public static final byte[] CAN_FILTER_CLEAR_CMD = HexUtil.fromHex("FE6281FF");

    public static final byte[] CAN_GLOBAL_MASK_CMD = HexUtil.fromHex("FE6582000007F0");

    public static final byte[] CAN_ID_COMPARE_CMD = HexUtil.fromHex("FE6583000007F0");

    public static final byte[] CAN_MASK_CMD = HexUtil.fromHex("FE65828000FF00");

    public static final byte[] CORE_UPLOAD_START_CMD = HexUtil.fromHex("FE61FD");

    public static final byte[] VERSION_REQUEST_CMD = HexUtil.fromHex("FE61F1");

    public static final byte[] ECU_ID_REQUEST_CMD = HexUtil.fromHex("0207F188F0");

    public static final byte[] RESET_8000_CMD = HexUtil.fromHex("0407F088F0");

    public static final String[] TYPE_NAMES = {"Unkown", "Firmware", "DCF", "License key"};

    public static final String[] UPDATE_RESULT_NAMES = {"Checksum error", "Unchanged", "Updated",
            "Programming error", "File too large", "File incompatible"
    };


    public static void sendZeroPayload(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, ZERO_PAYLOAD_CMD);
    }

    public static void sendErase(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, ERASE_CMD);
    }

    public static void sendDisableHandshake(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, DISABLE_HANDSHAKE_CMD);
    }

    /**
     * Sends SET_BAUDRATE_CMD followed by a two-byte value, low byte first, then flushes once.
     * 115200, which exceeds 16 bits, is replaced by 65535. Example: 57600 is 0xE100, so the bytes
     * 00 then E1 follow the command; 115200 becomes FF FF. Each value byte is echoed to the log on
     * its own line.
     */
    public static void setBaudrate(StreamConnection conn, int rs232Baudrate, StatusLog log) throws IOException {
        int rs232Cfr = rs232Baudrate;
        if (rs232Cfr == 115200) {
            rs232Cfr = 65535;
        }

        // No flush here, so the command and both value bytes reach the stream before the single
        // flush below.
        sendBytesWithFlush(conn, log, SET_BAUDRATE_CMD, false);
        sendByte(conn, log, (byte) (rs232Cfr & 0xFF));
        sendByte(conn, log, (byte) (rs232Cfr >>> 8 & 0xFF));

        flushOutput(conn, log);
    }

    public static void sendBaudrateCheck(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, BAUDRATE_CHECK_CMD);
    }

    public static void sendExtendTime(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, EXTEND_TIME_CMD);
    }

    public static void sendBaudrateConfirm(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, BAUDRATE_CONFIRM_CMD);
    }

    public static void sendCanFilterClear(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, CAN_FILTER_CLEAR_CMD);
    }

    public static void sendCanGlobalMask(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, CAN_GLOBAL_MASK_CMD);
    }

    public static void sendCanIdCompare(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, CAN_ID_COMPARE_CMD);
    }

    public static void sendCanMask(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, CAN_MASK_CMD);
    }

    public static void sendCoreUploadStart(StreamConnection conn, StatusLog log) throws IOException {
        sendBytes(conn, log, CORE_UPLOAD_START_CMD);
    }

    public static void sendVersionRequest(StreamConnection conn, StatusLog log) throws IOException {
        sendBytesWithFlush(conn, log, VERSION_REQUEST_CMD, true);
    }

    public static void sendEcuIdRequest(StreamConnection conn, StatusLog log) throws IOException {
        sendBytesWithFlush(conn, log, ECU_ID_REQUEST_CMD, true);
    }


    public static byte[] readInterfaceModeResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        return readExpectedResponse(INTERFACE_MODE_CMD, "Invalid interface mode response", ignoreEmpty, conn, log);
    }

    public static void readExtendTimeResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(EXTEND_TIME_CMD, "Extend time response was invalid", ignoreEmpty, conn, log);
    }

    public static void readDisableHandshakeResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(DISABLE_HANDSHAKE_CMD, "Disable hardware handshake response was invalid", ignoreEmpty, conn, log);
    }

    public static void readBaudrateCheckResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(BAUDRATE_CHECK_CMD, "Baudrate check response was invalid", ignoreEmpty, conn, log);
    }

    public static void readCanFilterClearResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(CAN_FILTER_CLEAR_CMD, "Can filter clear response was invalid", ignoreEmpty, conn, log);
    }

    public static void readCanGlobalMaskResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(CAN_GLOBAL_MASK_CMD, "Can filter global id mask response was invalid", ignoreEmpty, conn, log);
    }

    public static void readCanIdCompareResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(CAN_ID_COMPARE_CMD, "Can filter id compare response was invalid", ignoreEmpty, conn, log);
    }

    public static void readCoreUploadStartResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        readExpectedResponse(CORE_UPLOAD_START_CMD, "Core upload start response was invalid", ignoreEmpty, conn, log);
    }
    public static byte[] readResetResponse(StreamConnection conn, StatusLog log, boolean ignoreEmpty) throws IOException {
        return readExpectedResponse(RESET_8000_CMD, "Reset (8000) response was invalid", ignoreEmpty, conn, log);
    }


    /**
     * Reads whatever reply is pending and checks that it contains cmd. With ignoreEmpty false, an
     * empty reply is logged and returned unchecked; with ignoreEmpty true it goes on to the
     * contains check like any other reply. A mismatch is reported through log.error and the data
     * is still returned, so callers inspect it themselves. Unlike the send methods, log must not
     * be null here.
     */
    public static byte[] readExpectedResponse(byte[] cmd, String errorMsg, boolean ignoreEmpty, StreamConnection conn, StatusLog log) throws IOException {
        final byte[] data = readResponse(conn);
        if (!ignoreEmpty && data.length == 0) {
            log.info("<< Empty response");
            return data;
        }

        if (!matches(data, cmd)) {
            reportError(log, errorMsg + ", expected: " + HexUtil.toHex(cmd) + " but was " + HexUtil.toHex(data));
        }
        return data;
    }

    /**
     * Delegates to ByteArrays.contains, so a reply holding the command among other bytes can still
     * match.
     */
    public static boolean matches(byte[] data, byte[] cmd) {
        return ByteArrays.contains(data, cmd);
    }

    public static byte[] readResponse(StreamConnection conn) throws IOException {
        return readResponseBytes(conn.getInputStream());
    }

    /**
     * Uses a 500 ms budget in 50 ms steps, that is, up to 10 polls.
     */
    public static byte[] readResponseBytes(InputStream inputStream) throws IOException {
        return readResponseBytesWithRetry(inputStream, 500, 50);
    }

    /**
     * Polls available() until more than 3 bytes are waiting or maxRetryTimeMs / retryStepMs polls
     * are used up, then reads once. Example: 500 and 50 allow 10 sleeps of 50 ms, so a reply still
     * under 4 bytes after about 500 ms is read as it is, and one with no bytes returns EMPTY.
     */
    public static byte[] readResponseBytesWithRetry(InputStream input, int maxRetryTimeMs, int retryStepMs) throws IOException {
        int read = input.available();

        int repeatRetry = maxRetryTimeMs / retryStepMs;
        while (read <= 3 && repeatRetry > 0) {
            ThreadUtil.sleep(retryStepMs);
            read = input.available();
            repeatRetry--;
        }
        if (read <= 0) {
            if (debugEnabled) {
                LOG.debug("Empty response");
            }
            return EMPTY;
        }

        final byte[] buffer = new byte[readBuffer.length];
        // Replies larger than the buffer are read off the stream in buffer-sized chunks and
        // discarded, returning EMPTY so the next read starts at new data.
        if (read > buffer.length) {
            LOG.warn("Data exceeds buffer length, unexpected so dropping.. " + read + " > " + buffer.length);
            int total = 0;
            do {
                total += input.read(buffer, 0, buffer.length);
            } while (total != -1 && total < read);
            return EMPTY;
        }
        // Reads up to the count available() reported; the result is then cut to exactly that many
        // bytes.
        input.read(buffer, 0, read);

        if (debugEnabled) {
            LOG.debug("available = " + read);
            LOG.debug("buffer = " + HexUtil.toHex(buffer, 0, read));
        }

        final byte[] data = new byte[read];
        System.arraycopy(buffer, 0, data, 0, data.length);

        return data;
    }

    /**
     * Always flushes, so both the stream and the StatusLog buffer are pushed out after the write.
     */
    public static void sendBytes(StreamConnection conn, StatusLog log, byte[] bytes) throws IOException {
        final boolean flush = true;
        sendBytesWithFlush(conn, log, bytes, flush);
    }

    public static void sendBytesWithFlush(StreamConnection conn, StatusLog log, byte[] bytes, boolean flush) throws IOException {
        conn.getOutputStream().write(bytes);
        if (log != null) {
            log.info(">> " + HexUtil.toHex(bytes));
        }
        if (flush) {
            flushOutput(conn, log);
        }
    }

    /**
     * Echoes the byte as its own log line; passing false to sendByteEcho instead holds it in the
     * StatusLog buffer until the next flush.
     */
    public static void sendByte(StreamConnection conn, StatusLog log, byte x) throws IOException {
        final boolean echo = true;
        sendByteEcho(conn, log, x, echo);
    }

    /**
     * Writes one byte without flushing; flushOutput or a flushing send pushes it on.
     */
    public static void sendByteEcho(StreamConnection conn, StatusLog log, byte x, boolean echo) throws IOException {
        conn.getOutputStream().write(new byte[]{x});
        if (log != null) {
            log.log(HexUtil.toHex(x), echo);
        }
    }

    /**
     * Flushes the stream and then the StatusLog, so a partial hex line built by sendByteEcho is
     * written out together with the bytes.
     */
    public static void flushOutput(StreamConnection conn, StatusLog log) throws IOException {
        conn.getOutputStream().flush();
        if (log != null) {
            log.flush();
        }
    }

    // ==== Helper methods =================================================

    private static void reportError(StatusLog log, String error) {
        // Errors go to StatusLog.error, which logs them at debug level with an "ERROR: " prefix
        // instead of throwing.
        log.error(error);
    }
}
