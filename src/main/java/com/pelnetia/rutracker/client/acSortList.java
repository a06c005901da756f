/*
 * Lets the user edit the shared forum list acMain.listForum in place. A drag-and-drop list shows
 * each entry's name and search text. Dragging reorders entries, the remove gesture deletes them,
 * and tapping an entry opens a dialog that edits its search string. The adapter holds the same
 * list object, so changes land directly in acMain.listForum. Drag start and a confirmed search
 * edit call setResult(1) so the caller can tell the list was changed.
 */
package com.pelnetia.rutracker.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class acSortList extends Activity {

	// Окно поиска
	public static final int DLG_ENTER_SEARCH = 1;
	/**
	 * Index into acMain.listForum of the entry whose search text the dialog edits; it stays -1
	 * until an item is tapped.
	 */
	int iSelectPos = -1;
	ListAdapter lvListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_sort_list);
		// после поворота экрана восстановленный диалог поиска читает выбранную строку
		if (savedInstanceState != null)
			iSelectPos = savedInstanceState.getInt("iSelectPos", -1);
		
		// The adapter is given acMain.listForum itself rather than a copy, so reorders and
		// removals made through it change the shared list.
		lvListAdapter = new ListAdapter(this, acMain.listForum);
		ListView lvListItem = (ListView) findViewById(R.id.lv_sort_list);
		lvListItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				iSelectPos = position;
				// Managed dialogs are cached after they are first created; removing it first makes
				// onCreateDialog run again and load the newly tapped entry's search text.
				removeDialog(DLG_ENTER_SEARCH);
				showDialog(DLG_ENTER_SEARCH);
			}
		});
		lvListItem.setAdapter(lvListAdapter);

		// The drop, remove and drag listeners are wired only when the layout supplies a
		// DragNDropListView; a plain ListView still lists and edits entries but cannot reorder or
		// remove them.
		if (lvListItem instanceof DragNDropListView) {
			((DragNDropListView) lvListItem).setDropListener(mDropListener);
			((DragNDropListView) lvListItem).setRemoveListener(mRemoveListener);
			((DragNDropListView) lvListItem).setDragListener(mDragListener);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("iSelectPos", iSelectPos);
	}

	/**
	 * Applies the move to the list, then refreshes the rows so the view matches the new order.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			lvListAdapter.onDrop(from, to);
			lvListAdapter.notifyDataSetChanged();
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			lvListAdapter.onRemove(which);
			lvListAdapter.notifyDataSetChanged();
		}
	};

	private DragListener mDragListener = new DragListener() {
		int defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		// Hides the row left in the list while it is dragged and marks the result as changed even
		// if the row is dropped back in place. It also remembers the drawing-cache background so
		// onStopDrag can restore it.
		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			setResult(1);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(Color.parseColor("#d0d0d0"));
			ImageView iv = (ImageView) itemView.findViewById(R.id.img_sort_list_drag);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.img_sort_list_drag);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Adapter over the shared forum list that also carries out the removals and reorders requested
	 * by the listeners above.
	 */
	public class ListAdapter extends BaseAdapter implements RemoveListener, DropListener {

		public List<acMain.tItemForum> list = null;
		private Context context = null;

		public ListAdapter(Context context, List<acMain.tItemForum> forumList) {
			this.list = forumList;
			this.context = context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Out-of-range positions yield null instead of throwing.
			return ((position >= 0) & (position < list.size()) ? list.get(position) : null);
		}

		public long getItemId(int position) {
			return position;
		}

		private void bindView(int position, View view) {
			try {
				TextView txtName = (TextView) view.findViewById(R.id.txt_sort_list_item);
				TextView txtSearch = (TextView) view.findViewById(R.id.txt_sort_list_item_search);
				
				txtName.setText(list.get(position).Name);
				// The search label comes from a format string resource with the entry's sSearch as
				// its argument; any failure is printed and leaves the row partly filled.
				txtSearch.setText(getString(R.string.select_list_def_search, list.get(position).sSearch));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is never reused.
			View view = LayoutInflater.from(context).inflate(R.layout.ac_sort_list_item, parent, false);
			bindView(position, view);
			return view;
		}

		public void onRemove(int which) {
			// Indices outside the list are ignored.
			if ((which >= 0) & (which < list.size())) {
				list.remove(which);
			}
		}

		/**
		 * The item is removed before it is re-inserted, so to is an index in the shortened list:
		 * [A,B,C] with from 0 and to 2 becomes [B,C,A].
		 */
		public void onDrop(int from, int to) {
			acMain.tItemForum temp = list.get(from);
			list.remove(from);
			list.add(to, temp);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
		case DLG_ENTER_SEARCH:
			builder.setTitle(getString(R.string.sort_list_def_search).toUpperCase());
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dlg_filter, (ViewGroup) findViewById(R.id.l_dlg_filter));
			final EditText eFilter = (EditText) layout.findViewById(R.id.edit_dlg_filter);
			// Prefills the field with the selected entry's current text, which relies on
			// iSelectPos having been set by a tap or restored from the saved state.
			eFilter.setText(acMain.listForum.get(iSelectPos).sSearch);
			builder.setView(layout);
			builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Writes the edited text back into the shared list, refreshes the row and
					// flags the result as changed; Cancel leaves the entry untouched.
					acMain.listForum.get(iSelectPos).sSearch = eFilter.getText().toString();
					lvListAdapter.notifyDataSetChanged();
					setResult(1);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setCancelable(true);
			alertDialog = builder.create();			
			break;
		default:
			// Unknown ids get an empty dialog rather than null.
			alertDialog = builder.create();
		}
		return alertDialog;
	}
}
