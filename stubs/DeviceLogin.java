/*
 * Stand-in for a monitored device's web login, for tests and tries of LaunchBrowserHelper.getApcLoggedInUrl: the
 * devices themselves are not part of this repository. Run it with the JDK's source launcher:
 *
 *     java stubs/DeviceLogin.java <user name> <password>
 *
 * It serves http://127.0.0.1:<port>/ on a port chosen at start, prints "PORT <port>", then one line for each login
 * form it receives. Like a device, it answers a form posted to /Forms/login1 with the right credentials with
 * "303 See Other" to the new session's pages (/NMC/<session>/), and any other form with the login page again.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceLogin {

	private static final String LOGIN_PAGE = "<html><body><form method=\"post\" action=\"/Forms/login1\">"
			+ "<input name=\"login_username\"><input name=\"login_password\" type=\"password\">"
			+ "<input type=\"submit\" value=\"Log On\"></form></body></html>";

	public static void main(String[] args) throws IOException {
		String user = args[0];
		String password = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> answer(exchange, 200, null,
				exchange.getRequestURI().getPath().startsWith("/NMC/") ? "<html><body>Logged on</body></html>" : LOGIN_PAGE));
		server.createContext("/Forms/login1", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("FORM " + body);
			Map<String, String> form = new HashMap<>();
			for (String field : body.split("&")) {
				String[] pair = field.split("=", 2);
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
			if (user.equals(form.get("login_username")) && password.equals(form.get("login_password"))) {
				answer(exchange, 303, "/NMC/" + UUID.randomUUID().toString().substring(0, 8) + "/", "");
			} else {
				answer(exchange, 200, null, LOGIN_PAGE);
			}
		});
		server.start();
		System.out.println("PORT " + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, int status, String location, String page) throws IOException {
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		if (location != null) {
			exchange.getResponseHeaders().add("Location", location);
		}
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
