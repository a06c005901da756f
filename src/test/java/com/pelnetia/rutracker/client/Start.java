package com.pelnetia.rutracker.client;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubs.Sites;

// Запуск: mvn test -Dtest=Start -Duser=... -Dpassword=... -Dquery=... - поиск на главном экране и строки, что он показал
@RunWith(Runner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The app's requests reach these local servers only through the hosts mapping named in
		// Sites.
		Sites.start();
		// поиск на сайте только после входа: его делает utils по этим имени и паролю
		utils.login_username = System.getProperty("user", "");
		utils.login_password = System.getProperty("password", "");
		acMain main = Robolectric.buildActivity(acMain.class).setup().get();
		((EditText) main.findViewById(R.id.et_main_panel_search)).setText(System.getProperty("query", ""));
		main.findViewById(R.id.b_main_panel_search).performClick();
		// The search is done once the activity's dialog closes; fails after 15 s.
		Wait.until(() -> !main.dialog.isShowing());
		ListView lv = main.findViewById(R.id.lvMain);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each adapter item is a map keyed by column name: Name, Year, Genre, Size, Seeds,
			// Leechs.
			Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(i);
			System.out.println(row.get("Name") + " | " + row.get("Year") + " | " + row.get("Genre") + " | "
					+ row.get("Size") + " | " + row.get("Seeds") + "/" + row.get("Leechs"));
		}
	}
}
