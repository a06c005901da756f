/*
 * Robolectric tests of the settings screen that drive its views and dialogs and check the values
 * left in default preferences and static fields. The pages seek bar must update a static count, a
 * stored count and a label. The about row must show the about text, and two rows must start the
 * list activities. The WebUI dialog must store its fields, with the password kept encrypted, and
 * the main activity must load them on its next start.
 */
package com.pelnetia.rutracker.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(Runner.class)
public class SettingsTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static acSettings open() {
		return Robolectric.buildActivity(acSettings.class).setup().get();
	}

	@Test
	public void pagesAboutAndListScreens() throws Exception {
		// Static fields are not reset between tests, so a known value is set first and the later
		// check of 5 can only come from the listener.
		acSettings.iPages = 1;
		acSettings settings = open();
		SeekBar sb = settings.findViewById(R.id.seekBar1);
		sb.setProgress(4);
		// The listener is called by hand with fromUser true. Progress 4 is expected to give 5
		// pages, so the stored count is the seek bar position plus one.
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 4, true);
		assertEquals(5, acSettings.iPages);
		assertEquals(5, prefs().getInt("count_pages", 0));
		assertEquals("5", ((TextView) settings.findViewById(R.id.txt_settings_count_pages_value)).getText().toString());

		settings.findViewById(R.id.l_settings_about).performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// The dialog must show the asset file decoded as windows-1251, byte for byte the same
		// text.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/about.txt")), Charset.forName("windows-1251")),
				message.getText().toString());

		settings.findViewById(R.id.l_settings_select_list).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// intent started by the sort list row.
		assertEquals(acSelectList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.l_settings_sort_list).performClick();
		assertEquals(acSortList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Fills the four fields of the newest dialog and presses OK, so callers must have the settings
	 * activity already set up.
	 */
	static void webui(acSettings settings, String ip, String port, String user, String password) throws Exception {
		settings.findViewById(R.id.l_settings_webui).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.txt_dlg_webui_ip)).setText(ip);
		((EditText) dlg.findViewById(R.id.txt_dlg_webui_port)).setText(port);
		((EditText) dlg.findViewById(R.id.txt_dlg_webui_username)).setText(user);
		((EditText) dlg.findViewById(R.id.txt_dlg_webui_password)).setText(password);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper until the dialog is dismissed, so a dismissal posted there is still
		// seen before preferences are read.
		Wait.until(() -> !dlg.isShowing());
	}

	@Test
	public void webuiDialogStoresSettingsForNextStart() throws Exception {
		acSettings settings = open();
		webui(settings, "127.0.0.1", "8080", "admin", "s3cret");
		assertEquals("127.0.0.1", prefs().getString("webui_ip", ""));
		assertEquals(8080, prefs().getInt("webui_port", 0));
		assertEquals("admin", prefs().getString("webui_username", ""));
		String stored = prefs().getString("webui_password", "");
		// The password must not be stored as plain text, but must decrypt back to the entered
		// value.
		assertNotEquals("s3cret", stored);
		assertEquals("s3cret", crypto.decrypt(stored));

		// Cleared first so that only loading the stored settings at the main activity's start can
		// bring the password back.
		utils.webui_password = "";
		Robolectric.buildActivity(acMain.class).setup();
		assertEquals("s3cret", utils.webui_password);
		assertEquals(8080, utils.webui_port);

		webui(settings, "127.0.0.1", "80a", "admin", "s3cret");
		// A port that is not a number, such as "80a", must leave 0 stored; the default of -1 tells
		// a stored 0 from a missing key.
		assertEquals(0, prefs().getInt("webui_port", -1));
	}
}
