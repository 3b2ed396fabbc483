package com.zenvolio.service.http.client;

import com.zenvolio.service.FWController;
import com.zenvolio.service.util.net.CustomSocket;
import com.zenvolio.service.util.time.Clock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * Simple / light HTTP client working on a plain socket.
 * A host / address and port number must be provisioned by the invoker. 
 * 
 * Methods GET, POST and HEAD are supported (for a very simple - limited set) only. 
 * 
 * Every request opens its own socket connection and asks the server to close it
 * ("Connection: close").
 * 
 * Returned Http response contains the status code and phrase. 
 * 
 * The get / post / head requests read the response content entirely and hand it 
 * to the response object in one shot. 
 * 
 * The stream / interaction requests read out the HTTP header prior returning the 
 * HttpResponse object, which wraps the socket's input stream as content. 
 * It is recommended to release the HttpResponse (see {@link #release(HttpResponse)}) once 
 * the processor is done with the stream, so that the socket gets closed.
 *
 */
public class HttpClient {

	/** 
	 * Default port, http = 80 
	 */
	private final static int DEFAULT_PORT = 80;
	
	/**
	 * Default host / address, 127.0.0.1 
	 */
	private final static String DEFAULT_HOST = "127.0.0.1";
	
	/**
	 * Default path, / 
	 */
	private final static String DEFAULT_PATH = "/";
	
	/**
	 * Default timeout for socket reads
	 */
	private final static int SOCKET_TIMEOUT = 20000;
	
	/**
	 * HTTP 1.0 protocol version 
	 */
	private final static String HTTP_1_0 = "HTTP/1.0";
	
	/**
	 * HTTP 1.1 protocol version (default)
	 */
	private final static String HTTP_1_1 = "HTTP/1.1";
	
	/**
	 * UTF 8 charset definition
	 */
	private final static String UTF8 = "UTF-8";

	/**
	 * ISO-8859-1 charset definition
	 */
	private final static String ISO_8859_1 = "ISO-8859-1";
	
	/**
	 * Exchange default encoding
	 * The Content-Type charset parameter of a response wins over this default.
	 */
	private final static String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * HTTP GET method stands for 'GET' ! KEEP IN BYTE RANGE 
	 */
	private final static int METHOD_GET = 0;
	
	/**
	 * HTTP POST Method stands for 'POST' ! KEEP IN BYTE RANGE
	 */
	private final static int METHOD_POST = 1;
	
	/**
	 * HTTP HEAD Method stands for 'HEAD' ! KEEP IN BYTE RANGE
	 */
	private final static int METHOD_HEAD = 2;
	
	/**
	 * Enable this client in DEBUG mode ? 
	 */
	private static boolean DEBUG;
	
	/**
	 * The underlying socket
	 */
	private Socket socket;
	
	/**
	 * The protocol version for this client. 
	 */
	private String protocolVersion = HTTP_1_1;

	/**
	 * Where to open socket to 
	 */
	private String host;
	
	/**
	 * Where to open socket to
	 */
	private int port;
	
	/**
	 * The path for the request
	 */
	private String path;
	
	/**
	 * List of headers
	 */
	private final List headers;
	
	/**
	 * Creates a simple HTTP 1.1 (by default) client object. 
	 * A connection must be set to utilise the client afterwards.
	 *
	 */
	public HttpClient(String host, int port, String path) {
		
		this.host = host;
		this.port = port;
		this.path = path;
		
		applyDefaults();
		
		// Headers added here are sent after the built-in ones on every later request until
		// clearHeaders() is called.
		headers = new ArrayList();
		
	}
	
	/**
	 * Creates a simple HTTP 1.1 (by default) client object. 
	 * A connection must be set to utilise the client afterwards.
	 * If the provided url String is not well formatted a MalformedURLException shall be thrown.
	 * 
	 */
	public HttpClient(String url) throws MalformedURLException {
		this(new URL(url));
	}
	
	/**
	 * Creates a simple HTTP 1.1 (by default) client object. 
	 * A connection must be set to utilise the client afterwards.
	 * 
	 */
	public HttpClient (URL url) {
		this(url.getHost(), url.getPort(), url.getPath() + (((url.getQuery() != null) && (url.getQuery().trim().length() > 0)) ? ("?" + url.getQuery()) : ""));
	}
	
	/**
	 * Removes existing user set headers
	 */
	public void clearHeaders() {
		headers.clear();
	} 
	
	/**
	 * Add a header to the request.
	 * @param name Name of the headerline
	 * @param value Value to use for the header
	 */
	public void addHeader(final String name, final String value) {
		addHeader(new Header(name, value));
	}
	
	/**
	 * Adds the {@link Header} instance to the request. 
	 * Headers without name or value are ignored.
	 * @param header Header to add to request
	 */
	public void addHeader(final Header header) {
		// A header with a null name or value is dropped without notice.
		if (	(header != null) &&
				(header.getName() != null) &&
				(header.getValue() != null) ) {
			headers.add(header);
		}
	}
	
	/** 
	 * Sets the HTTP version 1.0 as communication protocol 
	 * to be used by this client.
	 * 
	 * The communication protocol remains HTTP 1.1 (default) if no settings are applied.
	 */
	public void setHttp10(boolean enabled) {
		if (enabled) {
			// Only the request line changes; "Connection: close" is still sent either way.
			protocolVersion = HTTP_1_0;
		} else {
			protocolVersion = HTTP_1_1;
		}
	}

	/** 
	 * Makes a get request for the path which was provisioned with this httpclient 
	 * during creation. 
	 * Returns a HttpResponse without any stream provisioned. 
	 */
	public HttpTextResponse get() {
		return get(path);
	}
	
	/** 
	 * Makes a get request for the provided path.  
	 * Use this method of the client to let him fetch another path on the host:port.
	 * Returns a HttpResponse without any stream provisioned. 
	 */
	public HttpTextResponse get(String path) {
		// The header read timeout for plain GET and HEAD is fixed at 60000 ms.
		return request(METHOD_GET, path, null, 60000);
	}
	
	/**
	 * The POST interaction is fired at the provisioned URL. 
	 * @param postData Data to post to the server
	 * @return Returns a HTTP response object
	 */
	public HttpTextResponse post(String postData) {
		return post(path, postData, 60000);
	}
	
	/**
	 * Same method as {@link #post(String)}, but with the possibility to 
	 * specify the path the post is targetted at.
	 * @param timeout this timeout is used for reading the server's response header
	 */
	public HttpTextResponse post(String path, String postData, int timeout) {
		return request(METHOD_POST, path, postData, timeout);
	}
	
	/** 
	 * Makes a head request for the path which was provisioned with this httpclient 
	 * during creation. 
	 * Returns a HttpResponse without any stream provisioned. 
	 */
	public HttpTextResponse head() {
		return head(path);
	}

	/**
	 * The HEAD type is fired with the provided path (might be different from the one configured)
	 * @return the {@link HttpTextResponse} instance parsed from the socket communication.
	 */
	public HttpTextResponse head(String path) {
		return request(METHOD_HEAD, path, null, 60000);
	}
	
	/** 
	 * Makes a get request for the path which was provisioned with this httpclient 
	 * during creation. 
	 * Returns a HttpResponse with the stream wrapped as response content.
	 * Note that the stream is read out as is and the gzip parameter indicates 
	 * the content encoding readers need to apply. 
	 * It is recommended to release / close the HttpResponse once the processor is 
	 * done with the stream.  
	 *
	 * @param gzip whether the request accepts a gzip content encoding; the server can still decide to send uncompressed data.
	 */
	public HttpResponse getStream(final boolean gzip) {
		return getStream(path, gzip, 60000);
	}
	
	/** 
	 * Makes a get request for the provided path. 
	 * Returns a HttpResponse with the stream wrapped as response content.
	 * Note that the stream is read out as is and the gzip parameter indicates 
	 * the content encoding readers need to apply. 
	 * It is recommended to release / close the HttpResponse once the processor is 
	 * done with the stream.  
	 *
	 * @param gzip whether the request accepts a gzip content encoding; the server can still decide to send uncompressed data.
	 * @param timeout Time out in milliseconds for reading the server's response header
	 */
	public HttpResponse getStream(final String path, final boolean gzip, int timeout) {
		return getInteraction(path, gzip, timeout);
	}
	
	/** 
	 * POST interaction between provisioned client and server, targetting the provisioned path. 
	 * Note that the stream is read out as is.
	 * 
	 * @param contentType MIME content type identifier ie text/html 
	 * @param stream Data stream to post 
	 * @param timeout Time out in milliseconds for reading the server's response
	 */
	public HttpResponse postStream(String contentType, InputStream stream, boolean gzip, int timeout) throws IOException {
		return postStream(this.path, contentType, stream, gzip, timeout);
	}
	
	/** 
	 * POST interaction between provisioned client and server. 
	 * Note that the stream is read out as is. 
	 * 
	 * @param path The path the post data are supposed to target. 
	 * @param contentType MIME content type identifier ie text/html 
	 * @param stream Data stream to post 
	 * @param timeout Time out in milliseconds for reading the server's response
	 */
	public HttpResponse postStream(String path, String contentType, InputStream stream, boolean gzip, int timeout) throws IOException {
		// The whole stream is read into memory and closed before any connection is opened.
		byte[] data = readAll(stream, false);
		return postBytes (path, contentType, data, gzip, timeout);
	}
	
	/** 
	 * POST interaction between provisioned client and server, targetting the provisioned path. 
	 * 
	 * @param contentType MIME content type identifier ie text/html 
	 * @param bytes The binary data to be posted
	 * @param timeout Time out in milliseconds for reading the server's response
	 */

	public HttpResponse postBytes(String contentType, byte[] bytes, boolean gzip, int timeout) {
		return postBytes(this.path, contentType, bytes, gzip, timeout);
	}
	
	/** 
	 * POST interaction between provisioned client and server. 
	 * 
	 * @param path The path the post data are supposed to target. 
	 * @param contentType MIME content type identifier ie text/html 
	 * @param bytes The binary data to be posted
	 * @param timeout Time out in milliseconds for reading the server's response
	 */
	public HttpResponse postBytes(String path, String contentType, byte[] bytes, boolean gzip, int timeout) {
		return postInteraction (path, contentType, bytes, gzip, timeout);
	}
	
	/** 
	 * Stream / interaction responses can be 'released' to close the socket. 
	 */
	public void release (HttpResponse response) {
		// A null response closes nothing. Otherwise the socket closed is the one this client
		// currently holds, so release the streamed response before this client sends another
		// request.
		if (response != null) {
			response.release();
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				// ignore, we are removing the socket connection.
			}
			socket = null;
		}
	}
	
	/**
	 * Wrapping method to fire a http request to the pre configured host. 
	 */
	private HttpTextResponse request (final int METHOD, final String path, final String postData, final int timeout) {
		
		// early check path. 
		if (!isValidPath(path)) {
			// This 404 comes from the client itself, and no connection is attempted.
			return new HttpTextResponse(404, "Invalid path given");
		}
		
		OutputStream outputStream = null;
		InputStream inputStream = null;
		
		try {
			
			connect();
			
			if (socket == null) {
				log("performHTTPRequestResponse","FAILED to connect to "+host+":"+port+"...");
				// 999 is the code this client uses for its own failures, never one from a parsed
				// status line.
				return new HttpTextResponse(999, "Connection Failure");
			}
			
			log("performHTTPRequestResponse", "Getting Socket OutputStream...");
			outputStream = socket.getOutputStream();
			
			writeRequest(METHOD, path, postData, outputStream, false);
	
			log("performHTTPRequestResponse", "Getting Socket InputStream...");
			inputStream = socket.getInputStream();
			
			StringBuffer result = new StringBuffer();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			List headers = new ArrayList();
			StatusLine statuslineresponse = new StatusLine("", 999, "BAD Server Response");		

			log("performHTTPRequestResponse", "Receiving...");
			
			// read the header
			statuslineresponse = readHeader(inputStream, headers, timeout);
			
			Header [] hdrs = new Header [headers.size()];
			for (int i = 0;i < headers.size();i++) {
				hdrs[i] = (Header) headers.get(i);
			}
			headers.clear();
			
			// Retrieve the charset for the response decoding
			String charSet = charset (hdrs);
			
			// try if there is content.
			if (	(statuslineresponse.getStatusCode() != 999) ) {

				// The content is read until the server closes the connection and 
				// decoded with the charset of the content type, or UTF-8.
				
				byte[] buffy = new byte[1024];
				// With "Connection: close" the server marks the end of the body by closing the
				// connection, so the loop reads until -1 rather than using Content-Length.
				int size = 0;
				long lastTimeReceivedData = Clock.currentTimeMillis();
				
				do {
					try {
						
						size = inputStream.read(buffy);
						if (size > 0) {
							
							lastTimeReceivedData = Clock.currentTimeMillis();
							
							// collect the bytes, they are decoded once the body is complete.
							body.write(buffy, 0, size);
							
							log("performHTTPRequestResponse", "Received \t > " + size + " bytes");
						} else if (size == -1)	{
							log("performHTTPRequestResponse", "End of Message Reception.");
							break;
						} 
					} catch (InterruptedIOException ex) {
						
						// give up once no data was received for 60 seconds
						if (Clock.currentTimeMillis() - lastTimeReceivedData > 60000) {
							log("parseInputStreamHeaderContent", "Got an InterruptedIOException, not waiting anymore, haven't received data for 60 seconds");
							throw new IOException("Content was not read completely, haven't received data for 60 seconds");
						} else {
							log("performHTTPRequestResponse", "Got an InterruptedIOException while reading a byte buffer from inputstream.");
						}
					}
				} while (true);

			}
			
			result.append(new String(body.toByteArray(), charSet));
			// Leading and trailing whitespace of the body is removed before it is stored.
			HttpTextResponse response = new HttpTextResponse(statuslineresponse, hdrs, result.toString().trim());
			log("performHTTPRequestResponse", "Response parse DONE");
			return response;
		
		} catch (IOException ioex) {
			log("performHTTPRequestResponse", "EXCEPTION : " + ioex + " : " + ioex.getMessage(), ioex);
			return new HttpTextResponse(999, "Exception : " + ioex.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ioex) {
					// ignore, we are closing in the end anyway.
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ioex) {
					// ignore, we are closing in the end anyway.
				}
			}
			// close RT connection
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				// ignore, we are closing the socket anyway
			}
			// Clearing the field makes the next request open a new connection.
			socket = null;
		}
	}

	private StringBuffer writeRequest (final int METHOD, final String path, 
									   String postData, final OutputStream outputStream,
									   boolean keepAlive) throws IOException {
		// The method string already ends with a space, so path and version are separated as the
		// request line needs.
		StringBuffer request = new StringBuffer(getMethodString(METHOD));
		request.append(path.trim());
		request.append(" ");
		request.append(protocolVersion);
		request.append(newline());
		
		request.append("host: ");
		request.append(host);
		request.append(newline());
		request.append("Accept: */*");
		request.append(newline());
		request.append("User-Agent: http-client-inapps/0.1 java/cdc");
		request.append(newline());
		request.append("Cache-Control: no-cache");
		request.append(newline());
		request.append("Pragma: no-cache");
		request.append(newline());
		request.append("Accept-Encoding: ");
		request.append(DEFAULT_CHARSET);
		request.append(newline());
		if (keepAlive) {
			request.append("Connection: Keep-Alive");
			request.append(newline());
		} else {
			request.append("Connection: close");
			request.append(newline());
		}
		
		// request() POSTs always declare form-encoded content.
		if (METHOD == METHOD_POST) {
			request.append("Content-Type: application/x-www-form-urlencoded");
			request.append(newline());
		}
		
		if ((headers != null) && (headers.size() > 0)) {
			
			for (int i = 0;i < headers.size();i++) {
				request.append(((Header) headers.get(i)).getHeaderLine());
				request.append(newline());
			}
			
		}
		
		// the content length is only sent along with data to be posted
		if ((postData != null) && (postData.trim().length() > 0)) {
			int contentLength = postData.getBytes().length;
			
	 		request.append("Content-Length: ");
	 		request.append(String.valueOf(contentLength));
			request.append(newline());
		} else {
			postData = "";
		}
		
		// end the header
		request.append(newline());
		
		request.append(postData);
		
		// print and flush send header and body together; request() then reads from the same
		// socket.
		PrintWriter dashoutput = new PrintWriter(socket.getOutputStream(), true);
		log("prepareAndSendHTTPRequest","Sending request {"+request.toString()+"}");
		
		dashoutput.print(request.toString());
		dashoutput.flush();
		
		return request;
	}

	private String getMethodString(final int METHOD) {
		String methodString = "GET ";
		switch (METHOD) {
			case METHOD_POST:
				methodString = "POST ";
				break;
			case METHOD_GET:
				methodString = "GET ";
				break;
			case METHOD_HEAD:
				methodString = "HEAD ";
				break;
				
			default:
				// Any unknown method code is sent as POST.
				methodString = "POST ";
		}
		log("getMethodString", "Using the method '" + methodString + "'");
		return methodString;
	}

	/* server response */
	private StatusLine parseStatusLine (final String responseLine) { 
		
		log("parseStatusLine", "Trying to parse status line '" + responseLine + "' ...");
		
		String [] t = null;
		
		StatusLine statusLine;
		
		int statusCode = 999;
		String reasonPhrase = "";
		String protocolVersion = "";
		
		// Any line without "HTTP" is treated as a bad server response with code 999.
		if ((responseLine != null) && (responseLine.indexOf("HTTP") > -1)) {
			// Runs of spaces give no empty tokens, and only the third token is kept, e.g.
			// "HTTP/1.1 404 Not Found" gives version "HTTP/1.1", code 404, phrase "Not".
			t = split(responseLine, " ");
			
			// Protocol version
			if (t.length >= 1) {
				protocolVersion = t[0].trim();
			}
			
			// A status line with "HTTP" but no code falls back to 400.
			String code = (t.length >= 2) ? t[1].trim() : "400";
			if (t.length >= 3) {
				reasonPhrase = t[2].trim();
			}
			
			try {
				// A non-numeric code keeps 999.
				statusCode = Integer.parseInt (code.trim());
			} catch (Exception e) {
				// keep the bad server response code
			}
			
			statusLine = new StatusLine(protocolVersion, statusCode, reasonPhrase);
		} else {
			statusLine = new StatusLine("", 999, "BAD SERVER RESPONSE");
		}
		
		return statusLine;
	}
	
	private  HttpResponse getInteraction (final String path, final boolean allowGzip, int timeout) { 
		HttpResponse httpResponse = null;
		// This placeholder is replaced on success or in the IOException branch; the early returns
		// build their own response.
		httpResponse = new HttpResponse(999, "Client Processs Failure");
		
		// early check path. 
		if (!isValidPath(path)) {
			return new HttpResponse(404, "Invalid path given");
		}
		
		OutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			
			connect();
			
			if (socket == null) {
				log("performHTTPGETInteraction","FAILED to connect to "+host+":"+port+"...");
				return new HttpResponse(999, "Connection Failure");
			}

			log("performHTTPGETInteraction", "Getting Socket OutputStream...");
			outputStream = socket.getOutputStream();

			StringBuffer request = new StringBuffer(getMethodString(METHOD_GET));
			request.append(path.trim());
			request.append(" ");
			request.append(protocolVersion);
			request.append(newline());
			
			request.append("host: ");
			request.append(host);
			request.append(newline());
			request.append("Accept: */*");
			request.append(newline());
			request.append("User-Agent: http-client-inapps/0.1 java/cdc");
			request.append(newline());
			request.append("Cache-Control: no-cache");
			request.append(newline());
			request.append("Pragma: no-cache");
			request.append(newline());
			// The content is not decompressed here; with gzip the reader must check the response
			// headers and inflate the stream itself.
			if (allowGzip) {
				request.append("Accept-Encoding: gzip");
				request.append(newline());
			} else {
				request.append("Accept-Encoding: none");
				request.append(newline());
			}
			
			// close the connection explicitly, 1.1 client does not want keep alive.
			request.append("Connection: close");
			request.append(newline());
			
			if ((headers != null) && (headers.size() > 0)) {
				
				for (int i = 0;i < headers.size();i++) {
					request.append(((Header) headers.get(i)).getHeaderLine());
					request.append(newline());
				}
				
			}
			// end the header
			request.append(newline());

			PrintWriter dashoutput = new PrintWriter(socket.getOutputStream(), true);
			log("performHTTPGETInteraction","Sending request {"+request.toString()+"}");
			dashoutput.print(request.toString());
			dashoutput.flush();

			log("performHTTPGETInteraction","Getting Socket InputStream...");
			inputStream = socket.getInputStream();

			List headers = new ArrayList();
			StatusLine statuslineresponse = new StatusLine("", 999, "BAD Server Response");		

			log("performHTTPGETInteraction", "Receiving...");
			statuslineresponse = readHeader(inputStream, headers, timeout);
			
			Header [] hdrs = new Header [headers.size()];
			for (int i = 0;i < headers.size();i++) {
				hdrs[i] = (Header) headers.get(i);
			}
			headers.clear();
			
			// On success the socket stays open and is kept in the field; its input stream becomes
			// the response content, and only release() or a failure closes it.
			httpResponse = new HttpResponse(statuslineresponse, hdrs, inputStream);
			log("performHTTPGETInteraction", "Response parse DONE");

		} catch (IOException ioex) {
			log("performHTTPGETInteraction", "EXCEPTION : " + ioex + " : " + ioex.getMessage(), ioex);
			httpResponse = new HttpResponse(999, "Exception : " + ioex.getMessage());
			// close the stream anyway :)
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					// ignore, we are closing in the end anyway.
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex) {
					// ignore, we are closing in the end anyway.
				}
			}
			// close RT connection
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ex) {
					// ignore, we are closing the socket anyway
				}
			}
			socket = null;
		}

		return httpResponse;
	}

	private HttpResponse postInteraction (final String path, 
										  final String contentType,
										  byte [] content,
										  final boolean gzip,
										  int timeout) { 
		
		HttpResponse httpResponse = null;
		httpResponse = new HttpResponse(999, "Client Processs Failure");
		
		// early check path. 
		if (!isValidPath(path)) {
			return new HttpResponse(404, "Invalid path given");
		}

		// early check content type. 
		if (!isValidContentType(contentType)) {
			return new HttpResponse(999, "Invalid content type provided");
		}
		
		// early check content. 
		if (!isValidContent(content)) {
			// Null or empty content is rejected before any connection is made.
			return new HttpResponse(999, "Invalid content buffer provided");
		}

		OutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			
			connect();
			
			if (socket == null) {
				log("performHTTPPostInteraction","FAILED to connect to "+host+":"+port+"...");
				return new HttpResponse(999, "Connection Failure");
			}

			log("performHTTPPostInteraction", "Getting Socket OutputStream...");
			outputStream = socket.getOutputStream();

			log("performHTTPPostInteraction", "Getting Socket InputStream...");
			// The input stream is taken before the request is written.
			inputStream = socket.getInputStream();
			
			StringBuffer request = new StringBuffer(getMethodString(METHOD_POST));
			request.append(path.trim());
			request.append(" ");
			request.append(protocolVersion);
			request.append(newline());
			
			request.append("host: ");
			request.append(host);
			request.append(newline());
			request.append("Accept: */*");
			request.append(newline());
			request.append("User-Agent: http-client-inapps/0.1 java/cdc");
			request.append(newline());
			request.append("Cache-Control: no-cache");
			request.append(newline());
			request.append("Pragma: no-cache");
			request.append(newline());
			
			// close the connection explicitly, 1.1 client does not want keep alive.
			request.append("Connection: close");
			request.append(newline());
			
			if ((headers != null) && (headers.size() > 0)) {
				
				for (int i = 0;i < headers.size();i++) {
					request.append(((Header) headers.get(i)).getHeaderLine());
					request.append(newline());
				}
				
			}
			
			// Content-Type is appended after the user headers on every POST, so a Content-Type
			// added through addHeader is sent as well.
			request.append("Content-Type: ");
			request.append(contentType);
			request.append(newline());
			
			if (gzip) {
				// The compression runs before Content-Length is computed, so the length sent is
				// the compressed size.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length);
				GZIPOutputStream gzos = new GZIPOutputStream(bos);
				gzos.write(content);
				gzos.close();
				bos.close();
				content = bos.toByteArray();
			}
			
			int contentLength = content.length;
			
			request.append("Content-Length: ");
			request.append(String.valueOf(contentLength));
			request.append(newline());
			
			// end the header
			request.append(newline());

			// yes, in UTF-8 !! do not change this !
			log("performHTTPPostInteraction","HEADER OUTPUT = |" + request.toString() + "|");
			// The header text is encoded as UTF-8 and written before the raw content bytes, which
			// go out unchanged.
			outputStream.write (request.toString().getBytes(UTF8));
			outputStream.write(content);
			outputStream.flush();
			
			List headers = new ArrayList();
			StatusLine statuslineresponse = new StatusLine("", 999, "BAD Server Response");		

			log("performHTTPPostInteraction", "Receiving...");
			statuslineresponse = readHeader(inputStream, headers, timeout);
			
			Header [] hdrs = new Header [headers.size()];
			for (int i = 0;i < headers.size();i++) {
				hdrs[i] = (Header) headers.get(i);
			}
			headers.clear();
			
			httpResponse = new HttpResponse(statuslineresponse, hdrs, inputStream);
			log("performHTTPPostInteraction", "Response parse DONE");

		} catch (IOException ioex) {
			log("performHTTPPostInteraction", "EXCEPTION : " + ioex + " : " + ioex.getMessage(), ioex);
			httpResponse = new HttpResponse(999, "Exception : " + ioex.getMessage());
			// close the stream anyway :)
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					// ignore, we are closing the stream anyway
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex) {
					// ignore, we are closing the stream anyway
				}
			}
			// close RT connection
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				// ignore, we are closing the socket anyway.
			}
			socket = null;
		}

		return httpResponse;
	}

	protected void applyDefaults() {
		if (port <= 0) {
			port = DEFAULT_PORT;
		}
		if ((host == null) || (host.trim().length() < 1)) {
			host = DEFAULT_HOST;
		}
		if ((path == null) || (path.trim().length() < 1)) {
			path = DEFAULT_PATH;
		}
	}

	// opens the socket connection if there is none yet; returns true if a new one was created
	private  boolean connect() throws IOException {			
		// build and open socket connection.
		if (socket == null) {
			log("createSocketConnection", "Creating socket connection to " + host + ":" + port + "...");
			if (!FWController.getInstance().hasDirectNetwork()) {
				socket = new CustomSocket(host, port);
			}
			else {
				socket = new Socket(host, port);
			}

			// The 20 s read timeout makes blocked reads return regularly so the read loops can
			// check their own idle limits.
			log("createSocketConnection", "Setting socket timeout to " + SOCKET_TIMEOUT);
			// set read timeout
			socket.setSoTimeout(SOCKET_TIMEOUT);
			
			return true;
		}
		
		return false;
	}
	
	// reads the header from the stream and returns its status line
	// leaves the stream at the first byte of the content
	// saves all header lines in the given list
	private  StatusLine readHeader (InputStream stream, List headerlines, int timeout) throws IOException {
		StatusLine statuslineresponse = new StatusLine("", 999, "BAD Server Response");		
		
		int parsedbyte;
		// The header is read one byte at a time so that no byte past the blank line is consumed;
		// the stream handed to HttpResponse must start exactly at the first content byte.
		byte [] PB = new byte[1];
		
		int linecounter = 0;
		
		log("parseInputStreamHeaderContent", "Receiving...");
		StringBuffer statusline = new StringBuffer();
		long lastTimeReceivedData = Clock.currentTimeMillis();
		
		do {
			
			try {
			
				parsedbyte = stream.read (PB);
				
				// End of stream before the blank line means the server closed early; callers turn
				// this IOException into a 999 response.
				if (parsedbyte == -1) {
					log("parseInputStreamHeaderContent", "Communication Ended !");
					throw new IOException ("Header was not read completely");
				}

				if (parsedbyte > 0) {
					lastTimeReceivedData = Clock.currentTimeMillis();
				}
				
				
			} catch (InterruptedIOException ex1) {
				// only give up once no data was received for longer than the timeout
				if (Clock.currentTimeMillis() - lastTimeReceivedData > timeout) {
					log("parseInputStreamHeaderContent", "Got an InterruptedIOException, not waiting anymore, haven't received data for 60 seconds");
					throw new IOException("Header was not read completely, haven't received data for " + timeout + " milliseconds");
				}
				
				log("parseInputStreamHeaderContent", "Got an InterruptedIOException while reading a byte from inputstream.");

				continue;
			}

			
			// end of line received ?
			if (PB[0] == '\n') {
				
				linecounter++;
				
				log("parseInputStreamHeaderContent", "## Read a complete line");
				
				// first line -> statusline 
				if (linecounter == 1) {
					// The first line is always taken as the status line, even when it is empty, so
					// a blank first line yields status 999 instead of ending the header.
					log("parseInputStreamHeaderContent", "## Found status line");
					// we read a line
					statuslineresponse = parseStatusLine (statusline.toString().trim());
				
				} 
				
				// end of header ?
				else 	if (statusline.toString().trim().length() == 0) {
					// end of header.
					log("parseInputStreamHeaderContent", "## End of Header");
					// The blank line after the status line ends the header; nothing beyond it has
					// been read from the stream.
					break;
				}
				
				// still in header
				else {
					// header line
					Header h = parseHeader (statusline.toString().trim());
					// Lines without a colon are dropped and are not stored as headers.
					if (h != null) {
						log("parseInputStreamHeaderContent", "## Header line : '" + h.getHeaderLine() + "'");
						headerlines.add(h);
					}
				}
				
				statusline = new StringBuffer();
				continue;
			}
		
			// still in line (status or header)...
			statusline.append ((char) PB[0]);
			
		} while (true);
		
		return statuslineresponse;
	}
	
	private String charset (final Header [] headers) {
		/*
		 * Looks for the charset parameter in the Content-Type of the headerlines of the response,
		 * UTF-8 is used when none is given or the given one is not supported.
		 */
		String encoding = DEFAULT_CHARSET;
		// With no headers at all the default is returned without the support check.
		if ((headers != null) && (headers.length > 0)) {
			for (int i = 0;i < headers.length;i++) {
				Header h = headers[i];
				// The name match is exact and case-sensitive; "content-type" is not recognised.
				if ("Content-Type".equals(h.getName().trim())) {
					String value = h.getValue().trim();
					int p = value.indexOf("charset=");
					if (p > -1) {
						// The value is taken after the first '=', e.g. "text/html;
						// charset=ISO-8859-1" gives "ISO-8859-1"; anything after the charset value
						// stays in the name and then fails the support check below.
						p = value.indexOf("=");
						encoding = value.substring(p + 1);
						log ("retrieveCharset", "Setting the specific encoding to '" + encoding + "'");
						break;
					}
				}
			}
			if (encoding.trim().length() < 1) {
				encoding = DEFAULT_CHARSET;
			}
			// verify that we support the encoding
			try {
				// Decoding an empty array checks only that the charset name is supported; an
				// unknown name falls back to UTF-8.
				new String (new byte[0], encoding);
			} catch (UnsupportedEncodingException ex) {
				log("retrieveCharset", "Got an unsupported encoding exception for '" + encoding + "' - Go for default '" + DEFAULT_CHARSET + "'");
				encoding = DEFAULT_CHARSET;
			}
		}
		return encoding;
	}
	
	private Header parseHeader (final String headerString) { 
		Header header = null;
		if ((headerString != null) && (headerString.trim().length() > 0) &&
			(headerString.indexOf(":") > -1)) {
			int p = headerString.trim().indexOf(":");
			String name = headerString.trim().substring(0, p).trim();
			String value = headerString.trim().substring(p + 1).trim();
			header = new Header(name, value);
		}
		return header;
	}
	
	private byte [] readAll (InputStream inputStream, boolean allowGzip) throws IOException {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// With allowGzip the data is compressed, not decompressed.
		OutputStream os = allowGzip ? new GZIPOutputStream(bos) : (OutputStream)bos; 
		
		byte [] buffy = new byte[1024];
		int dataread;
		do {
			dataread = inputStream.read(buffy);
			if (dataread > -1) {
				os.write(buffy, 0, dataread);
				os.flush();
			} else {
				break;
			}
		} while (true);
		
		inputStream.close();
		// Closing the gzip stream writes its trailer, so toByteArray must come after this close.
		// The input stream is closed here, so the caller's stream cannot be read again.
		os.close();

		return bos.toByteArray();
	}
	
	private boolean isValidPath (final String p) {
		return ((p != null) && (p.trim().length() > 0));
	}
	
	private boolean isValidContentType (final String c) {
		return ((c != null) && (c.trim().length() > 0));
	}
	
	private boolean isValidContent (final byte [] c) {
		return ((c != null) && (c.length > 0));
	}
	
	/**
	 * Empty tokens are dropped, e.g. "a  b" split on " " gives ["a", "b"].
	 */
	private static String[] split(String original, String separator) {
		
		StringBuffer cur;
		Vector nodes = new Vector();
		final char []chars = original.toCharArray();
		cur = new StringBuffer();
		
		for (int i = 0; i < chars.length; i++) {
			if (separator.indexOf(chars[i])!= -1) {
				if (cur.length() > 0) {
					nodes.addElement(cur.toString()); 
					cur.setLength(0);
				}
				continue;
			}
			cur.append(chars[i]);
		}
		if (cur.length() > 0) {
			nodes.addElement(cur.toString());
			cur = null;
		}

		String[] result = new String[nodes.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) nodes.elementAt(i);
		}
		return result;
	}
	
	private boolean isPresent (final InputStream istream) {
		return istream != null;
	}
	
	private String newline() {
		// HTTP header lines end with CR LF.
		return "\r\n";
	} 
	
	public static void setDebug (final boolean enable) {
		DEBUG = enable;
	} 
	
	/**
	 * DEBUG is static, so setDebug switches logging for every client instance.
	 */
	private static void log (final String method, final String message) {
		log (method, message, null);
	}

	private static void log (final String method, final String message, final Exception ex) {
		if (DEBUG) {
			System.out.println("[HTTPiClient] {" + method + "} : " + message);
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return "HTTPClient: Host='" + host + "', Port='" + port + "', Path='" + path + "'";
	}
}
