/*
 * Pages through captioned pictures, fetched PAGESIZE at a time from a remote service. onCreate
 * loads page 1 on a worker thread that runs its own Looper. The callback parses the reply into
 * qutus and posts ID_NEXT, ID_PRE or ID_ERR to handler, which fills the caption, time and web view
 * on the main thread. The next and previous listeners move pageNum by one and show the entry
 * straight from qutus. At a page boundary they instead fetch the neighbouring page and show its
 * first or last entry. page, pageNum and qutus are shared between the listeners, the workers and
 * handler.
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

public class PicActivity extends Activity {

	private WebView wv;
	private TextView tv;
	private TextView tv_Time;
	private ProgressBar pb;
	private Timer timer;
	/**
	 * Holds the pending task from pbShow; each call replaces it, and the task cancels itself once
	 * it has run.
	 */
	TimerTask task = null;

	/**
	 * Holds only the current page, in server order: index i is entry (page - 1) * PAGESIZE + i
	 * overall.
	 */
	private List<Qutu> qutus;
	/**
	 * pageNum stays within (page - 1) * PAGESIZE .. page * PAGESIZE - 1. For example, page 2
	 * covers 20..39.
	 */
	private int page;
	private int pageNum;
	private final int PAGESIZE = 20;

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

		// Colour 0 is fully transparent, so the layout behind the web view shows through.
		wv.setBackgroundColor(0); // 设置背景色
		WebSettings webSettings = wv.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);// 将进度条的进度修改成指定的新的进度数值
				// The bar is hidden once a page finishes loading; handler and the listeners make
				// it visible again before each new load.
				if (newProgress == 100) {// 如果进度已经达到100%
					pb.setVisibility(View.GONE);// 隐藏进度条
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		final Button btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new BtnpreListener());
		final Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new BtnnextListener());

		// Starts at the first entry of page 1, so pageNum is within 0..19 as the page invariant
		// requires.
		page = 1;
		pageNum = 0;
		// true makes the timer's thread a daemon, so it does not keep the process alive.
		timer = new Timer(true);

		// The dialog is built once. Its cancel listener closes the screen, which can happen only
		// after pbShow's delay has made the dialog cancellable.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
		}
		progressDialog.show();
		// Locks the dialog against cancelling for the first 5000 ms of the initial load.
		pbShow();
		
		new Thread(new Runnable() {
			public void run() {
				// Looper.prepare gives this worker a message queue. Looper.loop at the end blocks
				// the thread until the callback has handed on the answer.
				Looper.prepare();
				Parameters params = new Parameters();
				params.add("page", String.valueOf(page));
				params.add("pagesize", String.valueOf(PAGESIZE)); // 返回结果的数量

				JuheData.executeWithAPI(95,
						"http://japi.juhe.cn/joke/img/text.from", "get",
						params, new DataCallBack() {
							@Override
							public void resultLoaded(final int err, String reason,
									final String result) {
								// err 0 means success. A reply that fails to parse or holds no
								// entries is reported as ID_ERR.
								if (err == 0) {
									// A fresh list replaces the old one, so handler reads only
									// this page.
									qutus = new ArrayList<Qutu>();
									try {
										JSONObject jsobj = new JSONObject(result);
										JSONArray jsonObjs = jsobj.getJSONObject(
												"result").getJSONArray("data");

										for (int i = 0; i < jsonObjs.length(); i++) {
											JSONObject jsonobj = jsonObjs
													.getJSONObject(i);

											String content = jsonobj
													.getString("content");
											String updatetime = jsonobj
													.getString("updatetime");
											String url = jsonobj.getString("url");

											Qutu qutu = new Qutu(content,
													updatetime, url);
											qutus.add(qutu);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A partly parsed page is dropped entirely, so the check
										// below sends ID_ERR instead of showing an incomplete
										// list.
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
								// Quitting on both branches lets Looper.loop return, so the worker
								// thread ends.
								Looper.myLooper().quit();
							}
						});
				Looper.loop();
			};
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Closes the dialog before the screen goes away, so it is not left showing.
		progressDialog.dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread with the screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Clears the caption, time and web view and scrolls to the top before another entry loads; the
	 * scroll view lookup is checked for null.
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

	private void pbShow() {
		// Back cannot abort the load at once. After 5000 ms the timer task makes the dialog
		// cancellable, and cancelling it finishes the screen.
		progressDialog.setCancelable(false);
		progressDialog.show();
		task = new TimerTask() {
			@Override
			public void run() {
				progressDialog.setCancelable(true);
				task.cancel();// 将原任务从队列中移除
			}
		};
		// Each call schedules a new one-shot task on the same timer; onDestroy cancels the timer
		// together with any task still waiting.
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

	private final int ID_ERR = 0;
	private final int ID_NEXT = 1;
	private final int ID_PRE = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed load disables both buttons, so no paging is possible from that state.
			case ID_ERR:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网速不给力哦！",
						Toast.LENGTH_SHORT).show();
				final Button btn_pre = (Button) findViewById(R.id.btn_pre);
				btn_pre.setEnabled(false);
				final Button btn_next = (Button) findViewById(R.id.btn_next);
				btn_next.setEnabled(false);
				break;
			// Shows index 0, the first entry of the page just loaded. This matches pageNum both at
			// start (0) and after crossing forward into a new page.
			case ID_NEXT:
				pb.setVisibility(View.VISIBLE);
				tv.setText(qutus.get(0).getContent());
				tv_Time.setText(qutus.get(0).getUpdatetime());
				wv.loadUrl(qutus.get(0).getUrl());
				progressDialog.dismiss();
				break;
			// ID_PRE shows index PAGESIZE - 1, the last entry of a full page, matching pageNum at
			// the page end.
			case ID_PRE:
				pb.setVisibility(View.VISIBLE);
				tv.setText(qutus.get(PAGESIZE - 1).getContent());
				tv_Time.setText(qutus.get(PAGESIZE - 1).getUpdatetime());
				wv.loadUrl(qutus.get(PAGESIZE - 1).getUrl());
				progressDialog.dismiss();
				break;
			}
		};
	};
	private CustomProgressDialog progressDialog = null; // 自定义进度条

	public class BtnnextListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// pageNum 999 is treated as the last entry, and so is the last entry of a page shorter
			// than PAGESIZE, the server's last.
			if (pageNum == 999 || qutus.size() < PAGESIZE
					&& pageNum == (page - 1) * PAGESIZE + qutus.size() - 1) {
				Toast.makeText(getApplicationContext(), "已经是最后一页",
						Toast.LENGTH_SHORT).show();
			} else if (pageNum == page * PAGESIZE - 1) {
				initShow();
				pbShow();
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						// Both are advanced on the worker before the request, so page 1 with
						// pageNum 19 becomes page 2 with pageNum 20, the first entry of page 2.
						page++;
						pageNum++;
						qutus.clear();
						Parameters params = new Parameters();
						params.add("page", String.valueOf(page));
						params.add("pagesize", String.valueOf(PAGESIZE));

						JuheData.executeWithAPI(95,
								"http://japi.juhe.cn/joke/img/text.from",
								"get", params, new DataCallBack() {
									@Override
									public void resultLoaded(final int err,
											String reason, final String result) {
										if (err == 0) {
											qutus = new ArrayList<Qutu>();
											try {
												JSONObject jsobj = new JSONObject(
														result);
												JSONArray jsonObjs = jsobj
														.getJSONObject("result")
														.getJSONArray("data");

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
															content, updatetime,
															url);
													qutus.add(qutu);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												qutus.clear();
											}
											Message msg = new Message();
											// With the new page loaded, ID_NEXT shows index 0,
											// which matches the pageNum just set.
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
				// Inside a page, the list index is pageNum minus the page's first number: page 2
				// with pageNum 25 gives index 5.
				initShow();
				pb.setVisibility(View.VISIBLE);
				pageNum++;
				int i = pageNum - (page - 1) * PAGESIZE;
				tv.setText(qutus.get(i).getContent());
				tv_Time.setText(qutus.get(i).getUpdatetime());
				wv.loadUrl(qutus.get(i).getUrl());
			}
		}
	}

	public class BtnpreListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// pageNum 0 is the first entry of page 1, so there is nothing earlier to show.
			if (pageNum == 0) {
				Toast.makeText(getApplicationContext(), "已经是第一页",
						Toast.LENGTH_SHORT).show();
			} else if (pageNum == (page - 1) * PAGESIZE) {
				initShow();
				pbShow();
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						// Stepping back turns page 2 with pageNum 20 into page 1 with pageNum 19,
						// the last index of page 1, which ID_PRE displays.
						page--;
						pageNum--;
						qutus.clear();
						Parameters params = new Parameters();
						params.add("page", String.valueOf(page));
						params.add("pagesize", String.valueOf(PAGESIZE));

						JuheData.executeWithAPI(95,
								"http://japi.juhe.cn/joke/img/text.from",
								"get", params, new DataCallBack() {
									@Override
									public void resultLoaded(final int err,
											String reason, final String result) {
										if (err == 0) {
											qutus = new ArrayList<Qutu>();
											try {
												JSONObject jsobj = new JSONObject(
														result);
												JSONArray jsonObjs = jsobj
														.getJSONObject("result")
														.getJSONArray("data");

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
															content, updatetime,
															url);
													qutus.add(qutu);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												qutus.clear();
											}
											Message msg = new Message();
											// The previous page must be full for index PAGESIZE -
											// 1 to exist, so a shorter or empty reply is sent as
											// ID_ERR.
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
				// Example: on page 2, pageNum 21 becomes 20, which gives index 0.
				pageNum--;
				int i = pageNum - (page - 1) * PAGESIZE;
				tv.setText(qutus.get(i).getContent());
				tv_Time.setText(qutus.get(i).getUpdatetime());
				wv.loadUrl(qutus.get(i).getUrl());
			}
		}
	}
}
