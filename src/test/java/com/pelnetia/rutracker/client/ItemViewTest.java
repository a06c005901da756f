package com.pelnetia.rutracker.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubs.Bencode;
import stubs.Sites;
import stubs.WebUi;

@RunWith(Runner.class)
public class ItemViewTest {

	@BeforeClass
	public static void sites() throws Exception {
		Sites.start();
	}

	// экран раздачи с теми же extras, что передает acMain
	static acItemView open(String t, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), acItemView.class)
				.putExtra("url", "viewtopic.php?t=" + t).putExtra("urlT", "http://dl.rutracker.org/forum/dl.php?t=" + t)
				.putExtra("Name", name).putExtra("Genre", "драма").putExtra("Year", "1997");
		return Robolectric.buildActivity(acItemView.class, intent).setup().get();
	}

	static ViewGroup page(acItemView item, int n, int id) {
		return ((acItemView.MainPagerAdapter) item.vpMain.getAdapter()).getView(n).findViewById(id);
	}

	static String web(ViewGroup page) {
		return shadowOf((WebView) page.getChildAt(page.getChildCount() - 1)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void pagesRatingAndForumButton() throws Exception {
		acItemView item = open("101", "Брат");
		ViewGroup desc = page(item, 1, R.id.l_view_center_in);
		Wait.until(() -> desc.getChildCount() > 0 && item.urlsScreen.size() == 2);
		assertEquals("драма, криминал", ((TextView) item.findViewById(R.id.txt_view_top_genre)).getText().toString());
		assertTrue(web(desc).contains("Данила Багров"));
		assertFalse(web(desc).contains("Год выпуска"));

		// звезды рейтинга 8.3: восемь полных, девятая на четверть, десятая пустая
		ViewGroup center = page(item, 1, R.id.l_view_center);
		Wait.until(() -> center.getChildCount() == 2);
		ViewGroup stars = (ViewGroup) center.getChildAt(0);
		assertEquals(10, stars.getChildCount());
		int[] expected = { R.drawable.bg_star_full, R.drawable.bg_star_fourth, R.drawable.bg_star_empty };
		int[] at = { 7, 8, 9 };
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], shadowOf(((ImageView) stars.getChildAt(at[i])).getDrawable()).getCreatedFromResId());

		item.vpMain.setCurrentItem(2);
		ViewGroup images = page(item, 2, R.id.l_view_center_in);
		Wait.until(() -> images.getChildCount() > 0);
		ViewGroup list = (ViewGroup) images.getChildAt(0);
		assertEquals(3, list.getChildCount());
		assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());

		item.vpMain.setCurrentItem(0);
		ViewGroup kp = page(item, 0, R.id.l_view_center_in);
		Wait.until(() -> kp.getChildCount() > 0);
		assertTrue(web(kp).contains("за 36 дней"));
		assertTrue(web(kp).contains("http://st.kinopoisk.ru/images/film/41519.jpg"));

		item.findViewById(R.id.b_view_forum).performClick();
		Intent view = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://rutracker.org/forum/viewtopic.php?t=101", view.getDataString());

		// темы нет на сайте - окно загрузки описания все равно закрывается
		acItemView none = open("999", "Нет такой темы");
		Wait.until(() -> none.dialog != null && !none.dialog.isShowing());
	}

	static String notice(String file) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String started = RuntimeEnvironment.getApplication().getString(R.string.notifi_start);
		String[] text = new String[1];
		Wait.until(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (file.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
					text[0] = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
			return text[0] != null && !text[0].equals(started);
		});
		return text[0];
	}

	static File torrent(String t) {
		return new File(Environment.getExternalStorageDirectory(), "download/ruTracker/[rutracker.org].t" + t + ".torrent");
	}

	static String name(File torrent) throws Exception {
		Map<?, ?> info = (Map<?, ?>) Bencode.decode(Files.readAllBytes(torrent.toPath())).get("info");
		return new String((byte[]) info.get("name"), "UTF-8");
	}

	static void login() {
		utils.login_username = "user";
		utils.login_password = "secret";
		utils.getCookis("");
		if (utils.cookies.length() == 0)
			utils.getCookis(Sites.captchaCode(utils.cap_data[1]));
	}

	@Test
	public void downloadAndRename() throws Exception {
		login();
		utils.webui_token = "";
		acItemView item = open("104", "Сталкер");
		item.findViewById(R.id.b_view_download).performClick();
		assertEquals(item.getString(R.string.notifi_compite), notice("[rutracker.org].t104.torrent"));
		assertEquals("Сталкер.1979.avi", name(torrent("104")));

		item = open("103", "Артист");
		item.findViewById(R.id.b_view_download).performLongClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup custom = dlg.findViewById(android.R.id.custom);
		((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText("Артист 2011");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(item.getString(R.string.notifi_compite), notice("[rutracker.org].t103.torrent"));
		assertEquals("Артист 2011.avi", name(torrent("103")));
	}

	@Test
	public void webuiHandOverAndRefusedDownload() throws Exception {
		login();
		WebUi webui = new WebUi("admin", "pass");
		utils.webui_ip = "127.0.0.1";
		utils.webui_port = webui.port();
		utils.webui_username = "admin";
		utils.webui_password = "pass";
		utils.webui_token = "";
		utils.getWebuiToken();
		acItemView item = open("102", "Брат 2");
		item.findViewById(R.id.b_view_download).performClick();
		Wait.until(() -> webui.received.size() == 1 && ShadowToast.getLatestToast() != null);
		assertEquals(item.getString(R.string.webui_torrent_add_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1503238553L, ((Map<?, ?>) webui.received.get(0).get("info")).get("length"));

		utils.webui_password = "wrong";
		ShadowToast.reset();
		item.findViewById(R.id.b_view_download).performClick();
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(item.getString(R.string.webui_torrent_add_failed, "Unauthorized"), ShadowToast.getTextOfLatestToast());
		webui.stop();

		utils.cookies = "";
		utils.webui_token = "";
		item = open("105", "Pink Floyd");
		item.findViewById(R.id.b_view_download).performClick();
		assertEquals(item.getString(R.string.notifi_failed, "403"), notice("t105.torrent"));
	}
}
