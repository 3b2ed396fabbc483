/*
 * Downloads a DCF file over HTTP into a shared update directory and uses an MD5 checksum, kept in
 * the persist service under MD5_KEY, to decide whether a file already on disk can be reused.
 * download first calls verifyStoredDownload, which deletes the directory contents and the checksum
 * unless the stored checksum still matches. It fetches again only when no usable file remains and
 * the modem is connected. Every path that gives up calls resetVersionParam and setBusy(false) on
 * the updater.
 */
package com.zenvolio.service.fms.squarell.update;

import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.http.client.HttpClient;
import com.zenvolio.service.http.client.HttpResponse;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DcfDownloader {
	public static final String MD5_KEY = "squmd5";
	private static final Logger LOG = LogManager.createLogger(DcfDownloader.class.getName());
	/**
	 * Every file in this directory is deleted by deleteOldFiles, so it must hold nothing but
	 * update files.
	 */
	public static String updateDir = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separatorChar + "squpdates" + File.separatorChar;
	private String filePath;
	private String dcfName;
	private String storedMd5 = null;
	private String expectedMd5 = "";
	private boolean forceInstall;
	private byte updateType;
	private int retries;

	public DcfDownloader(boolean forceInstall, String dcfName, byte updateType, int retries) {
		final File f = new File(updateDir);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				LOG.error("Failed to create squarell updates directory : '" + updateDir + "'");
			}
		}
		this.forceInstall = forceInstall;
		this.updateType = updateType;
		// Clamps the retry budget to at least 3: a value of 1 becomes 3, while 5 stays 5.
		this.retries = retries <= 3 ? 3 : retries;
		setDcfName(dcfName);
		// Loaded here so getStoredMd5 returns a value before download runs; download reads it
		// again.
		storedMd5 = (String) FmsService.getInstance().getPersistService().get(MD5_KEY, false);
	}

	private String binFileName(String dcfName) {
		return encodeFileName(dcfName) + ".bin";
	}

	/**
	 * URL encoding turns a name into one safe path segment, so "a b/c" becomes "a+b%2Fc.bin".
	 */
	private String encodeFileName(String dcfName) {
		return URLEncoder.encode(dcfName);
	}

	/**
	 * Also recomputes filePath, which checkMd5 and download both rely on.
	 */
	public void setDcfName(String dcfName) {
		this.dcfName = dcfName;
		filePath = updateDir + File.separatorChar + binFileName(dcfName);
	}

	public String getFilePath() {
		return filePath;
	}

	public String getStoredMd5() {
		return storedMd5;
	}

	public void download(SquarellUpdater updater, DeviceInfo deviceInfo) {

		// Init
		ConnectionState cs = FmsService.getInstance().getAdapterService().getConnectivity();
		// Read again because another instance or clearPersisted may have changed the key since
		// construction.
		storedMd5 = (String) FmsService.getInstance().getPersistService().get(MD5_KEY, false);
		expectedMd5 = storedMd5 == null ? "" : storedMd5;
		verifyStoredDownload();
		File file = new File(filePath);

		// Download data to file in the update directory from url
		if ((!file.exists() || file.length() == 0) && storedMd5 == null && cs.isConnected()) {
			int retries = this.retries;
			// With the default budget of 3, attempts run at retries 3, 2, 1 and 0 unless an
			// earlier exit is taken.
			while (retries >= 0) {
				LOG.info("Download retries available: " + retries);
				if (cs.isConnected()) {
					// The finally blocks set file to null after each attempt, so it is rebuilt
					// from filePath here.
					if (file == null) {
						file = new File(filePath);
					}
					HttpClient req = null;
					HttpResponse res = null;
					try {

						LOG.debug("Update Url:" + updater.getBaseUrl());
						VersionInfo versionInfo = FmsService.getInstance().getVersionInfo();
						// Append get parameters to URL
						String url = updater.buildUrl(updateType, dcfName, deviceInfo, versionInfo);
						LOG.debug("GET Request = " + url);
						URL urlObject = new URL(url);

						// Create GET request
						req = new HttpClient(urlObject);
						res = req.getStream(false);

						// Parse headers
						int status = res.getStatusCode();

						// Read data
						if (res.getStatusCode() == 200) {
							// The server-supplied checksum becomes the value the saved file is
							// checked against.
							expectedMd5 = res.getHeader("Content-MD5");
							InputStream is = null;
							OutputStream fos = null;
							long time = Clock.now();

							try {

								is = res.getContent();
								fos = new FileOutputStream(file);
								int read;
								int totalRead = 0;
								byte[] buffer = new byte[256];

								// The loop ends only when read returns a negative value or an
								// exception escapes.
								while (true) {
									try {
										if ((read = is.read(buffer)) < 0)
											break;
										if (read > 0) {
											time = Clock.now();
											fos.write(buffer, 0, read);
											totalRead += read;
										}
									}
									catch (InterruptedIOException e) {
										// A read timeout is tolerated until 60 seconds have passed
										// since the last chunk arrived. Then it becomes a failure
										// that uses up a retry.
										if (Clock.now() - time > 60 * 1000) {
											LOG.debug("Got an InterruptedIOException, not waiting anymore, haven't received data for 60 seconds");
											throw new IOException("Content was not read completely, haven't received data for 60 seconds");
										}
									}
								}

								fos.flush();
								// The checksum is saved before the empty-file check. A later
								// verifyStoredDownload will discard an empty or broken file,
								// because its MD5 will not match.
								FmsService.getInstance().getPersistService().put(MD5_KEY, expectedMd5, false);

								if (totalRead == 0) {
									// File is empty
									throw new Exception("Transferred provisioning file is empty. Retry download");
								}
							} catch (Exception e) {
								e.printStackTrace();
								LOG.error("Error while persisting dcf file, retrying download!", e);
								if (e instanceof IOException) {
									try {
										if (fos != null) {
											fos.close();
											fos = null;
										}
									} catch (Exception ee) {
										LOG.error("Error while closing DCF file stream", e);
									}
								}
								// A read failure skips the decrement at the bottom of the loop via
								// continue. From 3 it goes 2, 1, 0, and at 0 the check 0-1<0
								// stops, so three failures end the install.
								retries--;
								if (retries - 1 < 0) {
									LOG.error("Error while persisting dcf file, still error after 3 retries, stopping install");
									FmsService.getInstance().resetVersionParam(updateType);
									updater.setBusy(false);
									return;
								}
								continue;
							} finally {
								try {
									if (is != null) {
										is.close();
									}
								} catch (Exception e) {
									// Do nothing during cleanup
								}

								try {
									if (fos != null) {
										fos.close();
									}
								} catch (Exception e) {
									LOG.error("Error while closing DCF file stream", e);
								}

								// Clears the reference so the next pass rebuilds it.
								if (file != null) {
									file = null;
								}
							}
						} else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
							LOG.error("DCF file not found, server responded with 404");
							FmsService.getInstance().resetVersionParam(updateType);
							updater.setBusy(false);
							break;
						} else {
							LOG.error("Retrieving of DCF file failed, server repsonded with: " + status);
						}

						// Update types for which isNotProfileType is false are accepted without
						// any checksum test. Other statuses, such as 500, also reach this test and
						// are judged by whatever file is on disk.
						if (!updater.isNotProfileType(updateType) || checkMd5(filePath, expectedMd5)) {
							// Download completed and verified, or no verification needed
							break;
						} else {
							// With a budget of 3, mismatches at retries 3 and 2 retry, and a
							// mismatch at 1 stops.
							if (retries - 1 <= 0) {
								LOG.error("MD5 checksum of file and response header still don't match after 3 retries, stopping install");
								FmsService.getInstance().resetVersionParam(updateType);
								updater.setBusy(false);
								return;
							} else {
								LOG.error("MD5 checksum of file and response header don't match, retrying download!");
							}
						}

					} catch (Exception e) {
						// Errors here do not stop the loop; they use one retry through the
						// decrement below.
						LOG.error("Error while retrieving DCF file from provisioning", e);
					} finally {
						if (req != null) {
							req.release(res);
						}
						if (file != null) {
							file = null;
						}
					}
				} else {
					LOG.error("Modem is not connected, update stopped");
					updater.setBusy(false);
					return;
				}

				retries--;
			}
			// Only reached when the loop ran out. A break after success or a 404 leaves retries at
			// 0 or above.
			if (retries < 0) {
				LOG.error("Retrieving of DCF file failed after all retries, stopping install");
				FmsService.getInstance().resetVersionParam(updateType);
				updater.setBusy(false);
			}
		}
	}

	/**
	 * Discards whenever the file no longer matches, or when forceInstall is set, or when there is
	 * no checksum. A discard also nulls storedMd5, which lets download fetch again.
	 */
	public void verifyStoredDownload() {
		LOG.debug("storedMd5Sum: " + storedMd5);
		if (storedMd5 != null) {
			// Check MD5 checksum with previously stored checksum
			if (!checkMd5(filePath, storedMd5)) {
				LOG.error("MD5 checksum of file doesn't match, removing failed download");
				// Remove persisted MD5 and data file
				discardDownload();
			}
			if (forceInstall) {
				LOG.error("Device has stored DCF file, removing for force install");
				discardDownload();
			}
		} else {
			// There is no previously stored checksum, data file will possibly
			// be incomplete
			LOG.error("No MD5 checksum for persisted dcf file, removing failed download");
			discardDownload();
		}
	}

	/**
	 * Clears both the persisted key and the in-memory copy so they agree.
	 */
	public void discardDownload() {
		FmsService.getInstance().getPersistService().delete(MD5_KEY);
		storedMd5 = null;
		deleteOldFiles();
	}

	/**
	 * Returns false for a missing file, a read error, or a null expected value, since toLowerCase
	 * inside the try then throws. The hex match ignores case.
	 */
	private boolean checkMd5(String filePath, String expectedResult) {
		File file = new File(filePath);
		DigestInputStream dis = null;
		if (!file.exists()) {
			return false;
		} else {
			LOG.info("Check MD5 sum (" + expectedResult + ") for file: " + file.getAbsolutePath());
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(new FileInputStream(file), md);
			byte[] buffer = new byte[512];
			// Reading the stream through to the end feeds every byte into the digest.
			while (dis.read(buffer, 0, buffer.length) != -1)
				;
			dis.close();
			StringBuffer sb = new StringBuffer();
			byte[] out = md.digest();
			for (int i = 0; i < out.length; i++) {
				// Pads single-digit bytes, so 0x0A becomes "0a" rather than "a", giving 32
				// characters for the 16-byte MD5.
				if ((out[i] & 0xFF) < 0x10)
					sb.append("0" + Integer.toHexString(out[i] & 0xFF));
				else
					sb.append(Integer.toHexString(out[i] & 0xFF));
			}
			String result = sb.toString().toLowerCase();
			LOG.info("Result MD5 sum (" + result + ") for file: " + file.getAbsolutePath());
			if (expectedResult.toLowerCase().equals(result)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			LOG.error("Error while reading file for MD5 compare", e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * Returns the raw 16 digest bytes, not the hex string that checkMd5 compares.
	 */
	public static final byte[] computeMd5(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		return messageDigest.digest(data);
	}

	/**
	 * Static version of discardDownload for callers without an instance. It leaves any instance's
	 * storedMd5 field untouched.
	 */
	public static void clearPersisted() {
		FmsService.getInstance().getPersistService().delete(MD5_KEY);
		deleteOldFiles();
	}

	/**
	 * True when the directory holds any entry at all, whether or not it is a DCF file.
	 */
	public static boolean hasPersistedFiles() {
		if (!new File(updateDir).exists()) {
			return false;
		} else {
			File[] files = new File(updateDir).listFiles();
			return files != null && files.length > 0;
		}
	}
	
	private static void deleteOldFiles() {
		// Get all files from directory
		File directory = new File(updateDir);
		File[] files = directory.listFiles();

		// Delete files
		if (files != null) {
			for (int index = 0; index < files.length; index++) {
				LOG.info("Deleting old persisted update file: " + files[index]);
				// The result of delete is not checked, so an entry that cannot be removed stays
				// without a log line.
				files[index].delete();
			}
		}
	}
}
