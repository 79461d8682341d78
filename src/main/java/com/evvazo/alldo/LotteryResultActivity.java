/*
 * Shows the latest ten draw results for one lottery, chosen by the lotteryCode intent extra.
 * getData shows the loading panel and starts a background thread. That thread sends an HTTP
 * request through AllUtils.request, parses the JSON reply into the lists field and posts ID_GET or
 * ID_ERR to the handler. The handler runs on the main thread and either binds a fresh
 * MyCustomAdapter over lists or shows the error panel. The refresh menu item runs the same path
 * again.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryResultActivity extends Activity {
	private String lotteryCode;
	private LinearLayout ll_loading;
	private LinearLayout ll_main;
	private LinearLayout ll_result;
	private ListView lv_lotteryresultlist;
	private TextView tv_result;
	private MyCustomAdapter mAdapter;
	private List<JSONObject> lists;
	private String jsonResult;
	private JSONObject jo;
	
	// 消息标识
	private final int ID_ERR = 0x00;
	private final int ID_GET = 0x01;
	// 创建匿名内部类 并重写Handler的handleMessage函数
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// 接收到消息后不上网处理相关逻辑
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求出错
			case ID_ERR:
				// jsonResult is null only when AllUtils.request returned null, so the toast marks
				// a failed request; a reply that arrived but reported an error shows only the
				// panel.
				if (jsonResult == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			// 显示数据成功
			case ID_GET:
				// A new adapter is built on each success so the list reads the lists object that
				// the worker thread has just filled.
				mAdapter = new MyCustomAdapter();
				lv_lotteryresultlist.setAdapter(mAdapter);
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotteryresult);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("彩票查询");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		lotteryCode = getIntent().getStringExtra("lotteryCode");

		lv_lotteryresultlist = (ListView) findViewById(R.id.lv_lotteryresultlist);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		// Both panels start hidden, and getData switches to the loading panel straight away.
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		
		getData();
	}
	
	private void getData(){
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://apis.baidu.com/apistore/lottery/lotteryquery";
				// recordcnt=10 asks for ten records, and lotteryCode is appended exactly as it
				// came from the intent.
				String httpArg = "lotterycode=" + lotteryCode + "&recordcnt=10";
				// jsonResult, jo and lists are written on this worker thread and read by the
				// handler only after a message has been posted.
				jsonResult = AllUtils.request(httpUrl, httpArg);
				
				if (jsonResult != null) {
					try {
						jo = new JSONObject(jsonResult);
						//获取成功
						if(jo.getInt("errNum") == 0) {
							//获取数据
							lists = new ArrayList<JSONObject>();
							// A missing retData or data key is only logged, and ID_GET is still
							// sent with whatever rows were collected, possibly none.
							try {
								JSONArray jsonObjs = jo.getJSONObject("retData").getJSONArray("data");
								for (int i = 0; i < jsonObjs.length(); i++) {
									JSONObject jsonobj = jsonObjs.getJSONObject(i);
									lists.add(jsonobj);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Message msg = new Message();
							msg.what = ID_GET;
							handler.sendMessage(msg);
						} else{
							Message msg = new Message();
							msg.what = ID_ERR;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable reply leaves jsonResult non-null, so the error panel
						// appears without the toast.
						handler.sendEmptyMessage(ID_ERR);
					}
				// 请求失败
				} else {
					Message msg = new Message();
					msg.what = ID_ERR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchfresh, menu);
		
		// The shared menu resource also holds a search item, which is hidden here so that only
		// refresh is offered.
		menu.findItem(R.id.action_search).setVisible(false);
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Refresh restarts the whole request, and lists keeps its old rows unless the new
				// reply has errNum 0.
				getData();
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is the up arrow enabled in onCreate and closes the activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads rows straight from lists, position by position, and uses the position as the item id.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: only a new view is inflated and given a ViewHolder in its
			// tag, and a reused one gets its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lotteryresultlist_item,
						null);
				holder = new ViewHolder();
				holder.tv_openCode = (TextView) convertView.findViewById(R.id.tv_openCode);
				holder.tv_expect = (TextView) convertView.findViewById(R.id.tv_expect);
				holder.tv_openTime = (TextView) convertView.findViewById(R.id.tv_openTime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// get(...).toString() renders any JSON value type, while a missing key throws
				// JSONException; the exception is logged and the fields not yet set keep the
				// recycled view's text.
				holder.tv_openCode.setText("开奖：" + lists.get(position).get("openCode").toString());
				holder.tv_expect.setText("期号：" + lists.get(position).get("expect").toString());
				holder.tv_openTime.setText("开奖时间：" + lists.get(position).get("openTime").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches the three text views of a row so that getView skips findViewById when a view is
	 * reused.
	 */
	public static class ViewHolder {
		public TextView tv_openCode;
		public TextView tv_expect;
		public TextView tv_openTime;
	}
}
