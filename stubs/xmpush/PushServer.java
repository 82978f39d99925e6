/*
 * Plain stand-in for the push service (it can't be had here): an HTTP server on 127.0.0.1 at a
 * free port that takes each push as sent and keeps the form it received. Starting it points
 * the push library at it.
 */
package xmpush;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.xmpush.server.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer server;

	public PushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				form.put("path", exchange.getRequestURI().getPath());
				String body = new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8);
				for (String pair : body.split("&")) {
					String[] keyValue = pair.split("=", 2);
					form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
							keyValue.length > 1 ? URLDecoder.decode(keyValue[1],
									StandardCharsets.UTF_8) : "");
				}
				// Every push gets code 0 whatever its form holds, unlike the real push service,
				// which answers requests it rejects with a non-zero code.
				byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
				received.add(form);
			}
		});
		server.start();
		Constants.useHttp();
		Constants.useInternalHost("127.0.0.1:" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}
}
