/*
 * Settings screen. A seek bar sets the number of result pages, saved as "count_pages" and held in
 * the static iPages. Other rows open the section-selection and sorting screens, and when one of
 * them returns 1 the shared forum list is saved as "list_forum". The About and WebUI dialogs are
 * built in onCreateDialog. The WebUI dialog edits the utils.webui_* fields and writes them to
 * preferences.
 */
package com.pelnetia.rutracker.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class acSettings extends Activity {
	public static final int DLG_ABOUT = 1;
	public static final int DLG_WEBUI = 2;
	/**
	 * Page count, starting at 1; this screen reads it as the current value and updates it when the
	 * bar moves.
	 */
	public static int iPages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_settings_pro);

		final TextView txtCountPages = (TextView) findViewById(R.id.txt_settings_count_pages_value);
		final SeekBar sbCountPages = (SeekBar) findViewById(R.id.seekBar1);
		// Progress starts at zero, so a count of 3 is shown at progress 2.
		sbCountPages.setProgress(iPages - 1);
		txtCountPages.setText("" + iPages);
		sbCountPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progres, boolean fromUser) {
				// Only changes made by the user are saved; the setProgress call above also fires
				// this listener, but with fromUser false.
				if (fromUser) {
					iPages = sbCountPages.getProgress() + 1;
					txtCountPages.setText("" + iPages);
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(acSettings.this);
					settings.edit().putInt("count_pages", iPages).commit();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		RelativeLayout lSelectList = (RelativeLayout) findViewById(R.id.l_settings_select_list);
		lSelectList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Request codes 322 and 323 are the ones onActivityResult checks.
				startActivityForResult(new Intent(acSettings.this, acSelectList.class), 322);
			}
		});

		RelativeLayout lSortingList = (RelativeLayout) findViewById(R.id.l_settings_sort_list);
		lSortingList.setEnabled(true);
		lSortingList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivityForResult(new Intent(acSettings.this, acSortList.class), 323);
			}
		});

		RelativeLayout lAbout = (RelativeLayout) findViewById(R.id.l_settings_about);
		lAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// removeDialog drops the cached dialog, so onCreateDialog runs again and the
				// dialog shows current values.
				removeDialog(DLG_ABOUT);
				showDialog(DLG_ABOUT);
			}
		});

		RelativeLayout lWebUI = (RelativeLayout) findViewById(R.id.l_settings_webui);
		lWebUI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				removeDialog(DLG_WEBUI);
				showDialog(DLG_WEBUI);
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ((requestCode == 323) 
				| (requestCode == 322)) {
			// The child's result is forwarded unchanged to this screen's own opener.
			setResult(resultCode);

			if (resultCode == 1) {
					// The serialized format matches acSelectList, Name:Value:sSearch| for each
					// entry, and is written off the UI thread.
					new Thread(new Runnable() {
						public void run() {

							StringBuilder value = new StringBuilder();
							for (int i = 0; i < acMain.listForum.size(); i++) {
								value.append(acMain.listForum.get(i).Name + ":"
										+ acMain.listForum.get(i).Value + ":"
										+ acMain.listForum.get(i).sSearch + "|");
							}

							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(acSettings.this);
							if (value.toString().length() > 0)
								settings.edit()
										.putString("list_forum", value.toString()).commit();
							else
								settings.edit().remove("list_forum").commit();

						}
					}).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
			case DLG_ABOUT:
				builder.setTitle(getString(R.string.settings_about).toUpperCase());
				StringBuilder txtAbout = new StringBuilder();

				try {
					// The file is read in 1024-byte chunks, each decoded as windows-1251. That
					// charset uses one byte per character, so a chunk boundary never splits a
					// character.
					byte[] buffer = new byte[1024];
					InputStream isAbout = getAssets().open("about.txt");
					int len;
					while ((len = isAbout.read(buffer)) > 0) txtAbout.append(new String(buffer, 0, len, "windows-1251"));
					isAbout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				builder.setMessage(txtAbout.toString());
				builder.setCancelable(true);

				// show() is called here so the message view exists and its text size can be set;
				// the dialog returned is already showing.
				dialog = builder.show();
				TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
				txtMessage.setTextSize(12);
				break;
			case DLG_WEBUI:
				builder.setTitle(getString(R.string.settings_webui).toUpperCase());
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dlg_webui,
						(ViewGroup) findViewById(R.id.id_dlg_login));
				final TextView txtDlgWebuiIp = (TextView) layout
						.findViewById(R.id.txt_dlg_webui_ip);
				final TextView txtDlgWebuiPort = (TextView) layout
						.findViewById(R.id.txt_dlg_webui_port);
				final TextView txtDlgWebuiUsername = (TextView) layout
						.findViewById(R.id.txt_dlg_webui_username);
				final TextView txtDlgWebuiPassword = (TextView) layout
						.findViewById(R.id.txt_dlg_webui_password);

				final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

				// Fields are prefilled from the current utils values.
				txtDlgWebuiIp.setText(utils.webui_ip);
				txtDlgWebuiPort.setText("" + utils.webui_port);
				txtDlgWebuiUsername.setText(utils.webui_username);
				txtDlgWebuiPassword.setText(utils.webui_password);

				builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						utils.webui_ip = txtDlgWebuiIp.getText().toString();
						utils.webui_password = txtDlgWebuiPassword.getText().toString();
						// The port text goes through utils.str2int before it is stored as an int.
						utils.webui_port = utils.str2int(txtDlgWebuiPort.getText().toString());
						utils.webui_username = txtDlgWebuiUsername.getText().toString();

						settings.edit().putString("webui_ip", utils.webui_ip).commit();
						settings.edit().putInt("webui_port", utils.webui_port).commit();
						settings.edit().putString("webui_username", utils.webui_username).commit();
						// Only the password passes through crypto.encrypt before it is saved;
						// utils keeps the text as entered.
						settings.edit().putString("webui_password", crypto.encrypt(utils.webui_password)).commit();

					}
				});

				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.setView(layout);
				builder.setCancelable(true);

				// create() is used so the text watcher below can reach this dialog's OK button.
				final AlertDialog dialogWebui = builder.create();

				txtDlgWebuiIp.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// OK is enabled only while the IP field holds text; this runs on edits
						// made after the dialog is shown.
						if (s.length() > 0)
							dialogWebui.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
						else
							dialogWebui.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
					}
				});

				dialog = dialogWebui;
				break;
			default:
				// Any other id gets an empty dialog from the builder.
				dialog = builder.create();
		}

		return dialog;
	}

}
