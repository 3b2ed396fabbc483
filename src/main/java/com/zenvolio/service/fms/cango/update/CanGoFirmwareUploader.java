package com.zenvolio.service.fms.cango.update;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.fms.squarell.update.StatusLog;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Runs the update dialog over the stream: find the main IC designation, reset into boot, await the
 * hello, then stream the blocks.
 */
public class CanGoFirmwareUploader {

	private StreamConnection connection;
	private String filePath;
	private boolean debug = false;
	private boolean forceInstall = false;
	private StatusLog log;

	public CanGoFirmwareUploader(StreamConnection connection, String updateFile, boolean debug, boolean forceInstall) {
		this.connection = connection;
		this.filePath = updateFile;
		this.log = new StatusLog();
		this.debug = debug;
		this.forceInstall = forceInstall;
	}

	public boolean upload() {
		log.info("Time: " + new Date() + " upload started...");
		try {
			connection.setBlocking(true);
			OutputStream out = connection.getOutputStream();
			InputStream in = connection.getInputStream();
			String desigMainIC = null;
			boolean success = false;
			int retries = 3;
			// A normal install asks the device with #CFG; a forced one uses the first two
			// characters of the stored firmware string.
			if (!this.forceInstall) {
				log.info("Reading version info...");
				String versionInfo = null;

				// get the number of the main IC (the number is entered at second position, we search
				// the substring "HW:"...)
				int count = 5;
				// Up to 5 rounds 1 s apart; the first response line starting with "ver" is used.
				versionOuterLoop: while (count > 0) {

					// send the #CFG command
					out.write("#CFG\r\n".getBytes());
					out.flush();

					// wait for the response
					ThreadUtil.sleep(1000);

					// read the response
					byte[] resp = readAvailable(in);
					if (resp.length > 0) {
						String respLog = new String(resp);
						String[] splitRespLog = respLog.split("\n");
						for (int i = 0; i < splitRespLog.length; i++) {
							versionInfo = splitRespLog[i];
							if (versionInfo.startsWith("ver")) {
								break versionOuterLoop;
							}
						}
					}

					// no version line found in this response
					versionInfo = null;

					// reduce the count for the next loop
					count -= 1;
				}

				if (versionInfo == null) {
					log.error("Error while trying to read version info (5 retries)");
					return false;
				}
				log.info("Read version info: " + versionInfo);
				// The two characters after "HW:" are the main IC designation, e.g. "...HW:31..."
				// gives "31". A line too short throws, and the outer catch returns false.
				int idxMainIC = versionInfo.indexOf("HW:") + 3;
				desigMainIC = versionInfo.substring(idxMainIC, idxMainIC + 2);
			} else {
				VersionInfo sqVersionInfo = FmsService.getInstance().getVersionInfo();
				if (sqVersionInfo == null) {
					log.error("Force install: no stored version value! quiting update! ");
					return false;
				}
				log.info("Force install: resolving version info from stored value: " + FmsService.getInstance().getVersionInfo().getFirmware());
				String storedFirmware = sqVersionInfo.getFirmware();
				if (storedFirmware == null) {
					log.error("Force install: no stored firmware value! quiting update! ");
					return false;
				}
				desigMainIC = storedFirmware.substring(0, 2);
			}

			// Up to 3 attempts. Only CanGoUpdateException retries; an IOException ends the upload
			// with false.
			while (retries > 0 && !success) {
				try {
					success = uploadSection(filePath, out, in, desigMainIC);
				} catch (CanGoUpdateException e) {
					e.printStackTrace();
					log.error("Update exception occured, retrying... (retries: "+retries+")");
				}
				retries--;
			}

			return success;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Cango update failed " + e.getMessage());
			return false;
		}
	}

