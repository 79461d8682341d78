/*
 * Shows one riddle at a time, fetched over HTTP. The start button hides the start panel and calls
 * getData, which shows the loading panel and runs the request on a worker thread. The worker
 * stores the raw reply in jsonResult and the parsed object in jo, then posts ID_GET or ID_ERR to
 * handler. Handler runs on the main thread: it fills the title and the hidden answer from jo and
 * switches which of the loading, main and result panels is visible. The see-answer button reveals
 * the answer, and the next button runs getData again.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessActivity extends Activity {

	private LinearLayout ll_loading;
	private LinearLayout ll_main;
	private LinearLayout ll_result;
	private LinearLayout ll_start;
	private TextView tv_result;
	private TextView tv_Title;
	private TextView tv_Answer;
	private Button btn_start;
	private Button btn_seeanswer;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("猜一猜");
		actionBar.setDisplayHomeAsUpEnabled(true);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_Answer = (TextView) findViewById(R.id.tv_Answer);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_seeanswer = (Button) findViewById(R.id.btn_seeanswer);
		btn_next = (Button) findViewById(R.id.btn_next);

		// Only the start panel is visible at first; every other panel waits for getData or the
		// handler to show it.
		ll_start.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);

		btn_start.setOnClickListener(btn_start_listener);
		btn_seeanswer.setOnClickListener(btn_seeanswer_listener);
		btn_next.setOnClickListener(btn_next_listener);
	}

	private View.OnClickListener btn_start_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ll_start.setVisibility(View.GONE);
			getData();
		}
	};

	private View.OnClickListener btn_seeanswer_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btn_seeanswer.setVisibility(View.GONE);
			tv_Answer.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener btn_next_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getData();
		}
	};

	private void getData() {
		// Shows only the loading panel, so a previous riddle or error message is hidden while the
		// request runs, both on start and on next.
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);

		// The request runs off the main thread, and its results reach the views only through
		// handler messages, because views must be touched on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String httpUrl = "http://apis.baidu.com/myml/c1c/c1c";
				String httpArg = "id=-1";
				// jsonResult and jo are fields written here and read later by handler, so each
				// message is sent only after they are set.
				jsonResult = AllUtils.request(httpUrl, httpArg);

				// A null response, or one that is not valid JSON, sends ID_ERR.
				if (jsonResult != null) {
					try {
						jo = new JSONObject(jsonResult);
						Message msg = new Message();
						msg.what = ID_GET;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ID_ERR);
					}
				} else {
					Message msg = new Message();
					msg.what = ID_ERR;
					handler.sendMessage(msg);
				}

			};
		}).start();
	}

	/**
	 * Message codes shared by the worker thread and handler.
	 */
	private final int ID_ERR = 0;
	private final int ID_GET = 1;
	private String jsonResult;
	private JSONObject jo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				// The toast appears only when no reply came at all; a reply that failed to parse
				// goes straight to the no-data panel without it.
				if (jsonResult == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT)
							.show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_GET:
				try {
					tv_Title.setText(jo.getString("Title"));
					tv_Answer.setText(jo.getString("Answer"));
					// Each new riddle hides its answer again and brings back the see-answer button
					// that the previous reveal hid.
					tv_Answer.setVisibility(View.GONE);
					btn_seeanswer.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without the riddle or its answer shows no data, not the last riddle.
					sendEmptyMessage(ID_ERR);
					return;
				}

				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate closes this screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
