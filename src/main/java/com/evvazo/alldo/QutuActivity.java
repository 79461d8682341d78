/*
 * Pages one at a time through captioned pictures fetched 20 per request. page is the 1-based
 * server page whose items are in qutus, and pageNum is the 0-based overall index of the item on
 * screen, so the shown item is qutus at pageNum - (page - 1) * PAGESIZE. The Next and Prev
 * listeners move within the loaded page directly. At a page edge they start a thread with its own
 * Looper that requests the adjacent page, parses it into a new qutus and posts ID_NEXT, ID_PRE or
 * ID_ERR to handler before quitting the Looper. pbShow shows the progress dialog as not
 * cancelable, and a timer task makes it cancelable after five seconds; cancelling it finishes the
 * screen.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QutuActivity extends Activity {
	private TextView tv;
	private TextView tv_Time;
	private WebView wv;
	private ProgressBar pb;
	private String html;
	/**
	 * The most recent task scheduled by pbShow; each call replaces it.
	 */
	TimerTask task = null;
	private Timer timer;
	/**
	 * Items of the current page only; each load replaces the list, so index 0 is overall item
	 * (page - 1) * PAGESIZE.
	 */
	private List<Qutu> qutus;
	private final int PAGESIZE = 20;
	private int page;
	private final int ID_ERR = 0;
	private final int ID_NEXT = 1;
	private final int ID_PRE = 2;
	/**
	 * 0-based index across all pages, e.g. 23 is item 3 of page 2.
	 */
	private int pageNum;
	private CustomProgressDialog progressDialog = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qutu);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("趣图");
		actionBar.setDisplayHomeAsUpEnabled(true);
		tv = (TextView) findViewById(R.id.tv);
		tv_Time = (TextView) findViewById(R.id.tv_Time);
		wv = (WebView) findViewById(R.id.webView);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		// 0 is a fully transparent ARGB color, so the layout behind the picture shows through.
		wv.setBackgroundColor(0); // 设置背景色
		WebSettings webSettings = wv.getSettings();
		// SINGLE_COLUMN lays content out to fit the view's width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// The bar is hidden once loading completes; the navigation paths make it visible
				// again before each new picture.
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new BtnpreListener());
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new BtnnextListener());
		page = 1;
		pageNum = 0;
		// true makes the timer's thread a daemon, so it doesn't keep the process alive.
		timer = new Timer(true);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			// Cancel is only possible once pbShow's timer has made the dialog cancelable;
			// cancelling then closes the whole screen.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		progressDialog.show();
		pbShow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker gets its own Looper and blocks in Looper.loop until the callback
				// quits it, so the thread stays alive until resultLoaded runs.
				Looper.prepare();
				Parameters params = new Parameters();
				params.add("page", String.valueOf(page));
				params.add("pagesize", String.valueOf(PAGESIZE));
				JuheData.executeWithAPI(95,
						"http://japi.juhe.cn/joke/img/text.from", "get",
						params, new DataCallBack() {
							@Override
							public void resultLoaded(int err, String reason,
									String result) {
								if (err == 0) {
									// A new list replaces the old one rather than appending to it,
									// so qutus always holds one page.
									qutus = new ArrayList<Qutu>();
									try {
										JSONArray jsonObjs = new JSONObject(
												result).getJSONObject("result")
												.getJSONArray("data");
										// content, updatetime and url are all required; a missing
										// key throws and the catch empties the list.
										for (int i = 0; i < jsonObjs.length(); i++) {
											JSONObject jsonobj = jsonObjs
													.getJSONObject(i);
											String content = jsonobj
													.getString("content");
											String updatetime = jsonobj
													.getString("updatetime");
											String url = jsonobj
													.getString("url");
											Qutu qutu = new Qutu(content,
													updatetime, url);
											qutus.add(qutu);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										qutus.clear();
									}
									// A reply that fails to parse or holds no items counts as a
									// failure.
									Message msg = new Message();
									msg.what = qutus.isEmpty() ? ID_ERR : ID_NEXT;
									handler.sendMessage(msg);

								} else {
									Message msg = new Message();
									msg.what = ID_ERR;
									handler.sendMessage(msg);
								}
								// Quitting ends the Looper.loop call below, letting the thread
								// finish.
								Looper.myLooper().quit();
							}
						});
				Looper.loop();

			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Dismissing first keeps the dialog from outliving the screen it belongs to.
		progressDialog.dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread with the screen.
		timer.cancel();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				// On any failure both buttons are turned off, so no further paging happens on this
				// screen.
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网速不给力哦！",
						Toast.LENGTH_SHORT).show();
				Button btn_pre = (Button) findViewById(R.id.btn_pre);
				btn_pre.setEnabled(false);
				Button btn_next = (Button) findViewById(R.id.btn_next);
				btn_next.setEnabled(false);
				break;
			// A page loaded moving forward starts at its first item.
			case ID_NEXT:
				pb.setVisibility(View.VISIBLE);
				tv.setText(qutus.get(0).getContent());
				tv_Time.setText(qutus.get(0).getUpdatetime());
				// The picture is shown by wrapping its URL in a single img tag; a null base URL is
				// passed with the markup.
				html = "<html><img src=\"" + qutus.get(0).getUrl()
						+ "\" alt=\"\" " + "border=\"0\" /></html>";
				wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				progressDialog.dismiss();
				break;
			case ID_PRE:
				pb.setVisibility(View.VISIBLE);
				// A page loaded moving back starts at its last item, index 19; the Prev loader
				// sends ID_PRE only for a page with at least PAGESIZE items, so that index exists.
				tv.setText(qutus.get(PAGESIZE - 1).getContent());
				tv_Time.setText(qutus.get(PAGESIZE - 1).getUpdatetime());
				html = "<html><img src=\""
						+ qutus.get(PAGESIZE - 1).getUrl() + "\" alt=\"\" "
						+ "border=\"0\" /></html>";
				wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				progressDialog.dismiss();
				break;
			}
		}

	};

	public class BtnnextListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 999 is the last overall index, so 1000 items (50 pages of 20) can be reached. A page
			// shorter than PAGESIZE is the server's last, so its last item ends the list too.
			if (pageNum == 999 || qutus.size() < PAGESIZE
					&& pageNum == (page - 1) * PAGESIZE + qutus.size() - 1) {
				// With page 3 holding 7 items, the second test stops at pageNum 46, which is 40 +
				// 7 - 1. Since && binds tighter than ||, pageNum 999 stops Next on its own.
				Toast.makeText(getApplicationContext(), "已经是最后一页",
						Toast.LENGTH_SHORT).show();
			} else {
				// This is the last index of the loaded page, e.g. 19 on page 1 or 39 on page 2, so
				// the next item must be fetched.
				if (pageNum == page * PAGESIZE - 1) {
					initShow();
					pbShow();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							// page and pageNum move ahead on this worker thread before the request
							// is made.
							page++;
							pageNum++;
							qutus.clear();
							Parameters params = new Parameters();
							params.add("page", String.valueOf(page));
							params.add("pagesize", String.valueOf(PAGESIZE));
							JuheData
									.executeWithAPI(
											95,
											"http://japi.juhe.cn/joke/img/text.from",
											"get", params, new DataCallBack() {
												@Override
												public void resultLoaded(
														int err, String reason,
														String result) {
													if (err == 0) {
														qutus = new ArrayList<Qutu>();
														try {
															JSONArray jsonObjs = new JSONObject(
																	result)
																	.getJSONObject(
																			"result")
																	.getJSONArray(
																			"data");
															for (int i = 0; i < jsonObjs
																	.length(); i++) {
																JSONObject jsonobj = jsonObjs
																		.getJSONObject(i);
																String content = jsonobj
																		.getString("content");
																String updatetime = jsonobj
																		.getString("updatetime");
																String url = jsonobj
																		.getString("url");
																Qutu qutu = new Qutu(
																		content,
																		updatetime,
																		url);
																qutus.add(qutu);
															}
														} catch (JSONException e) {
															e.printStackTrace();
															qutus.clear();
														}
														Message msg = new Message();
														msg.what = qutus.isEmpty() ? ID_ERR : ID_NEXT;
														handler.sendMessage(msg);

													} else {
														Message msg = new Message();
														msg.what = ID_ERR;
														handler.sendMessage(msg);
													}
													Looper.myLooper().quit();
												}
											});
							Looper.loop();

						}
					}).start();
				} else {
					// Within the page: going from pageNum 24 to 25 on page 2 gives local index 25
					// - 20 = 5.
					initShow();
					pb.setVisibility(View.VISIBLE);
					pageNum++;
					int i = pageNum - (page - 1) * PAGESIZE;
					tv.setText(qutus.get(i).getContent());
					tv_Time.setText(qutus.get(i).getUpdatetime());
					html = "<html><img src=\"" + qutus.get(i).getUrl()
							+ "\" alt=\"\" " + "border=\"0\" /></html>";
					wv.loadDataWithBaseURL(null, html, "text/html", "utf-8",
							null);
				}
			}
		}
	}

	public class BtnpreListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (pageNum == 0) {
				Toast.makeText(getApplicationContext(), "已经是第一页",
						Toast.LENGTH_SHORT).show();
			} else {
				// This is the first item of the loaded page, e.g. 20 on page 2, so the previous
				// item is the last one of the page before.
				if (pageNum == (page - 1) * PAGESIZE) {
					initShow();
					pbShow();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							page--;
							pageNum--;
							qutus.clear();
							Parameters params = new Parameters();
							params.add("page", String.valueOf(page));
							params.add("pagesize", String.valueOf(PAGESIZE));
							JuheData
									.executeWithAPI(
											95,
											"http://japi.juhe.cn/joke/img/text.from",
											"get", params, new DataCallBack() {
												@Override
												public void resultLoaded(
														int err, String reason,
														String result) {
													if (err == 0) {
														qutus = new ArrayList<Qutu>();
														try {
															JSONArray jsonObjs = new JSONObject(
																	result)
																	.getJSONObject(
																			"result")
																	.getJSONArray(
																			"data");
															for (int i = 0; i < jsonObjs
																	.length(); i++) {
																JSONObject jsonobj = jsonObjs
																		.getJSONObject(i);
																String content = jsonobj
																		.getString("content");
																String updatetime = jsonobj
																		.getString("updatetime");
																String url = jsonobj
																		.getString("url");
																Qutu qutu = new Qutu(
																		content,
																		updatetime,
																		url);
																qutus.add(qutu);
															}
														} catch (JSONException e) {
															e.printStackTrace();
															qutus.clear();
														}
														Message msg = new Message();
														// A page reached by going back must be full; fewer
														// than PAGESIZE items counts as an error, which also
														// protects the fixed index used by ID_PRE.
														msg.what = qutus.size() < PAGESIZE ? ID_ERR : ID_PRE;
														handler.sendMessage(msg);

													} else {
														Message msg = new Message();
														msg.what = ID_ERR;
														handler.sendMessage(msg);
													}
													Looper.myLooper().quit();
												}
											});
							Looper.loop();

						}
					}).start();
				} else {
					initShow();
					pb.setVisibility(View.VISIBLE);
					pageNum--;
					// Going from pageNum 22 to 21 on page 2 gives local index 21 - 20 = 1.
					int i = pageNum - (page - 1) * PAGESIZE;
					tv.setText(qutus.get(i).getContent());
					tv_Time.setText(qutus.get(i).getUpdatetime());
					html = "<html><img src=\"" + qutus.get(i).getUrl()
							+ "\" alt=\"\" " + "border=\"0\" /></html>";
					wv.loadDataWithBaseURL(null, html, "text/html", "utf-8",
							null);
				}
			}
		}
	}

	/**
	 * Clears the caption, time and picture and scrolls back to the top before the next item is
	 * shown; the null check skips scrolling when the layout has no view with that id.
	 */
	private void initShow() {
		tv.setText("");
		tv_Time.setText("");
		wv.loadUrl("");
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);
		if (sv != null) {
			sv.smoothScrollTo(0, 0);
		}
	}

	/**
	 * The dialog starts out not cancelable, so the back key can't close it while a load is in
	 * progress.
	 */
	private void pbShow() {
		progressDialog.setCancelable(false);
		progressDialog.show();
		task = new TimerTask() {

			@Override
			public void run() {
				// After the delay the dialog becomes cancelable, so the onCancel listener set in
				// onCreate can finish the screen.
				progressDialog.setCancelable(true);
				task.cancel();
			}
		};
		// The delay is 5000 ms, so a load that never answers can be abandoned only after five
		// seconds.
		timer.schedule(task, 5000);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