	private boolean uploadSection(String updateFile, OutputStream out, InputStream in, String mainICType) throws CanGoUpdateException, IOException {
		File file;
		int fileIndex;

		boolean success = true;

		// if the selected main IC starts with 3, then we need to process the second
		// section of the update file, otherwise the first section
		boolean firstSectionIsNeeded = (mainICType.startsWith("3")) ? false : true;
		log.info("Using second section of update file: " + !firstSectionIsNeeded);

		// set up the streams
		InputStream istr_update = null;
		try {

			// initialize file to update
			file = new File(updateFile);
			istr_update = new FileInputStream(file);

			// get offset for second section, that is defined within the first 6 bytes of the
			// update file
			byte[] b = new byte[6];
			istr_update.read(b, 0, 6);
			// Big-endian header value, e.g. 00 00 00 00 10 00 gives 4096.
			int indSecondSect = bytesToInt(b);
			log.info("Header (section start): " + HexUtil.toHex(b));

			// set the file pointer to the offset for the second section
			if (!firstSectionIsNeeded) {
				// read blocks up to the offset for the second section (1 block = 4096 bytes or the
				// rest of the bytes for the last block)
				byte[] block = new byte[4096];
				int tmp = 0;
				// Skips exactly indSecondSect bytes after the header, e.g. 10000 as 4096, 4096,
				// 1808.
				while (tmp < indSecondSect) {

					// last block of file?
					if (indSecondSect < tmp + block.length) {
						block = new byte[indSecondSect - tmp];
					}
					// read the block
					tmp += istr_update.read(block, 0, block.length);
				}

				// set the file index to the second section
				fileIndex = (int) (file.length() - indSecondSect);
			} else {
				fileIndex = indSecondSect;
			}
			// subtract the read 6 bytes (section header size) from the counter
			fileIndex -= 6;
			log.info("Read file to index): " + fileIndex);

			log.info("Reseting, waiting for boot message... ");
			out.write("#reset\r\n".getBytes());

			// wait for response
			ThreadUtil.sleep(500);

			// read until the boot message was received
			String respLog = "";
			boolean running = true;

			int count = 5;

			// After the 500 ms wait, up to 5 polls 10 ms apart. Text is accumulated because
			// "booting..." may arrive split across reads.
			while (running && count > 0) {
				byte[] resp = readAvailable(in);
				if (resp.length > 0) {
					respLog += new String(resp);

					// boot message was received
					if (respLog.indexOf("booting...") >= 0) {

						// exit the outer loop
						running = false;

					} else {

						// wait for the next response
						ThreadUtil.sleep(10);

						// reduce the count for the next outer loop
						count -= 1;
					}
				} else {

					// wait for the next response
					ThreadUtil.sleep(10);

					// reduce the count for the next outer loop
					count -= 1;
				}
			}

			// Failing here returns false without an exception, so upload() does not retry.
			if (running) {
				// boot wasn't succesfull (within count)
				log.error("Error while reading booting message!");

				// close the streams
				success = false;

				istr_update.close();

			} else {
				log.info("Boot message read, writing update command...");

				// write 0xc1 and wait for response
				out.write(0xc1);

				// read the respnse
				String hello = "";

				running = true;

				count = 5;

				while (running && count > 0) {
					byte[] resp = readAvailable(in);
					// Shorter responses are discarded, not accumulated.
					if (resp.length >= 4) {

						hello = HexUtil.toHex(resp);
						log.info("Read hello bytes: " + hello);
						if (hello.toLowerCase().startsWith("c5" + mainICType)) {
							// hello was received
							// exit the outer loop
							running = false;

						} else {
							// hello wasn'r received (w8 and repeat)
							// wait for the next response
							ThreadUtil.sleep(10);
							// reduce the count for the next outer loop
							count -= 1;

						}
					} else {
						// wait for the next response
						ThreadUtil.sleep(10);

						// reduce the count for the next outer loop
						count -= 1;
					}
				}
				if (running) {
					// hello wasn't succesfull
					log.error("Error while reading hello bytes.");

					// close the streams
					success = false;
					istr_update.close();

				} else {
					log.info("Starting firmware update...");
					uploadBlocks(istr_update, fileIndex, out, in);
					log.info("Firmware update completed.");
				}
			}

		} finally {
			if (istr_update != null) {
				istr_update.close();
			}
		}

		return success;
	}

	/**
	 * Drains only bytes already available; returns an empty array if nothing has arrived.
	 */
	private byte[] readAvailable(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (in.available() > 0) {
			bos.write(in.read());
		}
		return bos.toByteArray();
	}

	/**
	 * conversion helper method
	 * 
	 * @param b bytes that have to be converted to int (big-endian)
	 * @return the bytes converted to an integer value
	 */
	private int bytesToInt(byte[] b) {
		int val = 0;
		for (int i = 0; i < b.length; i++) {
			val |= ((b[i] & 0xff) << ((b.length - 1 - i) * 8));
		}
		return val;
	}

