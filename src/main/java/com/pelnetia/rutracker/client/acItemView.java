/*
 * Shows one tracker topic as three swipeable pages: a film description from the movie site, the
 * forum post's description and the post's images. Each page's loader runs on a worker thread when
 * the page is selected and does nothing once that page's ScrollView holds a child. The forum
 * loader also fills urlPoster and urlsScreen, which the image loader later reads. At start a
 * separate thread resolves kpId and then kpRating for the star bar. Downloads go through
 * DownloadFile, and a long press first asks for a new torrent name that is kept in NewTorentName.
 */
package com.pelnetia.rutracker.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class acItemView extends Activity {
	/**
	 * Topic address relative to the forum path, taken from the "url" extra; used for the forum
	 * button, the description fetch and the download's referer header.
	 */
	String url;

	/**
	 * Torrent download address; its query string supplies both the default file name and the bb_dl
	 * form value in DownloadFile.
	 */
	String urlT;

	/**
	 * Written by the startup thread and read by loadKinoPoisk, which looks it up again while it is
	 * still null or empty.
	 */
	String kpId;

	/**
	 * Parsed rating from which getKinopoiskRating draws ten stars.
	 */
	float kpRating;

	/**
	 * Set by getDescFromSite when a poster link is found; while it is empty, loadImages adds no
	 * poster.
	 */
	String urlPoster = "";

	/**
	 * Appended to once for each screenshot match, in page order; each entry becomes one ImageView.
	 */
	List<String> urlsScreen = new ArrayList<String>();

	/**
	 * One progress dialog shared by all loaders; each loader replaces it and later dismisses
	 * whatever the field holds at that moment.
	 */
	ProgressDialog dialog;

	ViewPager vpMain;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DLG_NEW_NAME = 1;

	/**
	 * Empty means keep the torrent's own name; once set in the dialog it is never cleared here, so
	 * later downloads from this screen are renamed too.
	 */
	String NewTorentName = "";

	/**
	 * Builds the pager and header, then wires everything inside the extras check; with no extras,
	 * the buttons get no listeners and nothing loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Убираем заголовок окна
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_view);

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pages = new ArrayList<View>();
		// Three identical pages; positions 0, 1 and 2 match the adapter titles and the cases in
		// onPageSelected.
		for (int i = 0; i < 3; i++) {
			View page = inflater.inflate(R.layout.ac_view_page, null);
			pages.add(page);
		}
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(pages);

		vpMain = (ViewPager) findViewById(R.id.vp_view);
		vpMain.setAdapter(pagerAdapter);

		final TextView txtName = (TextView) findViewById(R.id.txt_view_top_name);
		final TextView txtGenre = (TextView) findViewById(R.id.txt_view_top_genre);
		final TextView txtYear = (TextView) findViewById(R.id.txt_view_top_year);

		final TitlePageIndicator tpiMain = (TitlePageIndicator) findViewById(R.id.tpi_view);
		tpiMain.setViewPager(vpMain);
		// Starts on the middle page, which onCreate fills itself below.
		tpiMain.setCurrentItem(1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = (extras.getString("url") != null) ? extras.getString("url")
					: "";
			urlT = (extras.getString("urlT") != null) ? extras.getString("urlT")
					: "";
			final String name = (extras.getString("Name") != null) ? extras
					.getString("Name") : "";
			String genre = (extras.getString("Genre") != null) ? extras
					.getString("Genre") : "";
			String year = (extras.getString("Year") != null) ? extras
					.getString("Year") : "";

			txtName.setText(name);
			txtGenre.setText(genre);
			txtYear.setText(year);

			// Кнопка для перехода на страницу на форуме
			Button btnForum = (Button) findViewById(R.id.b_view_forum);
			btnForum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://rutracker.org/forum/" + url));
					startActivity(intent);
				}
			});
			// Кнопка для скачивания торрента
			Button btnDownload = (Button) findViewById(R.id.b_view_download);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The second argument is a random number in [0,1) that DownloadFile scales
					// into a notification id.
					new DownloadFile().execute(urlT, "" + Math.random(), url);
				}
			});
			// Долгое нажатие - скачать под новым именем
			btnDownload.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the plain click download does not
					// also run.
					showDialog(DLG_NEW_NAME);
					return true;
				}
			});

			// Each selection starts that page's loader; the loaders' child-count check keeps a
			// revisited page from being fetched again.
			tpiMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					switch (position) {
					case 0:
						loadKinoPoisk(name);
						break;
					case 1:
						getDescFromSite(url);
						break;
					case 2:
						loadImages();
						break;
					}
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Both calls hit the network, so they run off the UI thread; the rating query is built
			// from kpId, so the id must be resolved first.
			new Thread(new Runnable() {
				public void run() {
					kpId = getKinopoiskId(name);
					getKinopoiskRating();
				}
			}).start();

			// The listener was attached after setCurrentItem(1), so the initial page gets no
			// selection event and is loaded here directly.
			getDescFromSite(url);
		}
	}

	/**
	 * Загружает постер и скриншоты из описания раздачи
	 */
	private void loadImages() {
		// Downloads the poster first, then each screenshot in found order, into a vertical list
		// built on the worker, and attaches it on the UI thread before dismissing the dialog.
		new Thread(new Runnable() {
			public void run() {
				ScrollView lViewCenter = (ScrollView) ((MainPagerAdapter) vpMain
						.getAdapter()).getView(2).findViewById(
						R.id.l_view_center_in);
				if (lViewCenter.getChildCount() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog = new ProgressDialog(acItemView.this);
							dialog.setMessage(getString(R.string.dlg_get_img));
							dialog.setCancelable(true);
							dialog.show();
						}
					});

					final LinearLayout lView = new LinearLayout(
							getBaseContext());
					lView.setOrientation(LinearLayout.VERTICAL);

					if (urlPoster.length() > 0) {
						ImageView imgPoster = new ImageView(getBaseContext());
						imgPoster.setImageBitmap(utils.getImgFromUrl(urlPoster));
						lView.addView(imgPoster);
					}
					if (urlsScreen.size() > 0) {
						for (String url : urlsScreen) {
							ImageView imgSreens = new ImageView(
									getBaseContext());
							// TableLayout parameters are used only to give each screenshot 5-pixel
							// margins.
							TableLayout.LayoutParams params = new TableLayout.LayoutParams();
							params.setMargins(5, 5, 5, 5);
							imgSreens.setLayoutParams(params);

							imgSreens.setImageBitmap(utils.getImgFromUrl(url));
							lView.addView(imgSreens);
						}
					}
					// Views may only be added on the UI thread, so the finished list is posted
					// there.
					runOnUiThread(new Runnable() {
						public void run() {
							lViewCenter.addView(lView);
							dialog.dismiss();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Получает ID фильма из Кинопоиска
	 * 
	 * @param name
	 *            Названия фильма
	 * @return ID фильма или null, если не найден
	 */
	private String getKinopoiskId(String name) {
		// Searches by the name encoded as windows-1251 and passes start and end markers plus a
		// regex to utils.getHtmlFromSite; the local pattern then takes the digits of the first
		// movie link, so a link ending in /movie/12345/ gives "12345". Returns null when nothing
		// matches or any exception is caught.
		String id = null;
		Pattern p1;
		Matcher m1;
		String httpResp;
		try {
			httpResp = utils.getHtmlFromSite("http://m.kinopoisk.ru/search/"
					+ URLEncoder.encode(name, "windows-1251") + "/",
					"<p>Скорее всего вы ищете:</p>", "<div class=\"block search\">",
					".*<a href=\"(http://m.kinopoisk.ru/movie/\\d+?/)\">(.+?)</a>.*");
			String pattern = "<a href=\"http://m.kinopoisk.ru/movie/(\\d+?)/\">(.+?)</a>";
			p1 = Pattern.compile(pattern);
			m1 = p1.matcher(httpResp);
			if (m1.find()) {
				id = m1.group(1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Получает рейтинг с Кинопоиска
	 */
	private void getKinopoiskRating() {
		// Fetches the rating XML for kpId, which is joined into the address as is, so the id
		// lookup must run first; only a matching kp_rating element leads to any UI change.
		Pattern p1;
		Matcher m1;
		String httpResp;
		try {
			httpResp = utils.getHtmlFromSite("http://www.kinopoisk.ru/rating/"
					+ kpId + ".xml", "<kp_rating num_vote=", "</kp_rating>",
					".*");
			// Group 1 is the text between the tags, which utils.str2float turns into kpRating.
			String pattern = "<kp_rating num_vote='\\d+?'>(.+?)</kp_rating>";
			p1 = Pattern.compile(pattern);
			m1 = p1.matcher(httpResp);
			if (m1.find()) {
				kpRating = utils.str2float(m1.group(1));
				// The star row is built on the UI thread and inserted at index 0 of page 1's
				// l_view_center, above the description.
				runOnUiThread(new Runnable() {
					public void run() {
						LinearLayout lViewCenter = (LinearLayout) ((MainPagerAdapter) vpMain
								.getAdapter()).getView(1).findViewById(
								R.id.l_view_center);
						LinearLayout l_view_rating = new LinearLayout(
								getApplicationContext());
						l_view_rating.setPadding(5, 0, 5, 0);
						l_view_rating.setGravity(Gravity.CENTER);
						l_view_rating.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						// Star i depends on d = i - kpRating: d <= 0 or d up to 0.2 is full, up to
						// 0.4 a third, up to 0.6 a half, up to 0.8 a fourth, otherwise empty. For
						// 7.3, stars 1-7 are full, star 8 (d = 0.7) is a fourth, and stars 9 and
						// 10 fall to the last branch and are empty.
						for (int i = 1; i < 11; i++) {
							ImageView img_rating_star = new ImageView(
									getApplicationContext());
							if (kpRating >= i) {
								img_rating_star
										.setImageResource(R.drawable.bg_star_full);
							} else {
								// The non-short-circuit & evaluates both comparisons, but on
								// booleans it yields the same result as &&.
								boolean isFull = (i - kpRating > 0)
										& (i - kpRating <= 0.2);
								if (isFull) {
									img_rating_star
											.setImageResource(R.drawable.bg_star_full);
								} else {
									boolean isThird = (i - kpRating > 0.2)
											& (i - kpRating <= 0.4);
									if (isThird) {
										img_rating_star
												.setImageResource(R.drawable.bg_star_third);
									} else {
										boolean isHalf = (i - kpRating > 0.4)
												& (i - kpRating <= 0.6);
										if (isHalf) {
											img_rating_star
													.setImageResource(R.drawable.bg_star_half);
										} else {
											boolean isFourth = (i
													- kpRating > 0.6)
													& (i - kpRating <= 0.8);
											if (isFourth) {
												img_rating_star
														.setImageResource(R.drawable.bg_star_fourth);
											} else {
												boolean isEmpty = (i
														- kpRating > 0.8)
														& (i - kpRating < 1);
												if (isEmpty) {
													img_rating_star
															.setImageResource(R.drawable.bg_star_empty);
												} else {
													// Reached when d is 1 or more, for example rating
													// 7.0 and i = 8; truncating the rating to int puts
													// every such star below i, so it is drawn empty.
													if ((int) kpRating < i) {
														img_rating_star
																.setImageResource(R.drawable.bg_star_empty);
													}
												}
											}
										}
									}
								}
							}
							l_view_rating.addView(img_rating_star);
						}
						lViewCenter.addView(l_view_rating, 0);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Загружает описание с Кинопоиска
	 * 
	 * @param name
	 *            название фильма
	 */
	private void loadKinoPoisk(final String name) {
		// On a worker, fills page 0 once: it makes sure kpId is set, fetches the trivia page
		// between two markers, and shows it in a WebView with the mobile site's stylesheet linked
		// in front.
		new Thread(new Runnable() {
			public void run() {
				ScrollView lViewCenter = (ScrollView) ((MainPagerAdapter) vpMain
						.getAdapter()).getView(0).findViewById(
						R.id.l_view_center_in);
				if (lViewCenter.getChildCount() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog = new ProgressDialog(acItemView.this);
							dialog.setMessage(getString(R.string.dlg_get_kinoposik));
							dialog.setCancelable(true);
							dialog.show();
						}
					});

					String httpKinoPoisk;
					try {
						// The startup lookup may not have finished or may have found nothing, so
						// the id is searched again here.
						if (kpId == null || kpId.length() == 0) {
							kpId = getKinopoiskId(name);
						}
						if (kpId != null && kpId.length() > 0) {
							httpKinoPoisk = utils.getHtmlFromSite(
									"http://m.kinopoisk.ru/movie/" + kpId
											+ "/trivia/ok/",
									"<div id=\"content\">",
									"<strike></strike>", ".*");
							runOnUiThread(new Runnable() {
								public void run() {
									final WebView txtDesc = new WebView(
											acItemView.this);
									String preText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
											+ "<link href=\"http://m.kinopoisk.ru/css/style.css?v=20101108-1200\" type=\"text/css\" rel=\"stylesheet\" media=\"all\" /> ";
									// The HTML is rewritten before display: small film images
									// become full-size ones, the width attribute is removed, the
									// home-link paragraph is dropped and "clear" spans lose their
									// class; the base URL is null and the charset comes from
									// file.encoding.
									txtDesc.loadDataWithBaseURL(
											null,
											preText
													+ httpKinoPoisk
															.replace(
																	"http://st.kinopoisk.ru/images/sm_film",
																	"http://st.kinopoisk.ru/images/film")
															.replace(
																	" width=\"52\" alt=\"\" title=\"\"",
																	" alt=\"\" title=\"\"")
															.replace(
																	"<p class=\"grad\"><a href=\"http://m.kinopoisk.ru/\">Главная</a></p>",
																	"")
															.replaceAll(
																	"<span class=\"clear\">",
																	"<span>"),
											"text/html",
											System.getProperty("file.encoding"),
											null);
									lViewCenter.addView(txtDesc);
									dialog.dismiss();
								}
							});
						} else {
							// With no id the dialog is closed and the page stays empty, so
							// selecting it again retries the lookup.
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Возвращает описание с сайта
	 * 
	 * @param url
	 *            адрес темы относительно /forum/
	 */
	private void getDescFromSite(final String url) {
		// On a worker, fills page 1 once from the topic HTML: the genre goes to the header, the
		// description to a WebView, and the poster and screenshot addresses into the fields that
		// loadImages reads.
		new Thread(new Runnable() {
			public void run() {
				ScrollView lViewCenter = (ScrollView) ((MainPagerAdapter) vpMain
						.getAdapter()).getView(1).findViewById(
						R.id.l_view_center_in);
				if (lViewCenter.getChildCount() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog = new ProgressDialog(acItemView.this);
							dialog.setMessage(getString(R.string.dlg_get_desc));
							dialog.setCancelable(true);
							dialog.show();
						}
					});

					String httpResp = utils.getDescFromSite(url);
					// An empty response is treated as a failed fetch: only the dialog is closed.
					if (httpResp.length() != 0) {
						// Ищем жанр
						Matcher matcher;
						// "Жанр:*" allows any number of colons; group 1 runs to the next <br />,
						// so ": драма<br />" gives "драма" after trim, and Html.fromHtml then
						// decodes entities.
						matcher = Pattern.compile(
								"<span class=\"post-b\">Жанр:*</span>:*([^<>]+?)<br />")
								.matcher(httpResp);
						if (matcher.find()) {
							final String text = (matcher.group(1) != null) ? matcher
									.group(1).trim()
									: "";
							runOnUiThread(new Runnable() {
								public void run() {
									TextView txtGenre = (TextView) findViewById(R.id.txt_view_top_genre);
									txtGenre.setText(Html.fromHtml(text)
											.toString());
								}
							});
						}
						// Описание фильма
						matcher = Pattern
								.compile(
										"</var>(?:.*?)<span class=\"post-b\">(.+?)<div class=\"sp-wrap\">")
								.matcher(httpResp);
						if (matcher.find()) {
							final String text = (matcher.group(1) != null) ? matcher
									.group(1)
									: "";
							runOnUiThread(new Runnable() {
								public void run() {
									final WebView txtDesc = new WebView(
											acItemView.this);
									// The captured text begins just after an opening bold span, so
									// the prefix reopens that span and adds its style.
									String preText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
											+ "<style type=\"text/css\"> .post-b     { font-weight: bold; }</style>"
											+ "<span class=\"post-b\">";
									// The genre and year lines are removed because the header
									// already shows them.
									txtDesc.loadDataWithBaseURL(
											null,
											preText
													+ text
															.replaceAll(
																	"<span class=\"post-b\">Жанр:*</span>:*([^<>]+?)<br />",
																	"")
															.replaceAll(
																	"<span class=\"post-b\">Год выпуска:*</span>:*([^<>]+?)<br />",
																	""),
											"text/html",
											System.getProperty("file.encoding"),
											null);
									lViewCenter.addView(txtDesc, lViewCenter
											.getChildCount());
									dialog.dismiss();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
								}
							});
						}
						// Находим ссылку на постер
						matcher = Pattern
								.compile(
										"(?i)<var class=\"postImg postImgAligned img-right\" title=\"(http://[^<>]+?.(?:png|jpg|jpeg|gif))\">")
								.matcher(httpResp);
						if (matcher.find()) {
							urlPoster = matcher.group(1).trim();
						}
						// Находим ссылки на скрины
						matcher = Pattern
								.compile(
										"(?i)<a href=\"(http://[^<>]+?.(?:png|jpg|jpeg|gif)(?:.html)*)\" class=\"postLink\"><var class=\"postImg\" title=\"(http://[^<>]+?.(?:png|jpg|jpeg|gif))\">")
								.matcher(httpResp);
						while (matcher.find()) {
							urlsScreen.add(matcher.group(2).trim());
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * The adapter for the main pages
	 */
	public class MainPagerAdapter extends PagerAdapter implements TitleProvider {
		/**
		 * Built when the adapter is created; the order is Kinopoisk, description, images, matching
		 * page positions 0 to 2.
		 */
		private String titles[] = new String[] {
				getString(R.string.desc_kinopoisk),
				getString(R.string.desc_description),
				getString(R.string.desc_images) };

		List<View> pages = null;

		public MainPagerAdapter(List<View> pages) {
			super();
			this.pages = pages;
		}

		@Override
		public String getTitle(int position) {
			return titles[position];
		}

		/**
		 * Returns the same pre-inflated view each time, so content added by the loaders survives
		 * being detached and reattached; the view is its own key, which isViewFromObject checks by
		 * equality.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View v = pages.get(position);
			((ViewPager) container).addView(v, 0);
			return v;
		}

		/**
		 * Only detaches the view; the list keeps it for reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Lets the loaders reach a page's views even while it is not attached to the pager.
		 */
		public View getView(int position) {
			return pages.get(position);
		}
	}

	/**
	 * Legacy managed dialogs are created once per id and then cached, so the text field is
	 * prefilled with NewTorentName only the first time; any other id gets an empty dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (id) {
		case DLG_NEW_NAME:
			dialog.setTitle(R.string.enter_name);
			LinearLayout lView = new LinearLayout(this);
			lView.setPadding(5, 5, 5, 5);

			final EditText txtName = new EditText(this);
			txtName.setText(NewTorentName);
			txtName.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtName.setSingleLine();
			lView.addView(txtName);

			dialog.setView(lView);

			dialog.setPositiveButton(R.string.Ok,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							// The name is stored before the download starts because DownloadFile
							// reads NewTorentName while it writes the file.
							NewTorentName = txtName.getText().toString();
							new DownloadFile().execute(urlT, ""
									+ Math.random(), url);
							dialog.cancel();
						}
					});
			dialog.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			dialog.setCancelable(true);
			return dialog.create();
		}
		return dialog.create();
	}

	/**
	 * Takes [0] the torrent address, [1] a numeric string for the notification id and [2] the
	 * topic path for the referer. Returns 0 on success, -1 if a caught exception stopped it before
	 * a status, or the HTTP status code.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, Integer> {
		NotificationManager notificationManager;
		Notification notification;
		int NOTIFI_ID;
		String FileName;
		/**
		 * Fixed folder on external storage; doInBackground creates it when missing.
		 */
		String pathDownload = Environment.getExternalStorageDirectory()
				+ "/download/ruTracker/";

		/**
		 * Posts an ongoing notification titled with FileName, so FileName must be set before this
		 * is called.
		 */
		public void startDownloadNotification() {
			CharSequence message = getString(R.string.notifi_start);
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0);

			notification = new Notification(
					android.R.drawable.stat_sys_download,
					message.toString(), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = contentIntent;
			notification.setLatestEventInfo(acItemView.this, FileName, message,
					contentIntent);

			notificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFI_ID, notification);
		}

		/**
		 * Reuses NOTIFI_ID to replace the ongoing notification with one that auto-cancels and
		 * opens the saved file by its extension's MIME type. Status 0 reports completion, -1
		 * reports failure with the NaN string, and any other code such as 404 reports failure with
		 * "404".
		 */
		public void compliteDownloadNotification(Integer intStatusDown) {
			CharSequence message;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(pathDownload + FileName);
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri
					.fromFile(file).toString());
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			intent.setDataAndType(Uri.fromFile(file), mimetype);
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0);

			notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			if (intStatusDown == 0) {
				message = getString(R.string.notifi_compite);
			} else if (intStatusDown == -1) {
				message = getString(R.string.notifi_failed,
						getString(R.string.NaN));
			} else {
				message = getString(R.string.notifi_failed, ""
						+ intStatusDown);
			}

			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.setLatestEventInfo(acItemView.this, FileName, message,
					contentIntent);

			notificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFI_ID, notification);
		}

		@Override
		protected Integer doInBackground(String... args) {
			// Stays -1 if a caught exception ends the work early.
			int intStatusDown = -1;
			String statusWebuiAddTorrent = "";
			try {
				URL uri = new URL(args[0]);
				// The random fraction times 100000 is truncated to int, so "0.4271" gives 42710
				// and parallel downloads usually get separate notifications.
				NOTIFI_ID = (int) (new Double(args[1]) * 100000);

				// A query "t=123" gives the default name "t123.torrent".
				FileName = uri.getQuery().replace("=", "") + ".torrent";

				if (FileName == null) {
					intStatusDown = -10;
				}

				startDownloadNotification();

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(args[0]);
				httpPost.setHeader("Cookie", utils.cookies);
				httpPost.addHeader("referer",
						"http://rutracker.org/forum/" + args[2]);
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// bb_dl is the text after the first '=' in the query, so "t=123" posts bb_dl=123.
				nameValuePairs.add(new BasicNameValuePair("bb_dl", uri
						.getQuery().split("=")[1]));
				// Тело формы
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"windows-1251"));
				// Turns off Expect: 100-continue so the form body is sent with the request.
				httpPost.getParams().setParameter(
						"http.protocol.expect-continue", false);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				File torrent;
				File dir = new File(pathDownload);
				if (dir.exists() == false) {
					dir.mkdirs();
				}
				// Prefers the name parameter of Content-Type; File.getName drops any directory
				// part and the checks reject empty, "." and "..". On any failure, such as a
				// missing header, the query-based name stays.
				try {
					String str = httpResponse.getFirstHeader("Content-Type")
							.getElements()[0].getParameterByName("name")
							.getValue();
					String name = new File(str).getName();
					if (name.length() > 0 && !name.equals(".")
							&& !name.equals("..")) {
						FileName = name;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				torrent = new File(pathDownload + FileName);
				HttpEntity httpEntity = httpResponse.getEntity();

				int code = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response writes a file; any other status becomes the result code.
				if (code == HttpStatus.SC_OK) {

					if (!torrent.exists())
						torrent.createNewFile();
					InputStream is = httpEntity.getContent();
					byte[] tfile = utils.inputStream2Bytes(is);
					// utils.changeTorrentName rewrites the torrent bytes with the new name before
					// they are saved.
					if (NewTorentName.length() > 0) {
						tfile = utils.changeTorrentName(tfile,
								NewTorentName);
					}
					OutputStream myOutput = new FileOutputStream(
							pathDownload + FileName);
					myOutput.write(tfile);
					myOutput.flush();
					myOutput.close();
					intStatusDown = 0;
					// Если настроен веб-интерфейс, добавляем торрент туда
					if ((utils.webui_token != null)
							&& (utils.webui_token.length() != 0)) {
						statusWebuiAddTorrent = utils
								.addWebuiTorrentFile(torrent);
						final String tmpStatus = statusWebuiAddTorrent;
						runOnUiThread(new Runnable() {
							public void run() {
								if (tmpStatus.length() == 0) {
									Toast.makeText(getApplicationContext(),
											R.string.webui_torrent_add_ok,
											Toast.LENGTH_SHORT).show();
									notificationManager.cancel(NOTIFI_ID);
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(
													R.string.webui_torrent_add_failed,
													tmpStatus),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} else {
					intStatusDown = httpResponse.getStatusLine()
							.getStatusCode();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after normal completion and after any of the caught exceptions, so the
			// notification is finalized with the status.
			compliteDownloadNotification(intStatusDown);
			return intStatusDown;
		}

		/**
		 * Removes the notification if the task is cancelled.
		 */
		@Override
		public void onCancelled() {
			notificationManager.cancel(NOTIFI_ID);
			super.onCancelled();
		}
	}

}
