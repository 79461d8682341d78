/*
 * Looks up a tourist spot and shows its name, phone, rating, summary, details, ticket price,
 * opening hours and notices, fetching the JSON on a worker thread so the UI thread never waits on
 * the network. A spot comes either from a search submit, where getData turns the name into pinyin
 * for the query, or from a "spot" intent extra holding a ready request line. Both paths bump the
 * shared lastRequest counter and post ID_GET or ID_ERR to the handler, with that number in arg1.
 * On the UI thread the handler drops stale replies, fills the views and shows exactly one of the
 * loading, main and result layouts.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotActivity extends Activity{
	private SearchView sv_spot;
	private TextView tv_result, tv_name, tv_telephone, tv_abstract, tv_description, tv_price, tv_open_time, tv_attention;
	private RatingBar rb;
	private ScrollView sv;
	private LinearLayout ll_loading, ll_main, ll_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("景点查询");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
		ll_main = (LinearLayout)findViewById(R.id.ll_main);
		ll_result = (LinearLayout)findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		rb = (RatingBar) findViewById(R.id.rb);
		tv_abstract = (TextView) findViewById(R.id.tv_abstract);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_open_time = (TextView) findViewById(R.id.tv_open_time);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		
		sv = (ScrollView)findViewById(R.id.sv);
		
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		
		sv_spot = (SearchView) findViewById(R.id.sv_spot);
		sv_spot.onActionViewExpanded();
		sv_spot.setQueryHint("请输入景点名称");
		sv_spot.setSubmitButtonEnabled(true);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		
		//设置搜索框的监听事件
		sv_spot.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Kept in a field because getData's worker thread reads it rather than taking a
				// parameter.
				spotString = query;
				getData();
				//收起软键盘  
				View view = getWindow().peekDecorView();
				// Hides the soft keyboard from the decor view's window; if the decor view does not
				// exist yet, there is no window token to use, so the step is skipped.
				if ( view != null) {
					InputMethodManager inputmanger = (InputMethodManager)
							getSystemService( INPUT_METHOD_SERVICE );
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
			
		});

		// The extra carries a full request line split at its first "?": for "a?b=c", i is 1, the
		// address is "a" and the argument is "b=c".
		fromline = getIntent().getStringExtra("spot");
		if(fromline != null ){
			//加载动画开始
	        ll_loading.setVisibility(View.VISIBLE);
	        ll_main.setVisibility(View.GONE);
	        ll_result.setVisibility(View.GONE);
			// Taken on the UI thread before the worker starts, so a search submitted later gets a
			// higher number and wins.
			final int request = ++lastRequest;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//进行网络请求，"?"之前为地址，之后为参数
					String httpUrl = null;
					String httpArg = null;
					int i = fromline.indexOf("?");
					fromline.substring(0, i);
					System.out.println(fromline.substring(0, i));
					System.out.println(fromline.substring(i+1, fromline.length()));
					httpUrl = fromline.substring(0, i);
					httpArg = fromline.substring(i+1, fromline.length());
					// The reply travels in the message; the handler keeps it in jo and jsonResult on
					// the UI thread.
					String jsonResult = AllUtils.request(httpUrl, httpArg);
					System.out.println(jsonResult);
					// A null reply means the request itself failed; it goes out as ID_ERR with no
					// obj, which is what makes the handler show the network toast.
					if (jsonResult != null) {
						try {
							JSONObject jo = new JSONObject(jsonResult);
							// Only an "error" value of 0 counts as a hit; any other value still
							// passes the text along, but as ID_ERR.
							if (jo.getInt("error") == 0) {
								Message msg = new Message();
								msg.what = ID_GET;
								msg.obj = jsonResult;
								msg.arg1 = request;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = ID_ERR;
								msg.obj = jsonResult;
								msg.arg1 = request;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.obtainMessage(ID_ERR, request, 0, jsonResult).sendToTarget();
						}
					} else {
						Message msg = new Message();
						msg.what = ID_ERR;
						msg.arg1 = request;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	};

	private String fromline;

	private JSONObject jo;

	private String spotString;

	private final int ID_ERR = 0, ID_GET = 1;
	private String jsonResult;
	/**
	 * Counts the requests made; the handler takes only the newest one's reply, so an earlier
	 * search that lands late neither shows nor mixes with it.
	 */
	private int lastRequest;
	/**
	 * Created during construction on the UI thread, so it handles every message there, and view
	 * updates from both worker paths are safe.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != lastRequest)
				return;
			// Stored for error messages too; in ID_ERR a null here tells a failed request apart
			// from a reply that reported an error.
			jsonResult = (String) msg.obj;
			switch (msg.what) {
			case ID_GET: {
				try {
					jo = new JSONObject(jsonResult);
					sv.smoothScrollTo(0, 0);
					tv_name.setText(jo.getJSONObject("result").getString("name"));
					tv_telephone.setText("电话："+jo.getJSONObject("result").getString("telephone"));
					// The star field arrives as a string and is parsed to a float, so "4.5" gives
					// four and a half stars.
					rb.setRating(Float.parseFloat(jo.getJSONObject("result").getString("star")));
					
					String tempString;
					SpannableStringBuilder style;
					// An empty abstract is shown as the placeholder text rather than a bare
					// heading.
					if (jo.getJSONObject("result").getString("abstract").equals("")) {
						tempString = "摘要\n无";
					} else {
						tempString = "摘要\n"+jo.getJSONObject("result").getString("abstract");
					}
					style = new SpannableStringBuilder(tempString);    
					// Colours only the heading before the newline: characters 0 up to, but not
					// including, 2, which is the two-character heading.
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_abstract.setText(style);
					
					tempString = "详细\n"+jo.getJSONObject("result").getString("description");
					style = new SpannableStringBuilder(tempString);    
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_description.setText(style);
					tempString = "票价\n"+jo.getJSONObject("result").getJSONObject("ticket_info").getString("price");
					style = new SpannableStringBuilder(tempString);    
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_price.setText(style);
					
					tempString = "开放时间\n"+jo.getJSONObject("result").getJSONObject("ticket_info").getString("open_time");
					style = new SpannableStringBuilder(tempString);    
					// This heading is four characters long, so the span ends at 4 instead of 2.
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_open_time.setText(style);
					
					
					// Looks for the quoted key anywhere in the raw reply. Without it, the view is
					// cleared so a previous spot's notices do not remain.
					if (jsonResult.indexOf("\"attention\"") != -1) {
						JSONArray joArray = jo.getJSONObject("result").getJSONObject("ticket_info").getJSONArray("attention");
						tempString = "注意事项\n";
						for (int i = 0; i < joArray.length(); i++) {
							JSONObject jsonobj = joArray.getJSONObject(i);
							// Each notice adds its name and its description on separate lines, so
							// two notices give four lines under the heading.
							tempString = tempString + jsonobj.getString("name") +"\n" + jsonobj.getString("description") +"\n";
						}
						style = new SpannableStringBuilder(tempString);    
						style.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_attention.setText(style);
					} else {
						tv_attention.setText("");
					}
					
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					// A reply missing a field, or with a star that is not a number, shows no data
					// rather than a mix with the previous spot's.
					sendMessage(obtainMessage(ID_ERR, msg.arg1, 0, jsonResult));
					// Returns before the main layout is shown, so no partly filled views appear;
					// the re-posted ID_ERR switches to the result layout.
					return;
				}
				
				//加载动画结束
		        ll_loading.setVisibility(View.GONE);
		        ll_main.setVisibility(View.VISIBLE);
		        ll_result.setVisibility(View.GONE);
				break;
			}
			case ID_ERR: {
				// Only a missing reply gets the network toast; a reply with an error code just
				// shows the no-data text.
				if (jsonResult == null) {
					Toast.makeText(SpotActivity.this.getApplicationContext(),
							"网速不给力哦！", Toast.LENGTH_SHORT).show();
				}
				//加载动画结束
		        ll_loading.setVisibility(View.GONE);
		        ll_main.setVisibility(View.GONE);
		        ll_result.setVisibility(View.VISIBLE);
		        tv_result.setText("查询不到相关数据！");
				break;
			}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drops focus from the search field each time the screen resumes, so it does not grab
		// input as it comes back.
		sv_spot.clearFocus();
		sv_spot.setFocusable(false);
	}
	
	//请求景点数据
	private void getData() {
		//加载动画开始
        ll_loading.setVisibility(View.VISIBLE);
        ll_main.setVisibility(View.GONE);
        ll_result.setVisibility(View.GONE);
		// Shares the counter with the intent path in onCreate, so whichever request started last
		// is the only one shown.
		final int request = ++lastRequest;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String jsonResult = null;
				//将景点名称转换成拼音
				String pyString = AllUtils.makeStringByStringSet(AllUtils.getPinyin(spotString));
				//只有一种拼音的情况
				if (pyString.indexOf(",") == -1) {
					//进行网络请求
					String httpUrl = "http://apis.baidu.com/apistore/attractions/spot";
					// The pinyin is used as the spot id, and the reply is asked for as JSON.
					String httpArg = "id="+pyString+"&output=json";
					jsonResult = AllUtils.request(httpUrl, httpArg);
				} else {
					//多次查询的情况
					String pattern = ",";
					Pattern pat = Pattern.compile(pattern);
					String[] pys = pat.split(pyString);
					// Tries each reading in turn and stops at the first reply whose "error" is 0.
					// If none matches, the last reply tried is the one passed on, and it may be
					// null.
					for (int i = 0; i < pys.length; i++) {
						//进行网络请求
						String httpUrl = "http://apis.baidu.com/apistore/attractions/spot";
						// Each comma-separated piece goes through the pinyin conversion again
						// before it is used as the id.
						String httpArg = "id="+AllUtils.makeStringByStringSet(AllUtils.getPinyin(pys[i]))+"&output=json";
						jsonResult = AllUtils.request(httpUrl, httpArg);
						// A failed request moves on to the next reading instead of parsing null.
						if (jsonResult == null) {
							continue;
						}
						JSONObject joTest;
						try {
							joTest = new JSONObject(jsonResult);
							if (joTest.getInt("error") == 0) {
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				// Sends the final reply on in the same way as the intent path, so the handler
				// cannot tell which path produced it.
				if (jsonResult != null) {
					try {
						JSONObject jo = new JSONObject(jsonResult);
						if (jo.getInt("error") == 0) {
							Message msg = new Message();
							msg.what = ID_GET;
							msg.obj = jsonResult;
							msg.arg1 = request;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ID_ERR;
							msg.obj = jsonResult;
							msg.arg1 = request;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(ID_ERR, request, 0, jsonResult).sendToTarget();
					}
				} else {
					Message msg = new Message();
					msg.what = ID_ERR;
					msg.arg1 = request;
					handler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, closes this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
