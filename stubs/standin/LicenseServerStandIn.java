package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the licence server, which can't be had: a local HTTP handler on the loopback address
 * that refuses every request (403, no options). Written to the first line of the app folder's
 * SpecLicenseServer.txt, its URL lets DevKeyActivity's own request code run and get a refusal.
 */
public class LicenseServerStandIn {

	private final HttpServer server;

	/** Starts it on a free port of the loopback address. */
	public LicenseServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
