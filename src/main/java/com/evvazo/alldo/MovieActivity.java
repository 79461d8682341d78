/*
 * Lists films now showing in a city that the user types into a SearchView, and stores the last
 * successful city in the "movie" preferences. onCreate restores that city and calls getData at
 * once if one was saved; submitting a query sets cityname and calls getData again. getData runs a
 * JuheData request on a worker thread with its own Looper, stores the parsed reply in jo and posts
 * ID_GET or ID_ERR. The handler runs on the main thread, pulls the film rows into lists, saves the
 * city when error_code is 0, and shows either the list or the error panel.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieActivity extends Activity {
	private LinearLayout ll_loading;
	private RelativeLayout ll_main;
	private LinearLayout ll_result;
	private ListView lv;
	private TextView tv_result;
	private MyCustomAdapter mAdapter;
	private List<JSONObject> lists;
	private String jsonResult;
	private JSONObject jo;

	private SearchView sv;
	private SharedPreferences sp;//存取已经保存的城市状态
	private String cityname;//输入城市名称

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
				// jsonResult is assigned only after a reply parses and is never cleared, so the
				// toast appears only while no request in this activity has yet succeeded.
				if (jsonResult == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！",
							Toast.LENGTH_SHORT).show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			// 显示数据成功
			case ID_GET:
				// 获取数据
				lists = new ArrayList<JSONObject>();
				try {
					// A reply shaped {result:{data:[{data:[A,B]}]}} yields the rows A and B; if a
					// level is missing, the exception is thrown before the loop and lists stays
					// empty.
					JSONArray jsonObjs = ((JSONObject) jo.getJSONObject("result")
							.getJSONArray("data").get(0))
							.getJSONArray("data");
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonobj = jsonObjs.getJSONObject(i);
						lists.add(jsonobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// error_code 0 is the only case that saves the city and shows the list; any
					// other code puts the reply's reason text on the error panel.
					if (jo.getInt("error_code") == 0) {
						//存储城市名{可有可无}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("city", cityname);
						editor.commit();
						//显示电影信息
						lv.setAdapter(mAdapter);
						ll_loading.setVisibility(View.GONE);
						ll_main.setVisibility(View.VISIBLE);
						ll_result.setVisibility(View.GONE);
					}else{
						ll_loading.setVisibility(View.GONE);
						ll_main.setVisibility(View.GONE);
						ll_result.setVisibility(View.VISIBLE);
						tv_result.setText(jo.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("最近热映电影");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The empty default for "city" means no city has been saved yet.
		sp = getSharedPreferences("movie", Context.MODE_PRIVATE);
		cityname = sp.getString("city", "");
		
		lv = (ListView) findViewById(R.id.lv);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (RelativeLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		sv = (SearchView) findViewById(R.id.sv);
		// Shows the search field expanded instead of as an icon.
		sv.onActionViewExpanded();
		sv.setQueryHint("请输入城市名称");
		// false fills in the saved city without submitting it.
		sv.setQuery(cityname, false);
		sv.setSubmitButtonEnabled(true);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The submitted text becomes the city for the next getData, and the keyboard is
				// hidden after the request thread has started.
				cityname = query;
				getData();
				View view = getWindow().peekDecorView();  
                if (view != null) {  
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
                }  
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView itself, and nothing is fetched
				// until the query is submitted.
				return false;
			}

		});

		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		
		// The adapter is made once and reused for every reply, because it reads the lists field on
		// each call.
		mAdapter = new MyCustomAdapter();

		// A blank saved city skips the first request, so only the search field is shown until the
		// user submits.
		if(!"".equals(cityname)){
			getData();
		}
	}

	/**
	 * 使searchview不自动弹出软键盘
	 */
	@Override  
    protected void onResume() {  
        super.onResume();  
        // Clearing focus and making the field unfocusable stops it from taking focus again when
        // the activity returns.
        sv.clearFocus();  
        sv.setFocusable(false); 
    } 
	
	private void getData() {
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				//JuheData.executeWithAPI()没有在ui线程中执行时，要通过添加Looper来使用异步返回结果
				Looper.prepare(); 

				Parameters params = new Parameters();
				// The city is sent as given, even if empty or misspelled, and the service's
				// error_code decides the outcome.
				params.add("city", cityname);

				JuheData.executeWithAPI(94,
						"http://op.juhe.cn/onebox/movie/pmovie", "get",
						params, new DataCallBack() {
							@Override
							public void resultLoaded(int err, String reason,
									String result) {
								// A non-zero err sends the generic error message, and the reason
								// argument is not used.
								if (err == 0) {
									try {
										// jo must be set before sendMessage, because the handler
										// reads it as soon as ID_GET arrives.
										jo = new JSONObject(result);
										// jsonResult is set only after the reply parses; a reply
										// that fails to parse is reported as an error.
										jsonResult = result;
										// 显示最新电影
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
								// Quitting ends Looper.loop so the worker thread can finish, and
								// it runs on every outcome, including parse failures.
								Looper.myLooper().quit();
							}
						});

				// Blocks this thread and dispatches messages until the callback calls quit.
				Looper.loop();
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * One loader, tied to this activity, serves all rows.
		 */
		private AsyncImageLoader imageLoader = new AsyncImageLoader(MovieActivity.this);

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
			// Only a new row view is inflated and given a ViewHolder, and a recycled view gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.movie_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
				holder.tv_playdate = (TextView) convertView.findViewById(R.id.tv_playdate);
				holder.tv_showname = (TextView) convertView.findViewById(R.id.tv_showname);
				holder.tv_subhead = (TextView) convertView.findViewById(R.id.tv_subhead);
				holder.tv_story = (TextView) convertView.findViewById(R.id.tv_story);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.tv_title.setText(lists.get(position).getString("tvTitle"));
				holder.tv_grade.setText("评分："+ lists.get(position).getString("grade"));
				holder.tv_playdate.setText(lists.get(position).getJSONObject("playDate").getString("showname")
								+ "："
								+ lists.get(position).getJSONObject("playDate").getString("data2"));
				//获取主演信息
				JSONObject jstar = lists.get(position).getJSONObject("star").getJSONObject("data");
				String starString = "主演：";
				// Stars sit under keys "1", "2" and so on and are read in order until a number is
				// missing. Keys {"1":A,"2":B} give the label followed by A、B, and without key "1"
				// only the label remains.
				for (int i = 1; jstar.has(String.valueOf(i)); i++) {
					if(i > 1)
						starString += "、";
					starString += jstar.getJSONObject(String.valueOf(i)).getString("name");
				}
				holder.tv_showname.setText(starString);
				
				holder.tv_subhead.setText(lists.get(position).getString("subHead"));
				holder.tv_story.setText("剧情："
						+ lists.get(position).getJSONObject("story")
								.getJSONObject("data").getString("storyBrief"));
				
				//显示图片使用线程或是handle会随着拉列表而出现混乱
				String imgUrl = lists.get(position).getString("iconaddress");
				// The tag holds the URL for the row this view now shows, and the placeholder
				// replaces any bitmap left over from a recycled row.
				holder.iv.setTag(imgUrl);
				holder.iv.setImageResource(R.drawable.loadingfont);
				// An empty iconaddress hides the image, so the other branch must make it visible
				// again on recycled views.
				if (TextUtils.isEmpty(imgUrl)) {
					holder.iv.setVisibility(View.GONE);
				}else{
					// If loadImage returns a bitmap it is shown at once; on null the placeholder
					// stays.
					Bitmap bitmap = imageLoader.loadImage(holder.iv, imgUrl);
					holder.iv.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						holder.iv.setImageBitmap(bitmap);
					}
				}
				
			} catch (JSONException e) {
				// A missing field stops filling this row, and the fields after it keep the
				// recycled view's values.
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's six text views and its image view so that reused rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView tv_title;
		public TextView tv_grade;
		public TextView tv_playdate;
		public TextView tv_showname;
		public TextView tv_subhead;
		public TextView tv_story;
		public ImageView iv;
	}
}
