package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the sync server stand-ins (CloudServerStandIn, PortalStandIn): a small HTTP/1.1 server
 * on a free port of the loopback address, one request per connection. It keeps the case of the
 * response header names as given (the app looks up "Set-Cookie" by its exact name, as a real
 * server sends it; the JDK's own HTTP server would send "Set-cookie") and reads request bodies
 * sent with Content-Length or chunked.
 */
public abstract class HttpStandIn {

	/** A request: method, path (without the leading '/' and the query), decoded query, headers, body. */
	protected static class Request {
		public String method;
		public String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		/** A header, whatever the case of its name; "" if not sent. */
		public String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
			}
			return "";
		}

		/** The value of a cookie of the Cookie header; "" if not sent. */
		public String cookie(String name) {
			for (String part : header("Cookie").split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
			}
			return "";
		}
	}

	/** A response: status, headers in the order and case given, body. */
	protected static class Response {
		public final int status;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final byte[] body;

		public Response(int status, byte[] body) {
			this.status = status;
			this.body = body == null ? new byte[0] : body;
		}

		public Response(int status, String body) {
			this(status, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
		}

		public Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private final ServerSocket server;

	protected HttpStandIn() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, getClass().getSimpleName()).start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, getClass().getSimpleName());
		accept.setDaemon(true);
		accept.start();
	}

	/** The answer to a request. */
	protected abstract Response handle(Request request) throws Exception;

	/** http://127.0.0.1:port/ of this server. */
	public String getUrl() {
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) return;	// connected only
			String[] requestLine = line.split(" ");
			Request request = new Request();
			request.method = requestLine[0];
			String target = requestLine[1];
			int q = target.indexOf('?');
			request.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8").replaceFirst("^/", "");
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) request.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			if (request.header("Transfer-Encoding").equalsIgnoreCase("chunked")) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int size;
				while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
					body.write(readBytes(in, size));
					readLine(in);
				}
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					// trailers
				}
				request.body = body.toByteArray();
			} else if (!request.header("Content-Length").isEmpty()) {
				request.body = readBytes(in, Integer.parseInt(request.header("Content-Length")));
			}

			Response response;
			try {
				response = handle(request);
			} catch (Exception e) {
				response = new Response(500, e.toString());
			}

			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\n");
			for (Map.Entry<String, String> e : response.headers.entrySet()) {
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(response.body.length).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!request.method.equals("HEAD")) out.write(response.body);
			out.flush();
		} catch (Exception e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') line.write(c);
		}
		if (c < 0 && line.size() == 0) return null;
		return line.toString("ISO-8859-1");
	}

	private static byte[] readBytes(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) throw new IOException("body cut short");
			off += r;
		}
		return b;
	}
}
