/*
 * Streams a file to the device as a series of $UPLOAD text commands, each carrying the upload
 * type, a byte offset and up to 64 data bytes as hex, then sends an end command and logs the
 * device's decoded reply. send picks either the raw file or a copy with a six-byte header
 * prepended. Both paths reset offset and hand a stream to streamData, which does the chunking,
 * padding and pacing and finishes with readResponse.
 */
package com.zenvolio.service.fms.squarell.update.dup;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.squarell.update.StatusLog;
import com.zenvolio.service.fms.squarell.update.UpdateProtocol;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DupFileSender {
	private static final String SEPARATOR = ",";
	private static final String LINE_END  = "\r\n";
	private static final int PAUSE_MS = 150;
	
	/**
	 * Running byte position within the streamed data, written into every chunk and end command;
	 * reset to zero at the start of each send path.
	 */
	private long offset = 0;
	private byte[] buffer = new byte[64];

	private StreamConnection serialAdapter;
	private StatusLog    updateLog;
	private String filePath;
	private byte uploadType;

	public DupFileSender(StreamConnection serialAdapter, String filePath, byte uploadType,StatusLog updateLog) {
		this.serialAdapter = serialAdapter;
		this.filePath    = filePath;
		this.uploadType  = uploadType;
		this.updateLog   = updateLog;
	}
	
	public void send() throws IOException
	{
		// Upload type 67 is sent with a length header
		if (uploadType == 67) {
			sendWithHeader();
		} else {
			sendRaw();
		}
	}
	
	public void sendRaw() throws IOException
	{
		InputStream stream = null;
		offset = 0;
		try {
			stream = openFile(new File(filePath));
			streamData(stream);
		} finally {
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void sendWithHeader() throws IOException
	{
		InputStream stream = null;
		offset = 0;
		try {
			File file = new File(filePath);
			int len = (int)file.length();
			byte[] in = new byte[len];
			stream = openFile(file);
			// The whole file is read into memory with a single read call; a short read aborts with
			// an IOException instead of sending a truncated image.
			int read = stream.read(in, 0, len);
			if(read != len) {
				throw new IOException("Read bytes mismatch for file " + filePath + ", read = " + read + ", expected = " + len);
			}
			// Four fixed bytes are followed by the file length as two big-endian bytes, keeping
			// only its low 16 bits: a 1000-byte file gives 0x03, 0xE8, and all 1006 bytes are
			// streamed, so offsets count the header too.
			byte[] content = new byte[len + 6];
			content[0] = (byte)0xec;
			content[1] = (byte)0xcd;
			content[2] = (byte)0xa5;
			content[3] = (byte)0x66;
			content[4] = (byte)(len >> 8 & 0xff);
			content[5] = (byte)(len & 0xff);
			System.arraycopy(in, 0, content, 6, len);
			streamData(new ByteArrayInputStream(content));
		} finally {
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void streamData(InputStream stream) throws IOException
	{
		int read;
		// Only a read that fills all 64 bytes counts as a full chunk; the first shorter read or
		// end of stream leaves the loop with that count in read.
		while ((read = stream.read(buffer)) == buffer.length) {
			UpdateProtocol.sendBytesWithFlush(serialAdapter, null, buildChunkCommand(buffer, offset, read),false);
			// Each full chunk is paced by a 75 ms pause, half of PAUSE_MS, and a reply read before
			// the next chunk goes out.
			ThreadUtil.sleep(PAUSE_MS/2);
			offset += buffer.length;

			UpdateProtocol.readResponseBytesWithRetry(serialAdapter.getInputStream(), 150, 75);
		}
		// A partial tail is padded with 0xff to a multiple of eight: for 20 bytes rest is 4, so 24
		// bytes are sent while offset grows by only the 20 real bytes.
		if (read > 0) {
			int rest = 8 - (read % 8);
			if (read < buffer.length && rest > 0) {
				fillPadding(buffer, read, rest);
			}
			UpdateProtocol.sendBytesWithFlush(serialAdapter, null, buildChunkCommand(buffer, offset, rest + read), true);
			offset += read;
		} else {
			// With no tail, as for an empty file or one ending on a 64-byte boundary, a 150 ms
			// pause replaces the last chunk.
			ThreadUtil.sleep(PAUSE_MS);
		}
		// The end command carries type 0 and the final offset, and its answer is parsed by
		// readResponse.
		UpdateProtocol.sendBytesWithFlush(serialAdapter, null, buildEndCommand(offset),true);
		readResponse();
	}
	
	private InputStream openFile(File file) throws FileNotFoundException
	{
		if (!file.exists()) {
			String msg = "File path is incorrect: " + file.getAbsolutePath();
			updateLog.error(msg);
			throw new RuntimeException(msg);
		}
		return new FileInputStream(file);
	}
	
	private void fillPadding(byte[] buffer, int start, int count)
	{
		for (int i = start; i < start + count; i ++) {
			buffer[i] = (byte)0xff;
		}
	}
	
	private byte[] buildChunkCommand(byte[] data, long offset, int length)
	{
		// Format is $UPLOAD,type,offset,hex followed by CRLF, with the type byte written as a
		// signed decimal; each command is also echoed to the status log.
		String cmd = "$UPLOAD" + SEPARATOR + uploadType + SEPARATOR + offset + SEPARATOR + HexUtil.toHex(data, 0, length) + LINE_END;
		updateLog.info(">> " + cmd);
		return cmd.getBytes();
	}
	
	private byte[] buildEndCommand(long offset)
	{
		String cmd = "$UPLOAD" + SEPARATOR + 0 + SEPARATOR + offset + SEPARATOR + LINE_END;
		updateLog.info(">> " + cmd);
		return cmd.getBytes();
	}
	
	private void readResponse() throws IOException
	{
		// Appends up to 100 reads of device text until $UPLOAD, appears, then reads once more so
		// the line end is present. The decimal state after it splits into a high-nibble content
		// type and a low-nibble result: 34 (0x22) decodes as DCF with the update executed after
		// reset.
		updateLog.info("Reading DUP $UPLOAD,XX response...");
		String data  = "";
		boolean found = false;
		int retries = 100;
		while (!found && retries > 0) {
			data += new String(UpdateProtocol.readResponse(serialAdapter));
			int index = data.indexOf("$UPLOAD,");
			found = (index >= 0);
			if (found) {
				data += new String(UpdateProtocol.readResponse(serialAdapter));
				byte state = Byte.parseByte(data.substring(index + "$UPLOAD,".length(), data.indexOf(LINE_END, index)));

				int type = (state >> 4);
				String typeDesc;
				switch (type) {
					case 1:
						typeDesc = "firmware";
						break;
					case 2:
						typeDesc = "DCF";
						break;
					case 3:
						typeDesc = "KEY";
						break;
					case 4:
						typeDesc = "SFD firmware";
						break;
					default:
						typeDesc = "unknown";
						break;
				}
				int result = (state & 0x0F);
				String resultDesc;
				switch (result) {
					case 0x00:
						resultDesc = "Update buffer is empty";
						break;
					case 0x01:
						resultDesc = "Unchanged, no difference with current version";
						break;
					case 0x02:
						resultDesc = "Update will be executed after reset";
						break;
					case 0x03:
						resultDesc = "Programming error occurred while writing the update buffer";
						break;
					case 0x04:
						// Results 0x04, 0x05 and 0x06 each clear the stored version for this
						// upload type.
						FmsService.getInstance().resetVersionParam(uploadType);
						resultDesc = "File is too large";
						break;
					case 0x05:
						FmsService.getInstance().resetVersionParam(uploadType);
						resultDesc = "File is incompatible with this firmware revision";
						break;
					case 0x06:
						FmsService.getInstance().resetVersionParam(uploadType);
						resultDesc = "Target SFD device not attached";
						break;
					default:
						resultDesc = "Unknown result";
						break;
				}
				updateLog.info("Upload response of type: " + typeDesc + " and result: " + resultDesc + " (" + data + ")");
				break;
			} else {
				retries--;
			}
		}
	}
}
