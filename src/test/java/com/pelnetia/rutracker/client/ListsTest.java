package com.pelnetia.rutracker.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.Sites;

@RunWith(Runner.class)
public class ListsTest {

	@BeforeClass
	public static void sites() throws Exception {
		Sites.start();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String names() {
		StringBuilder s = new StringBuilder();
		for (acMain.tItemForum f : acMain.listForum)
			s.append(f.Name).append(':').append(f.Value).append(':').append(f.sSearch).append('|');
		return s.toString();
	}

	static void tick(ListView lv, int row) {
		shadowOf(lv).populateItems();
		((CheckBox) lv.getChildAt(row).findViewById(R.id.cb_select_list_item_select)).performClick();
	}

	@Test
	public void selectGroupsForumsAndSave() throws Exception {
		acMain.listForum.clear();
		acMain.listForum.add(new acMain.tItemForum("Футбол", 1608, "тур"));
		acMain.listForum.add(new acMain.tItemForum("Наше кино", 941, ""));
		acSelectList top = Robolectric.buildActivity(acSelectList.class).setup().get();
		Wait.until(() -> !top.dialog.isShowing());
		assertEquals(4, top.listItem.size());
		assertEquals("Все имеющиеся", top.listItem.get(0).Name);
		assertEquals("Кино, Видео и ТВ", top.listItem.get(1).Name);
		assertEquals("Музыка", top.listItem.get(3).Name);

		ListView lvTop = top.findViewById(R.id.lv_select_list);
		tick(lvTop, 0);
		shadowOf(lvTop).performItemClick(1);
		Intent intent = shadowOf(top).getNextStartedActivity();
		acSelectList group = Robolectric.buildActivity(acSelectList.class, intent).setup().get();
		Wait.until(() -> !group.dialog.isShowing());
		assertEquals(4, group.listItem.size());
		assertEquals(acSelectList.TYPE_ITEMS_ROOT, group.listItem.get(0).Type);
		assertEquals("Фильмы 2011-2012", group.listItem.get(1).Name);
		assertEquals(acSelectList.TYPE_ITEMS_ITEM, group.listItem.get(1).Type);

		ListView lv = group.findViewById(R.id.lv_select_list);
		tick(lv, 0);
		tick(lv, 3);
		assertEquals("Футбол:1608:тур|Все имеющиеся:-1:|Зарубежное кино:7:|", names());
		tick(lv, 0);
		tick(lv, 1);
		assertEquals("Футбол:1608:тур|Все имеющиеся:-1:|Фильмы 2011-2012:22:|", names());

		// один объект настроек: при targetSdk 10 каждый новый вызов перечитывает файл, пока поток пишет
		SharedPreferences saved = prefs();
		shadowOf(top).receiveResult(intent, 1, null);
		Wait.until(() -> names().equals(saved.getString("list_forum", "")));
		// снятие "Все имеющиеся" после вложенного экрана убирает именно ее
		tick(lvTop, 0);
		assertEquals("Футбол:1608:тур|Фильмы 2011-2012:22:|", names());
	}

	static void touch(ListView lv, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void sortDragRemoveDefaultSearchAndSave() throws Exception {
		acMain.listForum.clear();
		acMain.listForum.add(new acMain.tItemForum("A", 1, ""));
		acMain.listForum.add(new acMain.tItemForum("B", 2, ""));
		acMain.listForum.add(new acMain.tItemForum("C", 3, ""));
		ActivityController<acSortList> controller = Robolectric.buildActivity(acSortList.class).setup();
		acSortList sort = controller.get();
		ListView lv = sort.findViewById(R.id.lv_sort_list);
		View handle = lv.getChildAt(0).findViewById(R.id.img_sort_list_drag);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		lv.offsetDescendantRectToMyCoords(handle, r);
		int yC = lv.getChildAt(2).getTop() + 5;
		touch(lv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(lv, MotionEvent.ACTION_MOVE, r.centerX(), yC);
		touch(lv, MotionEvent.ACTION_UP, r.centerX(), yC);
		assertEquals("B:2:|C:3:|A:1:|", names());

		Wait.until(() -> true);
		touch(lv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(lv, MotionEvent.ACTION_UP, -20, r.centerY());
		assertEquals("C:3:|A:1:|", names());

		// нажатие на строку мимо значка - диалог поиска по умолчанию
		Wait.until(() -> true);
		int yA = lv.getChildAt(1).getTop() + 5;
		touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() - 5, yA);
		touch(lv, MotionEvent.ACTION_UP, lv.getWidth() - 5, yA);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// поворот экрана с открытым диалогом: новый экран создает диалог заново для той же строки
		// (Robolectric сам управляемые диалоги не восстанавливает - зовем то же создание)
		controller.recreate().get().showDialog(acSortList.DLG_ENTER_SEARCH);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edit_dlg_filter)).setText("1080p");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> names().equals("C:3:|A:1:1080p|"));

		acSettings settings = Robolectric.buildActivity(acSettings.class).setup().get();
		settings.findViewById(R.id.l_settings_sort_list).performClick();
		SharedPreferences saved = prefs();
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), 1, null);
		Wait.until(() -> names().equals(saved.getString("list_forum", "")));
	}
}
