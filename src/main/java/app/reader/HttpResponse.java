/*
 * The status, MIME type and body are fixed by the constructor, and headers are added afterwards.
 */
package app.reader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * One HTTP response of HttpServer: status line, MIME type, extra headers and a body stream.
 */
class HttpResponse {
	final HttpServer server;
	String status;
	String mimeType;
	InputStream data;
	/**
	 * Keyed by header name, so adding the same name twice keeps only the last value.
	 */
	Properties header = new Properties();

	HttpResponse(HttpServer server, String status, String mimeType, InputStream data) {
		this.server = server;
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}

	HttpResponse(HttpServer server, String status, String mimeType, String text) {
		// Text bodies are encoded as UTF-8. The MIME type given here should name the same charset.
		this(server, status, mimeType, toStream(text));
	}

	private static InputStream toStream(String text) {
		try {
			return new ByteArrayInputStream(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	public void addHeader(String name, String value) {
		header.put(name, value);
	}
}
