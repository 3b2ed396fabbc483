package com.zenvolio.service.fms.squarell.update.core;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.squarell.update.StatusLog;
import com.zenvolio.service.fms.squarell.update.UpdateProtocol;
import com.zenvolio.service.util.ByteArrays;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a dcf in block mode to the squarell.
 */
public class DcfUploader {
    
    // Serial communication commands for protection, locking, upload etc.
    private static final byte[] PROTECTION_QUERY = HexUtil.fromHex("0607F1E8F00C01012B");
    private static final byte[] PROTECTION_SET = HexUtil.fromHex("0807F0E8F08C01012B01000207F40100");
    private static final byte[] LOCK_STATUS_QUERY = HexUtil.fromHex("0407F1E8F00800");
    private static final byte[] LOCK_STATUS_EXPECTED = HexUtil.fromHex("0507F0E8F0880000");
    private static final byte[] LOCK_ALREADY_RESPONSE = HexUtil.fromHex("0507F0E8F08801");
    private static final byte[] LOCK_COMMAND = HexUtil.fromHex("0807F1E8F00801CAFEBABE");
    private static final byte[] LOCK_RESPONSE_EXPECTED = HexUtil.fromHex("0407F0E8F08801");
    private static final byte[] UNLOCK_COMMAND = HexUtil.fromHex("0807F1E8F00802CAFEBABE");
    private static final byte[] UNLOCK_RESPONSE_EXPECTED = HexUtil.fromHex("0407F0E8F08800");

    private static final byte[] UPLOAD_HEADER = HexUtil.fromHex("0807F1E8F0");
    private static final byte[] BLOCK_RESPONSE_14 = HexUtil.fromHex("0407F0E8F08E00");
    private static final byte[] BLOCK_RESPONSE_18 = HexUtil.fromHex("0407F0E8F09200");
    private static final byte[] BLOCK_RESPONSE_20 = HexUtil.fromHex("0407F0E8F09400");
    private static final byte[] BLOCK_ACK_BUSY = HexUtil.fromHex("0407F0E8F08008");
    private static final byte[] BLOCK_ACK_ERROR = HexUtil.fromHex("0407F0E8F0800E");

    private static final byte[] CHUNK_HEADER = HexUtil.fromHex("07F4");

    /**
     * Advances by 512 per accepted block and is never reset, so an instance serves one upload
     * only.
     */
    private long offset = 0;

    /**
     * Block size; the last partial block is padded inside this buffer, so padded length never
     * exceeds 512.
     */
    private byte[] buffer = new byte[512];

    private StreamConnection port;
    private boolean verifyResponses;
    private byte uploadType;
    private StatusLog listener;

    private String filePath;

    public DcfUploader(StreamConnection port, final String filePath, byte uploadType, boolean verifyResponses, StatusLog listener) {
        this.port = port;
        this.verifyResponses = verifyResponses;
        this.uploadType = uploadType;
        this.listener = listener;
        this.filePath = filePath;
    }

