package com.zenvolio.service.util.net;

import com.zenvolio.service.http.client.HttpClient;
import com.zenvolio.service.http.client.HttpResponse;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Plain HTTP helpers for the lists, files and updates that the services fetch from and send to
 * the server. Extra parameters travel as request headers (name: value).
 */
public class HttpUtil {

	private static final Logger LOG = LogManager.createLogger("util.net.HttpUtil");

	private static final int CONNECT_TIMEOUT = 30000;

	private static final int READ_TIMEOUT = 60000;

	private HttpUtil() {
	}

	private static HttpURLConnection open(String url, String method, Map parameters) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		if (parameters != null) {
			for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (entry.getKey() != null && entry.getValue() != null) {
					conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
				}
			}
		}
		return conn;
	}

	private static void checkOk(HttpURLConnection conn, String url) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
	}

	/**
	 * Returns the Last-Modified header of the resource (HEAD request), or null when the server
	 * sends none.
	 */
	public static String fetchLastModified(String url) throws IOException {
		HttpURLConnection conn = open(url, "HEAD", null);
		try {
			checkOk(conn, url);
			return conn.getHeaderField("Last-Modified");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Returns the body of the resource as text, decoded with the charset that the server names
	 * (UTF-8 by default).
	 */
	public static String fetchText(String url) throws IOException {
		HttpURLConnection conn = open(url, "GET", null);
		try {
			checkOk(conn, url);
			String charset = "UTF-8";
			String contentType = conn.getContentType();
			if (contentType != null) {
				int p = contentType.toLowerCase().indexOf("charset=");
				if (p != -1) {
					charset = contentType.substring(p + 8).trim();
					int end = charset.indexOf(';');
					if (end != -1) {
						charset = charset.substring(0, end).trim();
					}
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toString(charset);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Downloads the resource into tmpPath and renames it to localPath once complete, so that
	 * localPath never holds a partial file.
	 */
	public static void downloadFile(String url, String localPath, Map parameters, String tmpPath) throws IOException {
		HttpURLConnection conn = open(url, "GET", parameters);
		try {
			checkOk(conn, url);
			InputStream in = conn.getInputStream();
			try {
				storeStream(in, localPath, tmpPath);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Downloads a software update into tempFile and then renames it to targetFile. With
	 * fromRemoteDevice the download runs over the framework's own light client, whose socket goes
	 * over the link to the remote device.
	 */
	public static void downloadUpdate(String url, String targetFile, String tempFile, boolean fromRemoteDevice)
			throws IOException {
		LOG.debug("Downloading update : " + url + " (remote device = " + fromRemoteDevice + ")");
		if (!fromRemoteDevice) {
			downloadFile(url, targetFile, null, tempFile);
			return;
		}
		HttpClient client = new HttpClient(url);
		HttpResponse response = client.getStream(false);
		try {
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK || response.getContent() == null) {
				throw new IOException("HTTP " + response.getStatusCode() + " for " + url);
			}
			storeStream(response.getContent(), targetFile, tempFile);
		} finally {
			client.release(response);
		}
	}

	/**
	 * POSTs the file as the request body (gzip-compressed with Content-Encoding: gzip when
	 * compress is set), the parameters as headers. Returns true when the server answers 200.
	 */
	public static boolean uploadFile(String url, String filePath, Map parameters, boolean compress) {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			conn = open(url, "POST", parameters);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("file-name", file.getName());
			if (compress) {
				conn.setRequestProperty("Content-Encoding", "gzip");
				conn.setChunkedStreamingMode(0);
			} else {
				conn.setFixedLengthStreamingMode(file.length());
			}
			OutputStream out = conn.getOutputStream();
			if (compress) {
				out = new GZIPOutputStream(out);
			}
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LOG.warn("Upload of " + filePath + " refused : HTTP " + code);
				return false;
			}
			return true;
		} catch (IOException e) {
			LOG.warn("Upload of " + filePath + " failed : " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void storeStream(InputStream in, String localPath, String tmpPath) throws IOException {
		File tmp = new File(tmpPath);
		File target = new File(localPath);
		if (tmp.getParentFile() != null) {
			tmp.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(tmp);
		try {
			copy(in, out);
		} catch (IOException e) {
			out.close();
			tmp.delete();
			throw e;
		}
		out.close();
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		if (target.exists() && !target.delete()) {
			throw new IOException("Unable to replace " + localPath);
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("Unable to move " + tmpPath + " to " + localPath);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}
}
