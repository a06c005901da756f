/*
 * Holds the client's shared static state and network helpers: site login with captcha handling,
 * fetching parts of site pages, downloading images, sending torrent files to a torrent client's
 * web UI, rewriting the name inside a torrent file, and lenient string conversions. getCookis
 * fills cookies and cap_data from login_username and login_password. getHtmlFromSite sends cookies
 * with each request and logs in again when it is redirected to the login host. The webui_* fields
 * configure createStandardHttpClient, getWebuiToken and addWebuiTorrentFile, which share the
 * httpclient field. Most helpers print and swallow exceptions, returning an empty or default value
 * instead.
 */
package com.pelnetia.rutracker.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.internalcopy.http.multipart.FilePart;
import com.android.internalcopy.http.multipart.MultipartEntity;
import com.android.internalcopy.http.multipart.Part;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class utils {

	/**
	 * Fallback charset used when a response names no charset or an unsupported one; it is read
	 * from the JVM's file.encoding property.
	 */
	public static final String DEFAULT_CHARSET = System.getProperty("file.encoding");
	/**
	 * Cookie header sent by getHtmlFromSite; getCookis overwrites it and leaves it empty when
	 * login fails.
	 */
	public static String cookies = new String("");
	/**
	 * Captcha details from the last failed login: [0] image URL, [1] cap_sid value, [2] name of
	 * the code input field, [3] image size as widthxheight.
	 */
	public static String[] cap_data = new String[4];
	public static String login_username = new String("");
	public static String login_password = new String("");
	public static String webui_ip = new String("");
	public static int webui_port = 80;
	public static String webui_username = new String("");
	public static String webui_password = new String("");
	public static String webui_token = new String("");
	/**
	 * Client shared by getWebuiToken and addWebuiTorrentFile, so the upload can go through the
	 * same instance that fetched the token.
	 */
	private static DefaultHttpClient httpclient;
	public static int iSorting = 0;
	
	/***************************************************
	 * Function get cookies from rutracker             *
	 * входящие данные cap_code - антиспам решение     *
	 * логин или пароль читается из глоб. переменных   *
	 * исходящие данные cookies - куки для входа       *
	 ***************************************************/
	public static void getCookis(String cap_code) {
		String result = new String("");
		try {
			// A fresh client is used rather than the shared one, so its cookie store holds only
			// what this login returns.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost("https://login.rutracker.org/forum/login.php");
			// Turns off Expect: 100-continue so the form body is sent together with the request
			// headers.
			httpost.getParams().setParameter("http.protocol.expect-continue", false);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("login_username", login_username));
			nvps.add(new BasicNameValuePair("login_password", login_password));
			nvps.add(new BasicNameValuePair("ses_short", "1"));
			nvps.add(new BasicNameValuePair("login", "Вход"));
			// A non-empty code is sent under the field name and cap_sid read by the previous
			// failed call, so getCookis("") must run first to fill cap_data.
			if (cap_code.length() > 0) {
				nvps.add(new BasicNameValuePair("cap_sid", cap_data[1]));
				nvps.add(new BasicNameValuePair(cap_data[2], cap_code));
			}
			// The form is encoded as windows-1251, which also covers the Cyrillic value of the
			// login field.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "windows-1251"));
			HttpResponse responce = httpclient.execute(httpost);
			result = "";
			if (responce.getStatusLine().getStatusCode() == 200) {
				// Joins every cookie as name=value; for example, two cookies give
				// "a=1;bb_data=2;".
				for (Cookie cookie : httpclient.getCookieStore().getCookies()) {
					result += cookie.getName() + "=" + cookie.getValue() + ";";
				}
				// если не найдена cookie bb_data - значит, что при входе 
				// требуется защитный код или неверный логин/пароль
				// наличие найденных кукисов будет достаточное решение
				result = (result.indexOf("bb_data") > -1 ? result : "");
				// Captcha data is cleared on every 200 response, so a successful login leaves all
				// four slots null.
				cap_data = new String[4];
				if (!(result.length() > 0)) {
					// Reads the page in 1 KB chunks and searches each chunk joined to the previous
					// one, so a marker split across a chunk boundary is still found. Capture
					// starts at the captcha table cell and stops before the ses_short checkbox.
					byte[] inputBuffer = new byte[1024];
					InputStream inputStream = responce.getEntity().getContent();
					StringBuilder responseHtml = new StringBuilder();
					String prev_value = "";
					boolean trigerCaptureHtml=false;
					int len;
					while ((len = inputStream.read(inputBuffer)) > 0) {
						String value = new String(inputBuffer, 0, len);
						int posStart = (prev_value + value).indexOf("<td class=\"tRight nowrap\">");
						if (posStart>-1) trigerCaptureHtml = true;
						if (trigerCaptureHtml) {
							int posEnd = (prev_value + value).indexOf("<input type=\"checkbox\" name=\"ses_short\"");
							responseHtml.append((prev_value + value).substring( 
									(posStart > -1 ? posStart : 0),
									(posEnd > -1 ? posEnd : (prev_value + value).length())));
							if (posEnd > -1) break;
						}
						prev_value = value;
					}
					if (responseHtml.length()>0) {
						// The image tag gives the URL in [0] and, in [3], width and height joined
						// as in 120x60; [3] stays empty when no image is found.
						Pattern p1 = Pattern.compile("<img src=\"(http://static.rutracker.org/captcha[^<>]+?)\" width=\"(\\d+?)\" height=\"(\\d+?)\"");
						Matcher m1 = p1.matcher(responseHtml);
						cap_data[0] = (m1.find() ? m1.group(1) : "");
						cap_data[3] = (cap_data[0].length() > 0 ? m1.group(2)+"x"+m1.group(3) : "");
						p1 = Pattern.compile("<input type=\"hidden\" name=\"cap_sid\" value=\"([^<>]+?)\" />");
						m1 = p1.matcher(responseHtml);
						cap_data[1] = (m1.find() ? m1.group(1) : "");
						p1 = Pattern.compile("<input type=\"text\" name=\"(cap_code_[^<>]+?)\"");
						m1 = p1.matcher(responseHtml);
						cap_data[2] = (m1.find() ? m1.group(1) : "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an exception, so cookies ends up empty on any failure.
		cookies = result;
	}

	/***************************************************
	 * Функция скачивания изображения с сети           *
	 *               url - адрес файла на сайте        *
	 * result -> изображение или null если ошибка      *
	 ***************************************************/
	public static Bitmap getImgFromUrl(String url) {
		URL imageUrl = null;
		HttpURLConnection conn = null;
		Bitmap bitmap = null;
		try {
			// Any failure, including a stream that BitmapFactory cannot decode, ends in a null
			// result.
			imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			BufferedInputStream buf_stream = new BufferedInputStream(
					conn.getInputStream(), 8192);
			bitmap = BitmapFactory.decodeStream(buf_stream);
			buf_stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

    /***************************************************
	 * Функция считывания описания раздачи по ID       *
	 *            urlDesc - ID описания                *
	 * result -> Описание раздачи                      *
	***************************************************/
	public static String getDescFromSite(String urlDesc) {
		// Requests the post's print view and keeps the lines from the post-head marker through the
		// line that holds the print border marker; the pattern .* accepts every line.
		return utils.getHtmlFromSite("http://rutracker.org/forum/" + urlDesc + "&view=print",
				"<b class=\"printable_th_post_head\">",
				"<hr class=\"print_border_top\">",
				".*");
	}

	/***************************************************
	 * Функция получения части HTML из сайта           *
	 *            httpUrl - полный URL для получения   *
	 *            div_begin - маска начального комента *
	 *            div_end - маска конечного комента    *
	 *            div_match - маска данных для выделения*
	 *            result -> HTML от div_begin до       *
	 *                                           div_end
	 ***************************************************/
	public static String getHtmlFromSite(String httpUrl, String div_begin, String div_end, String div_match) {
		StringBuilder response = new StringBuilder();
		try {
			URL url = new URL(httpUrl);
			// читаем данные в строку
			HttpURLConnection urlConnection = (HttpURLConnection) url .openConnection();
			// The stored session cookies go with every request.
			urlConnection.setRequestProperty("Cookie", cookies);
			urlConnection.addRequestProperty("Content-Type", "application/POST");
			urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0)");
			urlConnection.connect();
			String charset = DEFAULT_CHARSET;
			// определяем кодировку
			if (urlConnection.getHeaderField("Content-Type") != null) {
				// Takes the charset named in Content-Type, so "text/html; charset=windows-1251"
				// gives windows-1251; an unsupported name keeps DEFAULT_CHARSET.
				Matcher matcher = Pattern.compile("charset=([a-z\\d\\-]*)",
						Pattern.CASE_INSENSITIVE).matcher(urlConnection.getHeaderField("Content-Type"));
				if (matcher.find() && Charset.isSupported(matcher.group(1))) {
					charset = matcher.group(1);
				}
			}
			// если обнаружено перенаправление на форму входа - входим под запрошенным юзером и пароем
			if (urlConnection.getURL().getHost().equalsIgnoreCase("login.rutracker.org")) {
				getCookis("");
				// рекурсивно повторяем вызов еще раз, если вход удался
				if (cookies.length() > 0)
					return getHtmlFromSite(httpUrl, div_begin, div_end, div_match);
			} else if (urlConnection.getResponseCode() == 200) {
				// читаем пришедшие данные и переконвертируем их в нужную кодировку
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), charset));
				String line;
				boolean wrLine = false;
				// Collection starts at the first line holding div_begin and keeps only lines that
				// fully match div_match. It ends after the first line from that start that holds
				// div_end, or at end of stream. Lines are joined without separators, and a non-200
				// reply gives an empty string.
				do {
					line = br.readLine();
					if (line == null) {
						break;
					}
					if (line.indexOf(div_begin) > -1) {
						wrLine = true;
					}
					if ((line.matches(div_match)) & (wrLine)) {
						response.append(line);
					}
					if (line.indexOf(div_end) > -1 & wrLine) {
						break;
					}
				} while (true);
				br.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response.toString();
	}

	/***************************************************
	 * Функция инициализации настроек httpClient       *
	 ***************************************************/
	public static DefaultHttpClient createStandardHttpClient() {
		// Only plain http is registered, with 80 as its default port; the thread-safe connection
		// manager lets one client serve several threads.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
		HttpParams httpparams = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpparams, schemeRegistry), httpparams);
		// Credentials are set only when both web UI name and password are non-empty, and they
		// apply only to webui_ip:webui_port in any realm.
		if ((webui_password.length() > 0) & (webui_username.length() > 0))
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(webui_ip, webui_port, AuthScope.ANY_REALM),
					new UsernamePasswordCredentials(webui_username, webui_password));
		return httpclient;
	}

	/***************************************************
	 * Функция получения токена для uTorrent через     *
	 *               веб-интерфейс                     *
	 * входящие данные - IP/port/admin/pass            *
	 * исходящие данные - webui_token - токен          *
	 ***************************************************/
	public static void getWebuiToken() {
		try {
			// Replaces the shared client, so a later request on httpclient carries any cookies
			// received with the token.
			httpclient = createStandardHttpClient();
			HttpGet httpget = new HttpGet("http://" + webui_ip + ":" + webui_port + "/gui/token.html");
			HttpResponse responce = httpclient.execute(httpget);
			if (responce.getStatusLine().getStatusCode() == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(responce.getEntity().getContent(),
						DEFAULT_CHARSET));
				String line = br.readLine();
				// Only the first response line is read, and every tag is stripped: <div
				// id='token'>abc</div> becomes abc. A failed request leaves the previous token in
				// place.
				if (line!=null) webui_token = line.replaceAll("\\<.*?>", "").trim(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/***************************************************
	 * Функция добавления торрент-файла в uTorrent     *
	 *               через веб-интерфейс               *
	 * входящие данные - путь к файлу                  *
	 * исходящие данные - результат запроса            *
	 ***************************************************/
	public static String addWebuiTorrentFile(File data) {
		String result = "";
		try {
			// getWebuiToken below may replace this client with its own, and the upload uses
			// whatever httpclient holds afterwards, which is the token-fetching client whenever a
			// token was fetched.
			httpclient = createStandardHttpClient();
			// если нет токена но указаны IP:port и логин/пароль то запрашиваем получение токена
			if ((webui_token.length() == 0) & (webui_ip.length()>0) & (webui_port>0) & (webui_password.length()>0) & (webui_username.length()>0))
				getWebuiToken();
			// A cached token is reused without any check; only an empty webui_token triggers a new
			// request.
			if (webui_token.length()>0) {
				// Вызываем веб-интерфейс для добавления файла
				HttpPost postRequest = new HttpPost("http://" + webui_ip + ":" + webui_port + "/gui/?token=" + webui_token + "&action=add-file");
				// Добавляем файл в запрос
				Part[] parts = {
						new FilePart("torrent_file", data, "application/octet-stream", null)
				};
				// The file is sent as a multipart form field named torrent_file.
				postRequest.setEntity(new MultipartEntity(parts, postRequest.getParams()));
				// Отправляем запрос на сервак
				HttpResponse responce = httpclient.execute(postRequest);
				// Считываем ответ от сервака и проверяем как его добавило
				if (responce.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							responce.getEntity().getContent(), "UTF-8"));
					String sResponse;
					StringBuilder s = new StringBuilder();
	
					while ((sResponse = reader.readLine()) != null) {
						s = s.append(sResponse);
					}
					// Returns an empty string on success, otherwise the JSON error member, the
					// HTTP reason phrase, "token is null" or an exception message.
					JSONObject entries = new JSONObject(s.toString());
					if (entries.has("error")) {
						result = entries.getString("error");
					} else {
						result = "";
					}
				} else {
					result = responce.getStatusLine().getReasonPhrase();
				}
			} else {
				result = "token is null";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		}
		return result;
	}
	
	/***************************************************
	 * Функция преобразования названия файла torrent   *
	 * входящие данные - буфер файла и имя             *
	 * исходящие данные - буфер с измененным именем    *
	 ***************************************************/
	public static byte[] changeTorrentName(byte[] input, String name) {
		// When anything fails, the input buffer is returned unchanged.
		byte[] result = input;
		try {
			// один символ на байт, чтобы позиции в строке совпадали с позициями в буфере
			String inputString = new String(input, "ISO-8859-1");
			// posStart is the offset just past the bencoded key 4:name, where the name's length
			// prefix begins.
			int posStart = inputString.indexOf("4:name")+6;
			if (posStart > -1) {
				// ищем длину заголовка
				StringBuilder d=new StringBuilder();
				int y = 0;
				// Collects the decimal length digits up to the colon.
				while (true) {
					char x = inputString.charAt(posStart+y);
					if (x==':') {
						// если нашли : значит длина заголовка закончилась, выходим
						break;
					}
					d.append(x);
					y++;
				}
				// расчитываем позицию конца названия файла в раздаче
				int posEnd = posStart + y+ 1 + str2int(d.toString()) ;
				String singleFileName = inputString.substring(posStart, posEnd);
				// находим расширение файла
				String fileExt = new String(singleFileName.substring(singleFileName.lastIndexOf(".")).getBytes("ISO-8859-1"), "utf-8");
				// формируем полное новое имя файла
				String tmpNewName = name + fileExt; 
				// формируем результирующий массив из исходного и нового имени файла
				result = replaceTorrentName(input, posStart, posEnd, (""+tmpNewName.getBytes("utf-8").length+":"+tmpNewName).getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***************************************************
	 * Функция подстановки нового значения при         *
	 * изменении названия torrent файла                *
	 * на вход - буфер, позиции начала/конца и замены  *
	 ***************************************************/
	public static byte[] replaceTorrentName(byte[] input, int start, int end, byte[] replaceTo) {
		// The new buffer drops the end - start bytes of the old value and gains replaceTo; a
		// 100-byte input with start 40, end 51 and a 10-byte replaceTo gives 99 bytes.
		byte[] result = new byte[input.length-end+start+replaceTo.length];
		int j = 0;
		for (int i = 0; i < result.length; i++) {
			// Bytes before start are copied as they are. Once replacement bytes have been written,
			// reads from input shift by end - start - replaceTo.length so the tail after end lines
			// up.
			if ((i >= start) & (i < start + replaceTo.length - 1)) {
				result[i] = replaceTo[j];
				j++;
			} else {
				result[i] = input[(j>0?end-start-replaceTo.length:0)+i];
			}
		}
		return result;
	}
	
	/*************************************************************
	 * Функция конвертации InputStream в byte[]
	 * входящие данные - поток ввода
	 * исходящие данные - буфер байт
	 *************************************************************/
	public static byte[] inputStream2Bytes(InputStream is) throws IOException {
		// Reads to end of stream in 4 KB chunks; finally closes the stream even when a read
		// throws, and the exception still reaches the caller.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int readSize = 0;
			while ((readSize = is.read(buf)) != -1) {
				baos.write(buf, 0, readSize);
			}
			return baos.toByteArray();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/*************************************************************
	 * Функция обрезки получения имени раздачи какое сотрировать
	 * входящие данные - полное название
	 * исходящие данные - обрезанное
	 *************************************************************/
	public static String getRunName(String name) {
		String result = name;
		try {
			// Keeps the trimmed text before the first slash, so "Name A / Name B [HD]" gives "Name
			// A"; a null name is caught and returned as null.
			result = name.split("\\/")[0].trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 for null, blank or non-numeric input, so a real 0 and a parse failure look the
	 * same.
	 */
	public static int str2int(String val) {
		int result = 0;
		try {
			result = Integer.parseInt(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same 0 fallback as str2int, parsing through Long.
	 */
	public static long str2long(String val) {
		long result = 0;
		try {
			result = new Long(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same 0 fallback, parsing through Float.
	 */
	public static float str2float(String val) {
		float result = 0;
		try {
			result = new Float(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The default format reads day.month.year, hours:minutes.
	 */
	public static Date str2date(String val) {
		return str2date(val, "dd.MM.yyyy, HH:mm");
	}

	public static Date str2date(String val, String format) {
		// Any failure yields the epoch, Date(0).
		Date result = new Date(0);
		try {
			DateFormat df = new SimpleDateFormat(format);
			// The words for today and yesterday are replaced with that day as dd.MM.yyyy before
			// parsing, so "Вчера, 14:30" parses as yesterday at 14:30. The lenient Date
			// constructor rolls day 0 back to the last day of the previous month.
			result = df.parse(val.trim()
			   .replace("Сегодня", new SimpleDateFormat("dd.MM.yyyy").format(new Date()))
			   .replace("Вчера", new SimpleDateFormat("dd.MM.yyyy").format(new Date(new Date().getYear(), new Date().getMonth(), new Date().getDate() - 1))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Picks the largest binary unit the size strictly exceeds: 3145728 bytes gives 3 Mb, but
	 * exactly 1024 gives 1024 b because each test is > 1. Tb and Gb keep two decimals, Mb and Kb
	 * none.
	 */
	public static String getShotSize(long size) {
		return ((float) size / 1099511627776f) > 1 ? String.format("%.2f Tb",
				((float) size / 1099511627776f)) : ((float) size / 1073741824f) > 1 ? String
				.format("%.2f Gb", ((float) size / 1073741824f))
				: ((float) size / 1048576f) > 1 ? String.format("%.0f Mb",
						((float) size / 1048576f)) : ((float) size / 1024f) > 1 ? String
						.format("%.0f Kb", ((float) size / 1024f)) : String
						.format("%d b", size);
	}
}