    /**
     * Actual upload action that is executed
     *
     * @throws IOException
     */
    public boolean upload() throws IOException {
        // check if the squarell protection is active
        if (!checkProtection()) {
            listener.error("Device protection is locked");
            return false;
        }

        // check lock and send unlock if necessary
        if (!checkLocked()) {
            listener.error("Device upload is locked, sending unlock...");
            sendUnlock();

            if (!checkLocked()) {
                listener.error("Device upload still locked after trying to unlock");
                return false;
            }
        }

        // read file
        InputStream stream = null;
        boolean locked = false;
        try {
            File file = new File(filePath);
            // The file is opened before the lock is sent, so a missing file stops the upload with
            // the device not yet locked.
            stream = openFile(file);

            // lock device
            sendLock();
            locked = true;

            listener.info("File length : " + file.length());
            int bytesReadCount = -1;
            boolean doRetry = false;
            // Each block gets 15 retransmissions; the 16th failure on the same block aborts.
            int retryCount = 15;

            // the uploading part
            while (true) {
                // no change when in retry mode! offset will stay the same and the buffer
                // will still be the same
                if (!doRetry) {
                    bytesReadCount = stream.read(buffer, 0, buffer.length);
                }

                if (bytesReadCount == buffer.length) {
                    sendBlockHeader(offset, bytesReadCount);
                    sendChunks(buffer, offset, bytesReadCount);

                } else if (bytesReadCount > 0) {
                    // Pads the final block to a multiple of 8. Example: 300 bytes needs 4, giving
                    // 304. A length already divisible by 8 still gets 8, e.g. 296 becomes 304.
                    int bogusBytes = 8 - bytesReadCount % 8;

                    // no padding for upload type 18
                    if (uploadType == 18) {
                        bogusBytes = 0;
                    }

                    sendBlockHeader(offset, bytesReadCount + bogusBytes);
                    if (bytesReadCount < buffer.length && bogusBytes > 0) {
                        fillBuffer(buffer, bytesReadCount, bogusBytes);
                    }
                    sendChunks(buffer, offset, bytesReadCount + bogusBytes);
                } else {
                    listener.info("File completely read");
                    break;
                }

                // wait until block has been flushed by the Squarell device... (for at least 50 ms)
                ThreadUtil.sleep(50);

                // fetch the result from the returned bytes from the Squarell
                int result = readBlockResponse();
                // 0x0e aborts; 0 moves to the next block; busy (8) and unrecognised replies (-1)
                // resend the same block.
                if (result == 0x0e) {
                    listener.info("Error while uploading fragment with id: " + offset + ", 0x0e response! " +
                            HexUtil.toHex(uploadType));
                    return false;
                } else if (result == 0x00) {
                    doRetry = false;
                } else {
                    doRetry = true;
                }

                if (!doRetry) {
                    offset += buffer.length;
                    // every block gets its own retries
                    retryCount = 15;
                } else {
                    retryCount--;
                    if (retryCount >= 0) {
                        listener.info("Retrying block with id: " + offset);
                    } else {
                        listener.info("Error while uploading fragment with id: " + offset + ", after retries, stopping upload! " +
                                HexUtil.toHex(uploadType));
                        return false;
                    }
                }
            }

            // unlock device, all is done
            locked = false;
            sendUnlock();
        } finally {
            if (locked) {
                try {
                    sendUnlock();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private InputStream openFile(File file) throws FileNotFoundException {
        if (!file.exists()) {
            final String errmsg = "File path is incorrect: " + file.getAbsolutePath();
            listener.error(errmsg);
            throw new RuntimeException(errmsg);
        }
        return new FileInputStream(file);
    }

    /**
     * Check if the protection setting is active
     *
     * @return true if all ok, false if protection is locked
     * @throws IOException
     */
    private boolean checkProtection() throws IOException {
        listener.info("Checking protection");
        UpdateProtocol.sendBytes(port, listener, PROTECTION_QUERY);
        // The reply is read only after a one-second wait.
        ThreadUtil.sleep(1000);

        // check the protection
        return verifyProtection();
    }

    private boolean checkLocked() throws IOException {
        listener.info("Checking locked state");
        UpdateProtocol.sendBytes(port, listener, LOCK_STATUS_QUERY);
        ThreadUtil.sleep(1000);

        return verifyLocked();
    }

    private void sendLock() throws IOException {
        listener.info("Sending lock");
        UpdateProtocol.sendBytes(port, listener, LOCK_COMMAND);
        awaitLockResponse();
    }

    private void sendUnlock() throws IOException {
        listener.info("Sending unlock");
        UpdateProtocol.sendBytes(port, listener, UNLOCK_COMMAND);
        awaitUnlockResponse();
    }

    /*
     * Block header: upload command, upload type, 3 bytes offset and
     * 2 bytes block length (least significant byte first).
     */
    private void sendBlockHeader(final long offset, final long len) throws IOException {
        // send 24bit address space for DCF's
        final byte[] offsetBytes = {
            (byte) ((byte) offset & 0xff),
            (byte) ((offset >>> 8) & 0xff),
            (byte) ((offset >>> 16) & 0xff)
        };

        final byte[] lenBytes = {
            (byte) ((byte) len & 0xff),
            (byte) ((len >>> 8) & 0xff)
        };

        UpdateProtocol.sendBytesWithFlush(port, null, UPLOAD_HEADER, false);
        UpdateProtocol.sendByteEcho(port, null, uploadType, false);
        UpdateProtocol.sendBytesWithFlush(port, null, offsetBytes, false);
        UpdateProtocol.sendBytesWithFlush(port, null, lenBytes, false);
        UpdateProtocol.flushOutput(port, null);
        ThreadUtil.sleep(10);
    }

    /*
     * The data is sent in chunks of at most 7 bytes, each chunk preceded by a
     * length byte, the chunk header and the chunk number.
     */
    private void sendChunks(byte[] data, final long offset, int len) throws IOException {
        int read = 0;
        int chunkNo = 1;

        while (read < len) {
            // Chunks hold at most 7 data bytes, and the length byte is data length + 1. A full
            // 512-byte block gives 73 chunks of 7 plus one of 1, numbered 1 to 74, so the chunk
            // number never wraps.
            int endIdx = Math.min(len, read + 7);
            final byte[] chunk = ByteArrays.copyRange(data, read, endIdx);

            int blockSize = endIdx - read + 1;
            // take care of byte truncation!
            UpdateProtocol.sendByteEcho(port, null, (byte) (blockSize & 0xff), false);
            UpdateProtocol.sendBytesWithFlush(port, null, CHUNK_HEADER, false);
            UpdateProtocol.sendByteEcho(port, null, (byte) (chunkNo & 0xff), false);
            UpdateProtocol.sendBytesWithFlush(port, null, chunk, false);
            UpdateProtocol.flushOutput(port, null);

            chunkNo++;
            read = endIdx;

            // can't send too fast to the serial port, introduce a 10 millisecs pause
            // between sending of the chunks
            ThreadUtil.sleep(10);
        }

        listener.info("Transmitted block with index: " + offset);
    }

    /**
     * Check for correct protection setting (active).
     *
     * @throws IOException
     */
    private boolean verifyProtection() throws IOException {
        byte[] expectedValue = PROTECTION_SET;
        byte[] setValid = UpdateProtocol.readExpectedResponse(expectedValue, "Protection setting response not valid!", verifyResponses, port, listener);
        // Proceeds only when the reply contains the expected protection setting.
        return ByteArrays.contains(setValid, expectedValue);
    }

    /**
     * Check the lock state of the device.
     *
     * @return true if the upload may proceed, false otherwise
     * @throws IOException
     */
    private boolean verifyLocked() throws IOException {
        byte[] expectedValue = LOCK_STATUS_EXPECTED;
        byte[] lockValid = UpdateProtocol.readExpectedResponse(expectedValue, "Lock check response not valid!", verifyResponses, port, listener);
        // Both the expected status and an "already locked" reply let the upload continue; the lock
        // command is then still sent.
        boolean expectedValueReceived = ByteArrays.contains(lockValid, expectedValue);

        if (!expectedValueReceived) {
            byte[] alreadyLocked = LOCK_ALREADY_RESPONSE;
            if (ByteArrays.contains(lockValid, alreadyLocked)) {
                listener.info("Device already locked");
                return true;
            }
        }
        return expectedValueReceived;
    }

    /**
     * Wait for the lock command to be acknowledged.
     *
     * @throws IOException
     */
    private void awaitLockResponse() throws IOException {
        // no actual need to check validity ....
        UpdateProtocol.readExpectedResponse(LOCK_RESPONSE_EXPECTED, "Lock response not valid!", verifyResponses, port, listener);
    }

    /**
     * Wait for the unlock command to be acknowledged.
     *
     * @throws IOException
     */
    private void awaitUnlockResponse() throws IOException {
        // no actual need to check validity ....
        UpdateProtocol.readExpectedResponse(UNLOCK_RESPONSE_EXPECTED, "Unlock response not valid!", verifyResponses, port, listener);
    }

    /**
     * Read the blockresponse. returns:<br>
     * 0: the expected response was received, proceed - transfer OK
     * 8: busy acknowledge received, the block needs to be retransmitted
     * 14: error acknowledge received
     * -1: Failure: ERROR
     *
     * @return
     * @throws IOException
     */
    private int readBlockResponse() throws IOException {
        // Only upload types 14, 18 and 20 have an expected reply. Any other type returns -1, which
        // upload() treats as a retry, so the first block is resent until its retries run out.
        byte[] expectedValue = null;
        switch (uploadType) {
            case 14:
                expectedValue = BLOCK_RESPONSE_14;
                break;
            case 18:
                expectedValue = BLOCK_RESPONSE_18;
                break;
            case 20:
                expectedValue = BLOCK_RESPONSE_20;
                break;
            default:
                listener.error("Unkown upload type: " + uploadType);
                return -1;
        }

        byte[] blockResponse = UpdateProtocol.readExpectedResponse(expectedValue, "Block response not valid!", verifyResponses, port, listener);
        // The expected reply is checked before busy and error, so it wins when a reply contains
        // more than one.
        if (ByteArrays.contains(blockResponse, expectedValue)) {
            return 0;
        }
        if (ByteArrays.contains(blockResponse, BLOCK_ACK_BUSY)) {
            return 8;
        }
        if (ByteArrays.contains(blockResponse, BLOCK_ACK_ERROR)) {
            return 14;
        }
        return -1;
    }

    /**
     * Pads with 0xFF; callers keep startpos + replenishlen within the buffer.
     */
    private void fillBuffer(final byte[] data, final int startpos, final int replenishlen) {
        int cnt = startpos;
        while (cnt < startpos + replenishlen) {
            data[cnt] = (byte) 0xFF;
            cnt++;
        }
    }
}
