/*
 * Looks up which province, city and carrier a mobile number belongs to. Submitting the search view
 * stores the query in phoneString and calls getData, which shows the loading panel and starts a
 * worker thread that requests the lookup service and parses the reply into jo. The worker never
 * touches views. It posts ID_GET or ID_ERR to handler, which runs on the main thread and switches
 * between three panels: loading, main (the three fields) and result (a message). jsonResult and jo
 * are fields the worker writes before sending its message, so the handler reads them only after
 * they are set.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends Activity {
	private SearchView sv_phone;
	private LinearLayout ll_loading;
	private LinearLayout ll_main;
	private LinearLayout ll_result;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_carrier;
	private String phoneString;
	private TextView tv_result;
	/**
	 * Message codes shared by the worker thread and handler; the handler ignores any other value.
	 */
	private final int ID_ERR = 0;
	private final int ID_GET = 1;
	private String jsonResult;
	private JSONObject jo;

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing focus and turning off focusability each time the screen resumes keeps the
		// search view from holding input focus.
		sv_phone.clearFocus();
		sv_phone.setFocusable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("手机号归属地查询");
		actionBar.setDisplayHomeAsUpEnabled(true);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// Only the loading and main panels are hidden here; ll_result keeps whatever visibility
		// the layout gives it.
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		sv_phone = (SearchView) findViewById(R.id.sv_phone);
		// Opens the search view as a text field right away instead of a collapsed icon.
		sv_phone.onActionViewExpanded();
		sv_phone.setQueryHint("请输入手机号");
		sv_phone.setSubmitButtonEnabled(true);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_carrier = (TextView) findViewById(R.id.tv_carrier);
		sv_phone.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Kept in a field because the worker thread started by getData reads it from
				// there.
				phoneString = query;
				getData();
				View view = getWindow().peekDecorView();//关闭虚拟键盘 
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the search view's default handling; only a
				// submit starts a lookup.
				return false;
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				// The toast appears only when no reply came back at all; a reply with a non-zero
				// code or bad JSON shows just the panel message.
				if (null == jsonResult) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！",
							Toast.LENGTH_SHORT).show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_GET:
				try {
					// Each of the three keys must sit under showapi_res_body; a missing one
					// throws, so the panels below switch only after all three texts are set.
					tv_province.setText("省份："
							+ jo.getJSONObject("showapi_res_body").getString(
									"prov"));
					tv_city.setText("城市："
							+ jo.getJSONObject("showapi_res_body").getString(
									"city"));
					tv_carrier.setText("运营商："
							+ jo.getJSONObject("showapi_res_body").getString(
									"name"));
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without one of the fields shows no data, not an earlier number's.
					sendEmptyMessage(ID_ERR);
					return;
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		}

	};

	private void getData() {
		// Hiding both other panels keeps an earlier answer or error from showing while the new
		// request runs.
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		new Thread(new Runnable() {
			public void run() {
				String httpUrl = "http://apis.baidu.com/showapi_open_bus/mobile/find";
				String httpArg = "num=" + phoneString;
				// A null return is taken as no reply and goes to the else branch as ID_ERR.
				jsonResult = AllUtils.request(httpUrl, httpArg);

				if (null != jsonResult) {
					try {
						jo = new JSONObject(jsonResult);
						// Only a result code of 0 counts as success; a missing code key makes
						// getInt throw, which also ends in ID_ERR.
						if (jo.getInt("showapi_res_code") == 0) {
							Message msg = new Message();
							msg.what = ID_GET;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ID_ERR;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ID_ERR);
					}
				} else {
					Message msg = new Message();
					msg.what = ID_ERR;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, closes the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
