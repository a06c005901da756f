package com.pelnetia.rutracker.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Sites;
import stubs.WebUi;

@RunWith(Runner.class)
public class MainTest {

	@BeforeClass
	public static void sites() throws Exception {
		Sites.start();
	}

	static acMain start() {
		return Robolectric.buildActivity(acMain.class).setup().get();
	}

	@Test
	public void startReadsSettingsAndGetsWebuiToken() throws Exception {
		WebUi webui = new WebUi("admin", "pass");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("count_pages", 3).putString("list_forum", "Наше кино:941:|Футбол:1608:Тур 1|")
				.putString("webui_ip", "127.0.0.1").putInt("webui_port", webui.port())
				.putString("webui_username", "admin").putString("webui_password", crypto.encrypt("pass")).commit();
		utils.webui_token = "";
		acMain main = start();
		assertEquals(3, acSettings.iPages);
		assertEquals(2, acMain.listForum.size());
		assertEquals("", acMain.listForum.get(0).sSearch);
		assertEquals(1608, acMain.listForum.get(1).Value);
		assertEquals("pass", utils.webui_password);
		Wait.until(() -> utils.webui_token.length() > 0);
		((Spinner) main.findViewById(R.id.box_main_forum)).setSelection(1);
		Wait.until(() -> true);
		assertEquals("Тур 1", ((EditText) main.findViewById(R.id.et_main_panel_search)).getText().toString());
		webui.stop();
	}

	static ListView search(acMain main, String text) throws Exception {
		((EditText) main.findViewById(R.id.et_main_panel_search)).setText(text);
		main.findViewById(R.id.b_main_panel_search).performClick();
		ListView lv = main.findViewById(R.id.lvMain);
		Wait.until(() -> !main.dialog.isShowing());
		return lv;
	}

	@Test
	public void searchListsPagesAndOpensItem() throws Exception {
		acMain.listForum.clear();
		acMain main = start();
		acSettings.iPages = 1;
		// без сессии сайт ведет на вход; вход не удался - список пуст, а не новый круг входа
		utils.cookies = "";
		utils.login_username = "user";
		utils.login_password = "wrong";
		assertEquals(0, search(main, "футбол").getAdapter().getCount());
		ItemViewTest.login();
		assertEquals(50, search(main, "футбол").getAdapter().getCount());
		acSettings.iPages = 2;
		ListView lv = search(main, "футбол");
		assertEquals(52, lv.getAdapter().getCount());
		lv = search(main, "брат");
		assertEquals(2, lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		assertEquals("Брат", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_item_name)).getText().toString());
		assertEquals("1.37 Gb", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_dlg_item_size)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(acItemView.class.getName(), intent.getComponent().getClassName());
		assertEquals("viewtopic.php?t=101", intent.getStringExtra("url"));
		assertEquals("http://dl.rutracker.org/forum/dl.php?t=101", intent.getStringExtra("urlT"));
		assertEquals("Брат", intent.getStringExtra("Name"));
		assertEquals("драма", intent.getStringExtra("Genre"));
		assertEquals("1997", intent.getStringExtra("Year"));
		assertEquals(0, search(main, "нет такого фильма").getAdapter().getCount());
	}

	static void login(acMain main, String user, String password) throws Exception {
		shadowOf(main).clickMenuItem(R.id.mLogin);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.eUserName)).setText(user);
		((EditText) dlg.findViewById(R.id.ePassword)).setText(password);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loginWithCaptchaRound() throws Exception {
		acMain main = start();
		utils.cookies = "";
		login(main, "user", "wrong");
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_dlg_login_cap) != null);
		assertEquals("", utils.cookies);
		ShadowDialog.getLatestDialog().dismiss();
		login(main, "user", "secret");
		Wait.until(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_dlg_login_cap) != null);
		assertEquals("", utils.cookies);
		AlertDialog cap = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) cap.findViewById(R.id.txt_dlg_login_cap)).setText(Sites.captchaCode(utils.cap_data[1]));
		cap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> utils.cookies.contains("bb_data="));
		assertEquals(main.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void utilsRules() {
		assertEquals("512 b", utils.getShotSize(512));
		assertEquals("2 Kb", utils.getShotSize(2048));
		assertEquals("3 Mb", utils.getShotSize(3L * 1048576));
		assertEquals("1.50 Gb",
				utils.getShotSize(3L * 536870912));
		assertEquals("2.00 Tb",
				utils.getShotSize(2L * 1099511627776L + 1));
		assertEquals("Брат", utils.getRunName("Брат / Brother [1997]"));
		assertEquals("Сталкер", utils.getRunName("Сталкер"));
		assertEquals(0, utils.str2int("12a"));
		assertEquals(0L, utils.str2long(""));
		assertEquals(0f, utils.str2float("x"), 0);
		assertEquals(8.3f, utils.str2float("8.3"), 0);
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd.MM.yyyy");
		long now = System.currentTimeMillis();
		assertEquals(day.format(new java.util.Date(now)), day.format(utils.str2date("Сегодня, 08:00")));
		assertEquals(day.format(new java.util.Date(now - 86400000L)), day.format(utils.str2date("Вчера, 09:15")));
		assertEquals(0, utils.str2date("31.02.2012 bad").getTime());
	}
}
