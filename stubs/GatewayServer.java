/*
 * Stand-in for the gateway's web server, which can't be had here. It serves the login page
 * test_mobile.php and the get_url and post_url that a login answer names, keeping the users and
 * the outbox read from a data file (see gateway-data.txt beside it). Runs with the JDK alone:
 *   java stubs/GatewayServer.java stubs/gateway-data.txt [port]
 * The port defaults to 8080, the one that LoginCustHttp's default base URL names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GatewayServer {

	private final List<String[]> users = new ArrayList<>(); // name, password; id = place + 1
	private final List<String[]> outbox = new ArrayList<>(); // number, name, text; id = place + 1
	private final Set<Integer> delivered = new TreeSet<>();
	private final HttpServer server;

	private GatewayServer(Path data, int port) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 4);
			if (f[0].equals("user") && f.length >= 3) {
				users.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("message") && f.length == 4) {
				outbox.add(new String[] { f[1], f[2], f[3] });
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/test_mobile.php", this::login);
		server.createContext("/get_sms.php", this::outbox);
		server.createContext("/post_sms.php", this::postBack);
		server.start();
	}

	public static GatewayServer start(Path data, int port) throws IOException {
		return new GatewayServer(data, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GatewayServer s = start(Paths.get(args.length > 0 ? args[0] : "stubs/gateway-data.txt"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("GatewayServer listening on http://localhost:" + s.port() + "/");
	}

	// username=…&password=… in the POST body.
	private void login(HttpExchange ex) throws IOException {
		Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		for (int i = 0; i < users.size(); i++) {
			String[] u = users.get(i);
			if (u[0].equals(q.get("username")) && u[1].equals(q.get("password"))) {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
				answer(ex, "{\"status\":\"true\",\"id\":\"" + (i + 1) + "\",\"username\":" + quote(u[0])
						+ ",\"password\":" + quote(u[1]) + ",\"get_url\":" + quote(base + "get_sms.php")
						+ ",\"post_url\":" + quote(base + "post_sms.php") + "}");
				return;
			}
		}
		answer(ex, "{\"status\":\"false\"}");
	}

	// The messages newer than serverSendId, or the text null when there are none.
	private void outbox(HttpExchange ex) throws IOException {
		int after;
		try {
			after = Integer.parseInt(form(ex.getRequestURI().getRawQuery()).get("serverSendId"));
		} catch (NumberFormatException e) {
			after = 0;
		}
		StringBuilder json = new StringBuilder();
		for (int id = Math.max(after, 0) + 1; id <= outbox.size(); id++) {
			String[] m = outbox.get(id - 1);
			json.append(json.length() == 0 ? "[" : ",").append("{\"id\":").append(id).append(",\"name\":")
					.append(quote(m[1])).append(",\"number\":").append(quote(m[0])).append(",\"message\":")
					.append(quote(m[2])).append("}");
		}
		answer(ex, json.length() == 0 ? "null" : json.append("]").toString());
	}

	// id[0..]=…&status=…: the ids it knows are marked delivered and answered under success.
	private void postBack(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<String> success = new ArrayList<>(), failure = new ArrayList<>();
		for (Map.Entry<String, String> p : form(body).entrySet()) {
			if (!p.getKey().startsWith("id")) {
				continue;
			}
			int id;
			try {
				id = Integer.parseInt(p.getValue());
			} catch (NumberFormatException e) {
				id = 0;
			}
			if (id >= 1 && id <= outbox.size()) {
				delivered.add(id);
				success.add(quote(p.getValue()));
			} else {
				failure.add(quote(p.getValue()));
			}
		}
		System.out.println("post-back " + form(body) + ": delivered " + delivered + ", unknown " + failure);
		answer(ex, "{\"success\":" + success + ",\"failure\":" + failure + "}");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void answer(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
