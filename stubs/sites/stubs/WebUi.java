// Заменитель веб-интерфейса uTorrent (WebUI) для тестов: HTTP-сервер JDK на 127.0.0.1 на свободном порту,
// basic-авторизация, токен в /gui/token.html, добавление торрента multipart-запросом action=add-file.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class WebUi {
	final String auth;
	final String token = Long.toHexString(System.nanoTime());
	final HttpServer server;
	/** Принятые торренты (их читает тест). */
	public final List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();

	public WebUi(String username, String password) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		server.createContext("/gui/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String query = String.valueOf(ex.getRequestURI().getQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"uTorrent\"");
			send(ex, 401, "Unauthorized");
		} else if (ex.getRequestURI().getPath().equals("/gui/token.html")) {
			send(ex, 200, "<html><div id='token' style='display:none;'>" + token + "</div></html>");
		} else if (!query.contains("token=" + token + "&")) {
			send(ex, 400, "invalid request");
		} else if (query.endsWith("action=add-file")) {
			// торрент - часть torrent_file multipart-запроса
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(body, "ISO-8859-1");
			String boundary = "--" + type.replaceAll(".*boundary=", "");
			int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"torrent_file\"")) + 4;
			int end = text.indexOf("\r\n" + boundary, start);
			try {
				received.add(Bencode.decode(text.substring(start, end).getBytes("ISO-8859-1")));
				send(ex, 200, "{\"build\":30303}");
			} catch (Exception e) {
				send(ex, 200, "{\"error\":\"Can't add torrent: torrent is not valid bencoding!\"}");
			}
		} else {
			send(ex, 400, "invalid request");
		}
	}

	static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
