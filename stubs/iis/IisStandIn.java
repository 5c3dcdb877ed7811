package iis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IIS web service (wws.asmx) with which the app exchanges files; the real one
 * can't be had here. It keeps the files in one folder on this machine, knows no users and checks
 * no passwords.
 *
 * POST .../gfc (u, p, fo, fn, o): answers file fn of folder fo as XML, or error number 1404 when
 * it isn't there. POST .../pfc (the same and ct): stores ct as file fn in folder fo and answers
 * OK. In fo, ",5C" is a folder separator. GET path: the file at that path as it is.
 *
 * Start: java stubs/iis/IisStandIn.java PORT FOLDER (listens on the loopback address).
 */
public final class IisStandIn {
	static final String NOT_FOUND = "1404";

	public static HttpServer start(int port, Path root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, root);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("IIS stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
	}

	private static void handle(HttpExchange exchange, Path root) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET")) {
			Path file = root.resolve(path.substring(1));
			if (Files.isRegularFile(file))
				send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
			else
				send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Path folder = root.resolve(form.getOrDefault("fo", "").replace(",5C", "/"));
		Path file = folder.resolve(form.getOrDefault("fn", ""));
		String answer;
		if (path.endsWith("/gfc")) {
			answer = Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8) : NOT_FOUND;
		} else if (path.endsWith("/pfc")) {
			Files.createDirectories(folder);
			Files.writeString(file, form.getOrDefault("ct", ""), StandardCharsets.UTF_8);
			answer = "OK";
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
