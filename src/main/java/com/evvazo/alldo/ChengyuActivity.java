/*
 * Looks up a Chinese idiom typed into a search field and shows the reply's fields on screen.
 * Submitting a query stores it in cyString and calls getData, which shows the loading panel and
 * starts a worker thread; the SDK callback parses the reply into jo and posts ID_GET or ID_ERR to
 * handler, which runs on the main thread and fills the views. The fields cyString, jo and
 * jsonResult are written on the worker and read by handler. The two word lists in the reply become
 * buttons, and tapping one submits that word again, so the whole cycle repeats for it.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengyuActivity extends Activity {
	/**
	 * ll_loading, ll_main and ll_result are the three panels; getData and each handler branch show
	 * one of them and hide the other two.
	 */
	private LinearLayout ll_loading, ll_main, ll_result, rl_ty, rl_fy;
	private RelativeLayout rl_1, rl_2, rl_3, rl_4, rl_5, rl_6, rl_7, rl_8, rl_9;
	private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_result;
	private SearchView sv_cy;
	private ScrollView sv;
	/**
	 * ID_ERR and ID_GET are the message codes passed from the worker to handler in msg.what.
	 */
	private final int ID_ERR = 0, ID_GET = 1;
	private JSONObject jo;
	private String jsonResult, cyString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chengyu);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("成语查询");
		actionBar.setDisplayHomeAsUpEnabled(true);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
		rl_5 = (RelativeLayout) findViewById(R.id.rl_5);
		rl_6 = (RelativeLayout) findViewById(R.id.rl_6);
		rl_7 = (RelativeLayout) findViewById(R.id.rl_7);
		rl_8 = (RelativeLayout) findViewById(R.id.rl_8);
		rl_9 = (RelativeLayout) findViewById(R.id.rl_9);
		rl_ty = (LinearLayout) findViewById(R.id.rl_ty);
		rl_fy = (LinearLayout) findViewById(R.id.rl_fy);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		tv_7 = (TextView) findViewById(R.id.tv_7);
		sv = (ScrollView) findViewById(R.id.sv);

		// Neither the loading panel nor the main panel shows until the first query is submitted.
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);

		sv_cy = (SearchView) findViewById(R.id.sv_cy);
		// Opens the search view already expanded as a text field rather than as a collapsed icon.
		sv_cy.onActionViewExpanded();
		sv_cy.setQueryHint("请输入成语");
		sv_cy.setSubmitButtonEnabled(true);
		sv_cy.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Kept in a field because the worker thread reads cyString when it builds the
				// request parameters.
				cyString = query;
				getData();
				// peekDecorView can return null before the window has a decor view, so the
				// keyboard is hidden only when one exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) ChengyuActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Returning true marks the submit as handled, so SearchView takes no default
				// action of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to SearchView's default handling; nothing is
				// fetched until submit.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dropping focus on resume keeps the search field from taking focus when the screen comes
		// back.
		sv_cy.clearFocus();
		sv_cy.setFocusable(false);
	}

	/**
	 * Created with the no-argument constructor during field setup on the main thread, so it is
	 * bound to the main looper and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				// jsonResult is only set after a reply parses, so the network toast appears only
				// while no reply has yet parsed.
				if (jsonResult == null)
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_GET:
				try {
					// An error_code of 0 shows the result fields; any other value shows the
					// reply's reason text in the result panel.
					int errorCode = jo.getInt("error_code");
					// Scrolls back to the top so each new result starts at its first row.
					sv.smoothScrollTo(0, 0);
					if (errorCode == 0) {
						tv_1.setText(jo.getJSONObject("result").getString("pinyin"));
						tv_2.setText(jo.getJSONObject("result").getString("chengyujs"));
						tv_3.setText(jo.getJSONObject("result").getString("from_"));
						tv_4.setText(jo.getJSONObject("result").getString("example"));
						tv_5.setText(jo.getJSONObject("result").getString("yufa"));
						tv_6.setText(jo.getJSONObject("result").getString("ciyujs"));
						tv_7.setText(jo.getJSONObject("result").getString("yinzhengjs"));

						// getString turns a JSON null into the text "null", so each row whose
						// field is null in the reply is hidden and the rest are shown.
						if (tv_1.getText().equals("null"))
							rl_1.setVisibility(View.GONE);
						else
							rl_1.setVisibility(View.VISIBLE);
						if (tv_2.getText().equals("null"))
							rl_2.setVisibility(View.GONE);
						else
							rl_2.setVisibility(View.VISIBLE);
						if (tv_3.getText().equals("null"))
							rl_3.setVisibility(View.GONE);
						else
							rl_3.setVisibility(View.VISIBLE);
						if (tv_4.getText().equals("null"))
							rl_4.setVisibility(View.GONE);
						else
							rl_4.setVisibility(View.VISIBLE);
						if (tv_5.getText().equals("null"))
							rl_5.setVisibility(View.GONE);
						else
							rl_5.setVisibility(View.VISIBLE);
						if (tv_6.getText().equals("null"))
							rl_6.setVisibility(View.GONE);
						else
							rl_6.setVisibility(View.VISIBLE);
						if (tv_7.getText().equals("null"))
							rl_7.setVisibility(View.GONE);
						else
							rl_7.setVisibility(View.VISIBLE);

						// A null list hides row 8; otherwise the value is read as an array and
						// each entry becomes a button.
						if (jo.getJSONObject("result").getString("tongyi").equals("null")) {
							rl_8.setVisibility(View.GONE);
						} else {
							try {
								rl_8.setVisibility(View.VISIBLE);
								// Clears the buttons left from the previous lookup so lists do not
								// pile up across queries.
								rl_ty.removeAllViewsInLayout();
								JSONArray jsonObjs = jo.getJSONObject("result").getJSONArray("tongyi");
									for (int i = 0; i < jsonObjs.length(); i++) {
										// Each array entry's toString is the button label, e.g. a
										// two-entry array gives two buttons.
										final String str = jsonObjs.get(i).toString();
										final Button btn = new Button(ChengyuActivity.this);
										btn.setText(str);
										btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
										btn.setBackground(ResourcesCompat.getDrawable(ChengyuActivity.this.getResources(),
												R.drawable.flatbutton_white, null));
										btn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												cyString = btn.getText().toString();
												// Passing true submits the query, which calls
												// onQueryTextSubmit and so starts a new lookup for
												// the tapped word.
												sv_cy.setQuery(cyString, true);
											}
										});
										// Wrap-content size lets each button fit its own label.
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										rl_ty.addView(btn, lp);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
						if (jo.getJSONObject("result").getString("fanyi").equals("null")) {
							rl_9.setVisibility(View.GONE);
						} else {
							try {
								rl_9.setVisibility(View.VISIBLE);
								// Same clearing as for row 8, so this list holds only the current
								// lookup's words.
								rl_fy.removeAllViewsInLayout();
								JSONArray jsonObjs = jo.getJSONObject("result").getJSONArray("fanyi");
								for (int i = 0; i < jsonObjs.length(); i++) {
									final String str = jsonObjs.get(i).toString();
									final Button btn = new Button(ChengyuActivity.this);
									btn.setText(str);
									btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
									btn.setBackground(ResourcesCompat.getDrawable(ChengyuActivity.this.getResources(), R.drawable.flatbutton_white, null));
									btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											cyString = btn.getText().toString();
											sv_cy.setQuery(cyString, true);
										}
									});
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									rl_fy.addView(btn, lp);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Success ends with only the main panel showing.
						ll_loading.setVisibility(View.GONE);
						ll_main.setVisibility(View.VISIBLE);
						ll_result.setVisibility(View.GONE);
					} else {
						// A nonzero error_code ends with only the result panel showing, holding
						// the reply's reason text.
						ll_loading.setVisibility(View.GONE);
						ll_main.setVisibility(View.GONE);
						ll_result.setVisibility(View.VISIBLE);
						tv_result.setText(jo.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows only the loading panel, then runs the request on a new thread so the main thread stays
	 * free.
	 */
	private void getData() {
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a looper for this new thread; it must come before Looper.loop below and
				// before the callback's call to myLooper.
				Looper.prepare();
				Parameters params = new Parameters();
				// cyString is read here on the worker, at the time the thread runs.
				params.add("word", cyString);
				// Sends a GET request with the word parameter; the callback receives the SDK's
				// error code, a reason and the raw reply text.
				JuheData.executeWithAPI(157, "http://v.juhe.cn/chengyu/query", "get", params,
						new DataCallBack() {
							@Override
							public void resultLoaded(int err, String reason, String result) {
								// err 0 only means a reply arrived; its own error_code is checked
								// later by handler.
								if (err == 0) {
									try {
										// jo is set before the message is sent, so handler finds
										// it in place when ID_GET runs.
										jo = new JSONObject(result);
										jsonResult = result;
										Message msg = new Message();
										msg.what = ID_GET;
										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not valid JSON is reported as ID_ERR,
										// leaving jsonResult as it was.
										handler.sendEmptyMessage(ID_ERR);
									}
								} else {
									Message msg = new Message();
									msg.what = ID_ERR;
									handler.sendMessage(msg);
								}
								// Quitting this thread's looper lets Looper.loop return, so run
								// ends and the thread finishes; the posted messages go to the main
								// looper and are not affected.
								Looper.myLooper().quit();
							}
						});
				// Blocks here and keeps this thread running until the answer has been handed on.
				Looper.loop();
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow enabled in onCreate closes this screen.
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
