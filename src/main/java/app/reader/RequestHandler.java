/*
 * Minimal HTTP/1.0 serving of one socket: building the object starts a daemon thread that runs
 * run. run splits the request line into method and uri, decodes the query into parms and the path,
 * and collects the headers. It then calls server.serve and hands the HttpResponse to send. send
 * writes the status line and headers, then the body, capped by any Content-Length. The socket is
 * closed on every path through run.
 */
package app.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Serves one connection accepted by AcceptLoop on its own thread: reads the request line and
 * headers (names lower-cased), asks HttpServer.serve for the response and writes it back.
 */
class RequestHandler implements Runnable {
	final HttpServer server;
	private final Socket socket;

	RequestHandler(HttpServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
		// Both fields are assigned before the thread starts, because run reads them on that new
		// thread.
		Thread t = new Thread(this);
		// As a daemon, a thread stuck on an open connection does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		try {
			InputStream is = socket.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = in.readLine();
			if (line == null) {
				socket.close();
				return;
			}
			StringTokenizer st = new StringTokenizer(line);
			// Missing tokens fall back to GET and "/", so even a blank request line gets served.
			String method = st.hasMoreTokens() ? st.nextToken() : "GET";
			String uri = st.hasMoreTokens() ? st.nextToken() : "/";
			Properties parms = new Properties();
			int q = uri.indexOf('?');
			if (q >= 0) {
				for (String pair : uri.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					// A pair with no name or no '=' is skipped, such as "a" or "=x". The pair "a="
					// stores a with an empty value.
					if (eq > 0) {
						parms.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				uri = uri.substring(0, q);
			}
			// The path is decoded only after the query is cut off, so an encoded %3F in the path
			// cannot split it.
			uri = URLDecoder.decode(uri, "UTF-8");
			Properties header = new Properties();
			// Headers end at the first blank line or at the end of the stream; any request body is
			// never read.
			while ((line = in.readLine()) != null && line.trim().length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					header.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			HttpResponse r = server.serve(uri, method, header, parms, new Properties());
			// A HEAD request gets the status line and headers but no body.
			send(r, !"HEAD".equals(method));
		} catch (IOException e) {
			server.logMessage("request failed: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void send(HttpResponse r, boolean withBody) throws IOException {
		OutputStream out = socket.getOutputStream();
		PrintWriter pw = new PrintWriter(out);
		pw.print("HTTP/1.0 " + r.status + " \r\n");
		if (r.mimeType != null) {
			pw.print("Content-Type: " + r.mimeType + "\r\n");
		}
		pw.print("Date: " + HttpServer.dateFormat.format(new Date()) + "\r\n");
		Enumeration e = r.header.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			pw.print(key + ": " + r.header.getProperty(key) + "\r\n");
		}
		pw.print("\r\n");
		pw.flush();
		if (withBody && r.data != null) {
			String length = r.header.getProperty("Content-Length");
			// Without Content-Length the body is copied until the stream ends. With it, at most
			// that many bytes go out. For example, a length of 10000 with a 4096 buffer takes
			// reads of 4096, 4096 and 1808.
			long left = length != null ? Long.parseLong(length) : Long.MAX_VALUE;
			byte[] buf = new byte[HttpServer.bufferSize];
			int n;
			// A read returning 0 or -1 ends the copy, even if fewer bytes than Content-Length were
			// sent.
			while (left > 0 && (n = r.data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		}
		out.flush();
		// The data stream is closed for HEAD too, when none of it was written.
		if (r.data != null) {
			r.data.close();
		}
	}
}
