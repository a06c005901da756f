// Заменитель сайтов трекера (rutracker.org, login., static., dl.) и Кинопоиска (m., www., st.kinopoisk.ru)
// для тестов и команды запуска: HTTP-сервер JDK на 127.0.0.1:80 и HTTPS на 127.0.0.1:443 (вход,
// ключ из javax.net.ssl.trustStore, его делает сборка), имена ведёт сюда stubs/hosts.
// Ответы вычисляются по запросу из данных stubs/data в тех формах, что читают выражения приложения.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Sites {
	static final Charset CP1251 = Charset.forName("windows-1251");
	static final String DATA = "stubs/data/";
	static HttpServer server;
	static final Random random = new Random();
	// выданные сессии bb_data и коды капчи по cap_sid
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	static final Map<String, String> captcha = new ConcurrentHashMap<String, String>();
	static volatile boolean captchaRequired;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", Sites::handle);
		server.start();
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			// таблицы TLS JDK строятся один раз на JVM и не строятся, когда первым провайдером стоит
			// Conscrypt Robolectric: на это время он снимается
			Provider conscrypt = Security.getProvider("Conscrypt");
			Security.removeProvider("Conscrypt");
			tls.createSSLEngine();
			if (conscrypt != null)
				Security.insertProviderAt(conscrypt, 1);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", Sites::handle);
			https.start();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Код капчи, показанной под этим cap_sid (его читает тест). */
	public static String captchaCode(String sid) {
		return captcha.get(sid);
	}

	static List<String[]> data(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(DATA + name)))
			if (!line.startsWith("#") && line.length() > 0)
				rows.add(line.split("\\|", -1));
		return rows;
	}

	static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], "windows-1251"), kv.length > 1 ? URLDecoder.decode(kv[1], "windows-1251") : "");
			}
		return map;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), CP1251)));
			if (host.equals("rutracker.org") && path.equals("/forum/tracker.php") && q.containsKey("nm") && !session(ex))
				redirect(ex, "http://login.rutracker.org/forum/login.php?redirect=tracker.php");
			else if (host.equals("rutracker.org") && path.equals("/forum/tracker.php"))
				html(ex, q.containsKey("nm") ? search(q) : forums());
			else if (host.equals("rutracker.org") && path.equals("/forum/viewtopic.php"))
				topic(ex, q.get("t"));
			else if (host.equals("login.rutracker.org") && !(ex instanceof HttpsExchange))
				redirect(ex, "https://login.rutracker.org" + ex.getRequestURI());
			else if (host.equals("login.rutracker.org") && path.equals("/forum/login.php"))
				login(ex, q);
			else if (host.equals("dl.rutracker.org") && path.equals("/forum/dl.php"))
				download(ex, q.get("t"));
			else if (host.equals("m.kinopoisk.ru") && path.startsWith("/search/"))
				html(ex, kpSearch(URLDecoder.decode(ex.getRequestURI().getRawPath().split("/")[2], "windows-1251")));
			else if (host.equals("m.kinopoisk.ru") && path.matches("/movie/\\d+/trivia/ok/"))
				kpTrivia(ex, path.split("/")[2]);
			else if (host.equals("www.kinopoisk.ru") && path.matches("/rating/\\d+\\.xml"))
				kpRating(ex, path.replaceAll("\\D", ""));
			else if (path.matches(".*\\.(png|jpg)"))
				send(ex, 200, "image/png", Files.readAllBytes(Paths.get(DATA + "img.png")));
			else
				send(ex, 404, "text/html", "Not Found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/html", String.valueOf(e).getBytes());
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/html", new byte[0]);
	}

	// запрос несёт куку bb_data выданной сессии
	static boolean session(HttpExchange ex) {
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		return sessions.contains(cookie.replaceAll(".*bb_data=([^;]*).*", "$1"));
	}

	static void html(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/html; charset=windows-1251", text.getBytes(CP1251));
	}

	// выбор форумов: группы optgroup, форумы и подфорумы option, по одному в строке
	static String forums() throws IOException {
		StringBuilder s = new StringBuilder("<html><body><form id=\"tr-form\" action=\"tracker.php\">\n"
				+ "<select id=\"fs-main\" style=\"width: 100%;\" name=\"f[]\" multiple=\"multiple\" size=\"20\">\n");
		boolean open = false;
		for (String[] f : data("forums.txt")) {
			if (f.length == 1) {
				s.append(open ? "</optgroup>\n" : "").append("<optgroup label=\"" + f[0] + "\">\n");
				open = true;
			} else if (f.length == 2)
				s.append("<option id=\"fs-" + f[0] + "\" value=\"" + f[0] + "\" class=\"root_forum has_sf\">" + f[1] + "</option>\n");
			else
				s.append("<option id=\"fs-" + f[0] + "\" value=\"" + f[0] + "\"> |-" + f[1] + "</option>\n");
		}
		return s.append("</optgroup>\n</select>\n</form></body></html>\n").toString();
	}

	// строка данных по id (первое поле) или null
	static String[] row(String file, String id) throws IOException {
		for (String[] r : data(file))
			if (r[0].equals(id))
				return r;
		return null;
	}

	static boolean inForum(String forum, String f) throws IOException {
		String[] r = row("forums.txt", forum);
		return f == null || f.equals("-1") || f.equals(forum) || (r != null && r.length == 3 && r[2].equals(f));
	}

	// результаты поиска: раздачи, в названии которых есть текст, по 50 на страницу
	static String search(Map<String, String> q) throws IOException {
		StringBuilder s = new StringBuilder("<html><body><table class=\"forumline tablesorter\" id=\"tor-tbl\">\n<tbody>\n");
		int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0, n = 0;
		for (String[] t : data("topics.txt")) {
			if (!t[2].toLowerCase().contains(q.get("nm").toLowerCase()) || !inForum(t[1], q.get("f")) || n++ < start
					|| n > start + 50)
				continue;
			s.append("<tr class=\"hl-tr\"><td class=\"f-name\"><a href=\"tracker.php?f=" + t[1] + "\">" + row("forums.txt", t[1])[1]
					+ "</a></td><td class=\"t-title\"><a class=\"tLink\" href=\"viewtopic.php?t=" + t[0] + "\">" + t[2]
					+ "</a></td><td class=\"tor-size\"><a class=\"tr-dl\" href=\"http://dl.rutracker.org/forum/dl.php?t=" + t[0]
					+ "\">" + t[3] + "</a><u>" + t[3] + "</u></td><td class=\"seedmed\">" + t[4] + "</td><td class=\"leechmed\">"
					+ t[5] + "</td><td class=\"downloads\">" + t[6] + "</td><td class=\"date\">" + t[7] + "</td></tr>\n");
		}
		if (n == 0)
			s.append("<tr><td colspan=\"8\">Не найдено</td></tr>\n");
		return s.append("</tbody>\n</table></body></html>\n").toString();
	}


	// версия для печати: постер, поля описания, скриншоты
	static void topic(HttpExchange ex, String id) throws IOException {
		String[] t = row("topics.txt", id);
		if (t == null) {
			send(ex, 404, "text/html", "Not Found".getBytes());
			return;
		}
		String img = "http://static.rutracker.org/img/" + id;
		html(ex, "<html><body>\n<b class=\"printable_th_post_head\">" + t[2] + "</b>\n<div class=\"post_body\">\n"
				+ "<var class=\"postImg postImgAligned img-right\" title=\"" + img + "_poster.png\">&#10;</var>\n"
				+ "<span class=\"post-b\">Название</span>: " + t[2].split(" \\[")[0] + "<br />\n"
				+ "<span class=\"post-b\">Год выпуска</span>: " + t[2].replaceAll(".*\\[(\\d+).*", "$1") + "<br />\n"
				+ "<span class=\"post-b\">Жанр</span>: " + t[8] + "<br />\n"
				+ "<span class=\"post-b\">Описание</span>: " + t[9] + "<br />\n"
				+ "<div class=\"sp-wrap\"><div class=\"sp-body\" title=\"Скриншоты\">\n"
				+ "<a href=\"" + img + "_1.png.html\" class=\"postLink\"><var class=\"postImg\" title=\"" + img + "_1.png\">&#10;</var></a>\n"
				+ "<a href=\"" + img + "_2.png.html\" class=\"postLink\"><var class=\"postImg\" title=\"" + img + "_2.png\">&#10;</var></a>\n"
				+ "</div></div>\n</div>\n<hr class=\"print_border_top\">\n</body></html>\n");
	}

	// вход: верная пара (и код капчи, когда он спрошен) - куки bb_data, иначе форма с капчей
	static void login(HttpExchange ex, Map<String, String> q) throws IOException {
		String sid = q.get("cap_sid");
		boolean capOk = !captchaRequired || (sid != null && captcha.get(sid) != null
				&& captcha.get(sid).equals(q.get("cap_code_" + sid)));
		if (capOk && Files.readAllLines(Paths.get(DATA + "users.txt"))
				.contains(q.get("login_username") + ":" + q.get("login_password"))) {
			String session = "1-" + Math.abs(random.nextLong());
			sessions.add(session);
			ex.getResponseHeaders().add("Set-Cookie", "bb_data=" + session + "; path=/");
			html(ex, "<html><body>OK</body></html>\n");
			return;
		}
		captchaRequired = true;
		sid = Long.toHexString(Math.abs(random.nextLong()));
		captcha.put(sid, String.valueOf(10000 + random.nextInt(90000)));
		html(ex, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\" />\n"
				+ "<title>Вход :: rutracker.org</title>\n<link rel=\"stylesheet\" href=\"http://static.rutracker.org/css/main.css\" />\n"
				+ "</head><body>\n<div id=\"body_container\"><div id=\"page_container\">\n"
				+ "<div id=\"page_header\"><a href=\"http://rutracker.org/forum/index.php\">Главная</a> | "
				+ "<a href=\"http://rutracker.org/forum/tracker.php\">Трекер</a> | <a href=\"http://rutracker.org/forum/search.php\">Поиск</a></div>\n"
				+ "<h1 class=\"pagetitle\">Вход</h1>\n<p class=\"mrg_16\">Введите имя и пароль. Если вход не удался, "
				+ "введите ещё и код с картинки: без него вход после неудачной попытки не принимается.</p>\n"
				+ "<form action=\"login.php\" method=\"post\"><table class=\"forumline\" style=\"width: 100%;\">\n"
				+ "<tr><td class=\"tRight nowrap\">Имя:</td><td><input type=\"text\" name=\"login_username\" size=\"25\" /></td></tr>\n"
				+ "<tr><td class=\"tRight nowrap\">Пароль:</td><td><input type=\"password\" name=\"login_password\" size=\"25\" /></td></tr>\n"
				+ "<tr><td class=\"tRight nowrap\">Код:</td><td><img src=\"http://static.rutracker.org/captcha/" + sid
				+ ".png\" width=\"120\" height=\"72\" /><input type=\"hidden\" name=\"cap_sid\" value=\"" + sid
				+ "\" /><input type=\"text\" name=\"cap_code_" + sid + "\" value=\"\" /></td></tr>\n"
				+ "<tr><td><input type=\"checkbox\" name=\"ses_short\" value=\"1\" /></td></tr>\n</table></form></body></html>\n");
	}

	// торрент раздачи (bencode, один файл); без сессии bb_data - 403
	static void download(HttpExchange ex, String id) throws IOException {
		String[] t = row("topics.txt", id);
		if (t == null || !session(ex)) {
			send(ex, 403, "text/html", "Forbidden".getBytes());
			return;
		}
		// имя файла - русское название и год, в UTF-8: длина в bencode считается в байтах
		byte[] name = t[2].replaceAll("^([^/]+?) / .*\\[(\\d+).*", "$1.$2.avi").replace(' ', '.').getBytes("UTF-8");
		long length = Long.parseLong(t[3]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String announce = "http://bt.rutracker.org/ann?uk=" + id;
		out.write(("d8:announce" + announce.length() + ":" + announce + "4:infod6:lengthi" + length + "e4:name"
				+ name.length + ":").getBytes());
		out.write(name);
		out.write("12:piece lengthi4194304e6:pieces".getBytes());
		byte[] pieces = new byte[(int) ((length + 4194303) / 4194304) * 20];
		// These are random bytes, not SHA-1 hashes of the content as in a real torrent; 20 bytes
		// per 4 MiB piece, e.g. length 5000000 gives 2 pieces, 40 bytes.
		random.nextBytes(pieces);
		out.write((pieces.length + ":").getBytes());
		out.write(pieces);
		out.write("ee".getBytes());
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"[rutracker.org].t" + id + ".torrent\"");
		send(ex, 200, "application/x-bittorrent; name=\"[rutracker.org].t" + id + ".torrent\"", out.toByteArray());
	}


	// поиск Кинопоиска: фильмы, название которых совпадает с запросом
	static String kpSearch(String name) throws IOException {
		StringBuilder s = new StringBuilder("<html><body>\n");
		for (String[] f : data("films.txt"))
			if (f[1].equalsIgnoreCase(name.trim()))
				s.append(s.length() < 20 ? "<p>Скорее всего вы ищете:</p>\n" : "").append(
						"<a href=\"http://m.kinopoisk.ru/movie/" + f[0] + "/\">" + f[1] + "</a>, " + f[2] + "<br />\n");
		return s.append("<div class=\"block search\">\n</div></body></html>\n").toString();
	}

	static void kpTrivia(HttpExchange ex, String id) throws IOException {
		String[] f = row("films.txt", id);
		if (f == null) {
			send(ex, 404, "text/html", "Not Found".getBytes());
			return;
		}
		html(ex, "<html><body>\n<div id=\"content\">\n<p class=\"grad\"><a href=\"http://m.kinopoisk.ru/\">Главная</a></p>\n"
				+ "<p><b>" + f[1] + "</b> (" + f[2] + ")</p>\n<img src=\"http://st.kinopoisk.ru/images/sm_film/" + f[0]
				+ ".jpg\" width=\"52\" alt=\"\" title=\"\" />\n<p>" + f[5] + "</p>\n<strike></strike>\n</div></body></html>\n");
	}

	static void kpRating(HttpExchange ex, String id) throws IOException {
		String[] f = row("films.txt", id);
		if (f == null)
			send(ex, 404, "text/xml", "<rating></rating>".getBytes());
		else
			send(ex, 200, "text/xml; charset=utf-8", ("<rating><kp_rating num_vote='" + f[4] + "'>" + f[3]
					+ "</kp_rating></rating>\n").getBytes("UTF-8"));
	}
}
