/*
 * Shows a checklist of forum sections read from the tracker's search page, at one of two levels.
 * With no "group" extra it lists the groups, plus a root row for all sections; tapping a group
 * opens this same activity for that group's forums. A background thread fetches and parses the
 * HTML and posts each row to the UI thread. Check box changes edit the shared acMain.listForum and
 * the local id-to-index map together, then set result 1. The screen above this level then saves
 * the list to preferences as Name:Value:sSearch| entries.
 */
package com.pelnetia.rutracker.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class acSelectList extends Activity {


	/**
	 * Row kinds. Group rows are plain labels, while root and item rows carry check boxes; getView
	 * also picks the row layout from the kind.
	 */
	public static final int TYPE_ITEMS_GROUP = 0;
	public static final int TYPE_ITEMS_ROOT = 1;
	public static final int TYPE_ITEMS_ITEM = 2;
	ProgressDialog dialog;
	ListAdapter lvListAdapter;
	/**
	 * Rows shown by the adapter. The fetch thread never touches this list directly; it only posts
	 * additions to the UI thread.
	 */
	List<tItems> listItem = new ArrayList<tItems>();
	/**
	 * Maps a forum id to its index in acMain.listForum so an unchecked row can find its entry. It
	 * is rebuilt in onCreate and whenever a nested screen returns.
	 */
	TreeMap<Integer, Integer> listForum = new TreeMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_select_list);

		String sGroup;

		// With no "group" extra, sGroup stays empty, which marks this instance as the top level.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sGroup = extras.getString("group");
		} else {
			sGroup = "";
		}

		for (int i = 0; i < acMain.listForum.size(); i++) {
			listForum.put(acMain.listForum.get(i).Value, i);
		}

		lvListAdapter = new ListAdapter(this, listItem, listForum);

		ListView lvListItem = (ListView) findViewById(R.id.lv_select_list);
		lvListItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Only the top level reacts to taps: it opens a nested copy for the tapped group
				// name with request code 292, handled in onActivityResult. Rows on the nested
				// level change only through their check boxes.
				if (sGroup.length() == 0) {
					Intent intent = new Intent(acSelectList.this, acSelectList.class);
					intent.putExtra("group", listItem.get(pos).Name);
					startActivityForResult(intent, 292);
				}
			}
		});

		lvListItem.setAdapter(lvListAdapter);

		String div_begin;
		String div_end;
		String div_match = ".*";

		comCustomTextView txtGroupName = (comCustomTextView) findViewById(R.id.txt_select_list_group);

		// The top level passes the whole select block and a pattern ending at an optgroup label; a
		// group level passes just that group's optgroup block.
		if (sGroup.length() == 0) {
			txtGroupName.setText(R.string.select_list_all_group);
			div_begin = "<select id=\"fs-main\" style=\"width: 100%;\" name=\"f[]\" multiple=\"multiple\" size=\"20\">";
			div_end = "</select>";
			div_match = ".*<optgroup label=\"([^<>]+?)\">";
		} else {
			txtGroupName.setText(Html.fromHtml(sGroup).toString().trim().toUpperCase());
			div_begin = "<optgroup label=\"" + sGroup + "\">";
			div_end = "</optgroup>";
		}

		// bGroup is true only at the top level, where rows are group labels rather than forums.
		getSectionList(div_begin, div_end, div_match, sGroup.length() == 0);

	}

	// получаем список форумов или групп
	private void getSectionList(final String div_begin, final String div_end, final String div_match,
	 final boolean bGroup) {
		listItem.clear();

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.dlg_get_section));
		dialog.setCancelable(true);
		dialog.show();

		new Thread(new Runnable() { // Запускаем работу в отдельном потоке
			public void run() {
				try {
					String httpResult = utils.getHtmlFromSite("http://rutracker.org/forum/tracker.php",
					 div_begin, div_end, div_match);

					// An empty result skips parsing, but the dialog below is still dismissed.
					if (httpResult.length() > 0) { // если соединение было
						// успешным

						String pattern = "<option id=\"fs-(?:[^<>]+?)\" value=\"([^<>]+?)\"(?: class=\"root_forum has_sf\")*>( \\|-)*([^<>]+?)</option>";
						int item_type;

						if (bGroup) {
							pattern = "<optgroup label=\"([^<>]+?)\">";

							item_type = TYPE_ITEMS_ROOT;
							// The synthetic root row uses Value -1 and starts checked when -1 is
							// already in the saved list.
							final tItems item = new tItems("Все имеющиеся", -1, item_type, listForum.get(-1) != null);

							runOnUiThread(new Runnable() {
								public void run() {
									listItem.add(item);
									lvListAdapter.notifyDataSetChanged();
								}
							});

						}

						Pattern p = Pattern.compile(pattern);
						Matcher m = p.matcher(httpResult);

						while (m.find()) {
							if (!bGroup) {
								// A captured " |-" prefix makes the row an indented sub-forum;
								// without it the row is a root forum.
								if (m.group(2) != null)
									item_type = TYPE_ITEMS_ITEM; // это
								// подкатегория
								else
									item_type = TYPE_ITEMS_ROOT;
							}

							else
								item_type = TYPE_ITEMS_GROUP;

							final tItems item = bGroup ?
							 new tItems(m.group(1)) :
							 new tItems(m.group(3),
							  utils.str2int(m.group(1)),
							  item_type, listForum.get(utils.str2int(m.group(1))) != null);

							// A row is added only when its first capture converts to a number
							// above -1 through utils.str2int.
							if (utils.str2int(m.group(1)) > -1)
								runOnUiThread(new Runnable() {
									public void run() {
										listItem.add(item);
										lvListAdapter.notifyDataSetChanged();
									}
								});
						}
					}

					runOnUiThread(new Runnable() { // скрываем диалог после
						// обработки - успешной или нет
						public void run() {
							dialog.dismiss();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 292) {
			// вложенный экран мог изменить acMain.listForum - индексы строим заново
			listForum.clear();
			for (int i = 0; i < acMain.listForum.size(); i++) {
				listForum.put(acMain.listForum.get(i).Value, i);
			}
			// Result 1 means the nested screen changed the list. This level then saves it and
			// passes 0 upward, so its opener does not save it a second time.
			if (resultCode == 1) {
				setResult(0);

				new Thread(new Runnable() {
					public void run() {

						StringBuilder value = new StringBuilder();
						for (int i = 0; i < acMain.listForum.size(); i++) {
							// For example, an entry named Movies with value 5 and an empty sSearch
							// becomes "Movies:5:|".
							value.append(acMain.listForum.get(i).Name + ":" + acMain.listForum.get(i).Value + ":" + acMain.listForum.get(i).sSearch + "|");
						}

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(acSelectList.this);
						// An empty list removes the key instead of storing an empty string.
						if (value.toString().length() > 0)
							settings.edit().putString("list_forum", value.toString()).commit();
						else
							settings.edit().remove("list_forum").commit();

					}
				}).start();
			} else
				setResult(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class ListAdapter extends BaseAdapter {
		public List<tItems> list = null;
		private Context context = null;
		private TreeMap<Integer, Integer> listForum;

		public ListAdapter(Context context, List<tItems> list, TreeMap<Integer, Integer> listForum) {
			this.list = list;
			this.context = context;
			this.listForum = listForum;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < list.size()) return list.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			// A fresh view is inflated on every call, by row kind, so a recycled view of another
			// kind is never reused with the wrong layout.
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			if (list.get(position).Type == TYPE_ITEMS_GROUP)
				view = layoutInflater.inflate(R.layout.ac_select_list_group, parent, false);
			else if (list.get(position).Type == TYPE_ITEMS_ROOT)
				view = layoutInflater.inflate(R.layout.ac_select_list_root, parent, false);
			else
				view = layoutInflater.inflate(R.layout.ac_select_list_item, parent, false);

			bindView(position, view);

			return view;
		}

		private void bindView(final int position, View view) {

			try {
				switch (list.get(position).Type) {
					case TYPE_ITEMS_GROUP:
						TextView txtGroupName = (TextView) view.findViewById(R.id.txt_select_list_group_name);
						txtGroupName.setText(Html.fromHtml(list.get(position).Name).toString().trim());
						// Integer and float halves match only for even positions: 4 gives 2 and
						// 2.0, while 3 gives 1 and 1.5. Even group rows are therefore shaded grey.
						if (position / 2 == (float) position / 2)
							view.setBackgroundColor(Color.parseColor("#c0c0c0"));
						else view.setBackgroundColor(Color.TRANSPARENT);
						break;
					default:
						CheckBox cbItemChecked = (CheckBox) view.findViewById(R.id.cb_select_list_item_select);
						cbItemChecked.setText(Html.fromHtml(list.get(position).Name).toString().trim());
						cbItemChecked.setChecked(list.get(position).Checked);
						cbItemChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

								// Checked is stored on the row so that re-inflated views show the
								// current state.
								list.get(position).Checked = isChecked;

								if (isChecked) {
									// The new entry is appended, so its index is size-1, and that
									// index is what goes into the map.
									acMain.listForum.add(new acMain.tItemForum(
									 Html.fromHtml(list.get(position).Name).toString().trim(),
									 list.get(position).Value,
									 ""));

									listForum.put(list.get(position).Value, acMain.listForum.size() - 1);
								} else {
									int pos = listForum.get(list.get(position).Value);
									delForum(pos);
								}

								// Result 1 tells the opener that acMain.listForum changed and must
								// be saved.
								setResult(1);

							}
						});
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Removes an entry and shifts every stored index above it down by one. For example,
		 * removing index 1 turns a stored 2 into 1, and indices below 1 stay as they are.
		 */
		private void delForum(final int pos) {
			acMain.listForum.remove(pos);
			// A put on a key that already exists only replaces its value, so iterating the key set
			// stays valid.
			for (int key : listForum.keySet()) {
				int value = listForum.get(key);
				if (value > pos) {
					listForum.put(key, value - 1);
				}
			}
		}
	}

	public class tItems {
		String Name;
		int Value;
		int Type;
		boolean Checked;

		/**
		 * Group rows keep Value 0 and Checked false; only their Name is used.
		 */
		public tItems(String Name) {
			this.Name = Name;
			this.Type = TYPE_ITEMS_GROUP;
		}

		public tItems(String Name, int Value, int Type, boolean Checked) {
			this.Name = Name;
			this.Value = Value;
			this.Type = Type;
			this.Checked = Checked;
		}
	}

}