	/**
	 * big block contains 1 short block (6 bytes) and 8 long blocks (198 bytes)
	 * 
	 * @param in the update file stream
	 * @param limit the number of bytes to upload
	 * @param out
	 * @param resp
	 * @throws IOException
	 * @throws CanGoUpdateException
	 */
	private void uploadBlocks(InputStream in, int limit, OutputStream out, InputStream resp) throws CanGoUpdateException, IOException {
		int blocksUploaded = 0;
		InputStream msg = in;
		try {
			int index = 0;
			// Each round sends a 6-byte short block, then eight 198-byte long blocks (1590 bytes).
			// It ends at limit or at end of file.
			while (index < limit) {

				try {

					log.info("Uploading block with index: " + index);
					// S-Blocks
					byte[] shortBlock = readExactly(msg, 6);
					byte[] shortBlockReversed = swapBytes(shortBlock);
					sendBlock(shortBlockReversed, out, resp);
					index += 6;

					// L-Blocks
					for (int i = 0; i < 8; i++) {
						byte[] longBlock = readExactly(msg, 198);
						byte[] longBlockReversed = swapBytes(longBlock);
						sendBlock(longBlockReversed, out, resp);
						index += 198;
					}
					blocksUploaded++;
				} catch (EOFException eof) {
					//close file & exit method
					try {
						msg.close();
					} catch (IOException x) {
						x.printStackTrace();
					}
					break;
				}

			}
		} finally {
			log.info("Count of eblocks processed: " + blocksUploaded);
		}
	}

	/**
	 * Swaps bytes 3 and 4 in place, so the caller's array changes; it needs at least 5 bytes.
	 */
	private byte[] swapBytes(byte[] b) {
		byte swap = b[3];
		b[3] = b[4];
		b[4] = swap;
		return b;
	}

	/**
	 * One read call. -1 raises EOFException; any short read raises IOException.
	 */
	private byte[] readExactly(InputStream in, int size) throws IOException {
		byte[] b = new byte[size];
		int read = in.read(b, 0, size);
		if (read < 0) {
			throw new EOFException();
		}
		if (read != size) {
			throw new IOException("Excepted read size: " + size + ", but was: " + read);
		}
		return b;
	}

	private void sendBlock(byte[] data, OutputStream out, InputStream resp) throws CanGoUpdateException, IOException {
		// Each block is dumped in hex when debugging or forcing.
		if (debug || forceInstall) {
			log.info(">> " + HexUtil.toHex(data));
		}

		// send the data for the first block
		byte respByte = -1;
		int retries = 5;
		boolean updated = false;
		// Each send waits 200 ms, then polls up to 5 reads 50 ms apart. Only 'K' accepts the
		// block; any other answer resends it.
		while (retries > 0) {
			out.write(data);

			// wait for response
			ThreadUtil.sleep(200);
			// read the respons
			respByte = -1;

			int subCount = 5;

			while (respByte < 0 && subCount > 0) {
				respByte = (byte) resp.read();
				subCount -= 1;
				if (respByte > 0) {
					break;
				} else {
					ThreadUtil.sleep(50);
				}
			}

			// handle the response
			switch (respByte) {
			case 75:
				// 'K' = no error
				updated = true;
				break;

			case 78:
				// 'N' = CRC error
				log.error("CRC Error, retrying...");
				break;

			case 80:
				// 'P' = wrong data block specification
				log.error("Wrong data block specification");
				break;

			case 85:
				// 'U' = wrong data block specification
				log.error("Wrong data block specification");
				break;

			case 86:
				// 'V' = memory error
				log.error("Memory Error, retrying...");
				break;

			default:
				log.error("Wrong response");
			}

			if (updated) {
				break;
			}

			retries--;
			ThreadUtil.sleep(100);
		}

		// Reaches 0 only if all five sends lacked 'K'. The exception makes upload() restart from
		// the reset.
		if (retries <= 0 ) {
			throw new CanGoUpdateException("Update failed on data: "+HexUtil.toHex(data)+", last response: "+HexUtil.toHex(respByte));
		}
	}

}
