/*
 * Shows current conditions and a seven-day view for one city. The data is fetched on a background
 * thread and handed to the UI thread through a Handler. getData starts a fetch tagged with a
 * request number, and the handler drops replies from older fetches. On success it fills the
 * current-conditions views through setNowWeather and reads the day objects under keys f1 to f7.
 * Then initView, initDatas and initEvent run in that order, because the last two need the
 * mViewPager that initView looks up. The city is read from the "weather" preferences and written
 * back only after a searched city loads.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Whole parsed response from the last successful fetch, kept so aqidetail can pass its
	 * current-conditions object on.
	 */
	private JSONObject joweather;
	private JSONObject f1, f2, f3, f4, f5, f6, f7;
	private TextView tv_city, tv_aqi, tv_primary_pollutant, tv_weather,
			tv_quality, tv_sd, tv_wind, tv_temperature_time,tv_result,tv_noaqi;
	private ImageView iv_nowweather;
	/**
	 * cityname is read by the worker thread when it builds the query, so it must be set before
	 * getData is called.
	 */
	private String jsonResult,cityname;
	/**
	 * Message codes carried in msg.what, sent by the worker and matched by the handler.
	 */
	private final int ID_ERR=0x0,ID_GET=0x1;
	private LinearLayout ll_loading,ll_main,ll_result,ll_aqi;
	private SearchView searchView;
	private SharedPreferences sp;
	/**
	 * True while a fetch started from the search box is pending. A success saves the city and
	 * clears it, and a failure only clears it, so a failed search never overwrites the saved city.
	 */
	private Boolean isSearchCity=false;
	/**
	 * Counts the fetches made. Each worker hands its reply over in its message, and the handler
	 * takes only the newest fetch's, so an earlier one that lands late neither shows nor saves.
	 */
	private int lastRequest;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != lastRequest)
				return;
			switch (msg.what) {
			case ID_ERR:
				jsonResult = (String) msg.obj;
				// The toast shows only when no body came back at all. A body with a nonzero
				// ret_code, or one that is not valid JSON, shows only the result text below.
				if(jsonResult==null)
				Toast.makeText(getApplicationContext(), "网速不给力哦！",
						Toast.LENGTH_SHORT).show();
				isSearchCity=false;
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_GET:
				joweather = (JSONObject) msg.obj;
				setNowWeather();
				try {
					f1 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f1");
					f2 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f2");
					f3 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f3");
					f4 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f4");
					f5 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f5");
					f6 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f6");
					f7 = joweather.getJSONObject("showapi_res_body")
							.getJSONObject("f7");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// initView has to come first because it assigns mViewPager, which initDatas gives
				// an adapter and initEvent gives a listener.
				initView();
				initDatas();
				initEvent();
				// Saving only here means the preference changes only after a searched city
				// returned ret_code 0 and its views were built.
				if(isSearchCity)
				{
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("CITYNAME", cityname);
					editor.commit();
					isSearchCity=false;
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		ll_main=(LinearLayout) findViewById(R.id.ll_main);
		ll_result=(LinearLayout) findViewById(R.id.ll_result);
		tv_result=(TextView) findViewById(R.id.tv_result);
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		sp=getSharedPreferences("weather", MODE_PRIVATE);
		// An empty default means no city was saved. The fallback city below is fetched but not
		// saved, so the title keeps the search prompt until a search succeeds.
		cityname=sp.getString("CITYNAME", "");
		ActionBar actionBar = getActionBar();
		if(!cityname.equals(""))
		{			
			actionBar.setTitle("天气");
		}
		else
		{			
			actionBar.setTitle("右上角搜索城市");
			cityname="北京";
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_aqi = (TextView) findViewById(R.id.tv_aqi);
		tv_primary_pollutant = (TextView) findViewById(R.id.tv_primary_pollutant);
		iv_nowweather = (ImageView) findViewById(R.id.iv_nowweather);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_quality = (TextView) findViewById(R.id.tv_quality);
		tv_sd = (TextView) findViewById(R.id.tv_sd);
		tv_wind = (TextView) findViewById(R.id.tv_wind);
		tv_temperature_time = (TextView) findViewById(R.id.tv_temperature_time);
		tv_noaqi=(TextView) findViewById(R.id.tv_noaqi);
		ll_aqi=(LinearLayout) findViewById(R.id.ll_aqi);
		getData();
	}
	private void getData() {
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		// Pre-increment makes the first fetch 1. The final local keeps this fetch's number for its
		// reply even if another fetch moves lastRequest on, for example to 2, before this one
		// returns.
		final int request = ++lastRequest;
		new Thread(new Runnable() {
			public void run() {
				String httpUrl = "http://apis.baidu.com/showapi_open_bus/weather_showapi/address";
				String httpArg;
				// This local shadows the field, so the worker writes no shared state and passes
				// its outcome only through the message.
				String jsonResult = null;
				try {
					// Encoding as UTF-8 lets non-ASCII city names, such as those typed in the
					// search box, travel inside the query string.
					httpArg = "area="+URLEncoder.encode(cityname,"utf-8")+"&needMoreDay=1&needIndex=1";
					jsonResult = AllUtils.request(httpUrl, httpArg);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A body that is not valid JSON or lacks ret_code is reported as ID_ERR.
				if (jsonResult != null) {
					try {
						JSONObject joweather = new JSONObject(jsonResult);
						// A ret_code of 0 counts as success and sends the parsed object. Any other
						// code sends the raw body string as an error.
						if (joweather.getJSONObject("showapi_res_body").getInt("ret_code") == 0) {
							Message msg = new Message();
							msg.what = ID_GET;
							msg.obj = joweather;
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
	private void initEvent() {
		mViewPager.setOnPageChangeListener(this);
	}

	private void initDatas() {
		// Runs on every successful fetch and rebuilds the seven fragments. Each fragment gets its
		// day's JSON as a string under argument "json", which WeatherFragment parses again.
		if (!mTabs.isEmpty())
			getSupportFragmentManager().getFragments().removeAll(mTabs);
		mTabs.clear();
		WeatherFragment frag1 = new WeatherFragment();
		Bundle data1 = new Bundle();
		data1.putString("json", f1.toString());
		frag1.setArguments(data1);
		mTabs.add(frag1);

		WeatherFragment frag2 = new WeatherFragment();
		Bundle data2 = new Bundle();
		data2.putString("json", f2.toString());
		frag2.setArguments(data2);
		mTabs.add(frag2);

		WeatherFragment frag3 = new WeatherFragment();
		Bundle data3 = new Bundle();
		data3.putString("json", f3.toString());
		frag3.setArguments(data3);
		mTabs.add(frag3);

		WeatherFragment frag4 = new WeatherFragment();
		Bundle data4 = new Bundle();
		data4.putString("json", f4.toString());
		frag4.setArguments(data4);
		mTabs.add(frag4);

		WeatherFragment frag5 = new WeatherFragment();
		Bundle data5 = new Bundle();
		data5.putString("json", f5.toString());
		frag5.setArguments(data5);
		mTabs.add(frag5);

		WeatherFragment frag6 = new WeatherFragment();
		Bundle data6 = new Bundle();
		data6.putString("json", f6.toString());
		frag6.setArguments(data6);
		mTabs.add(frag6);

		WeatherFragment frag7 = new WeatherFragment();
		Bundle data7 = new Bundle();
		data7.putString("json", f7.toString());
		frag7.setArguments(data7);
		mTabs.add(frag7);
		// The adapter serves mTabs by position, so page i shows the day from key f(i+1). For
		// example, page 0 shows f1.
		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	List<Fragment> mTabs = new ArrayList<Fragment>();
	ViewPager mViewPager;
	List<ChangeColorText> mTabIndicators = new ArrayList<ChangeColorText>();

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp);
		ChangeColorText cct1 = (ChangeColorText) findViewById(R.id.cct1);
		ChangeColorText cct2 = (ChangeColorText) findViewById(R.id.cct2);
		ChangeColorText cct3 = (ChangeColorText) findViewById(R.id.cct3);
		ChangeColorText cct4 = (ChangeColorText) findViewById(R.id.cct4);
		ChangeColorText cct5 = (ChangeColorText) findViewById(R.id.cct5);
		ChangeColorText cct6 = (ChangeColorText) findViewById(R.id.cct6);
		ChangeColorText cct7 = (ChangeColorText) findViewById(R.id.cct7);
		try {
			// AllUtils.getWeekdayName turns each day's integer weekday into the indicator label.
			cct1.mText = AllUtils.getWeekdayName(f1.getInt("weekday"));
			cct2.mText = AllUtils.getWeekdayName(f2.getInt("weekday"));
			cct3.mText = AllUtils.getWeekdayName(f3.getInt("weekday"));
			cct4.mText = AllUtils.getWeekdayName(f4.getInt("weekday"));
			cct5.mText = AllUtils.getWeekdayName(f5.getInt("weekday"));
			cct6.mText = AllUtils.getWeekdayName(f6.getInt("weekday"));
			cct7.mText = AllUtils.getWeekdayName(f7.getInt("weekday"));
			cct2.invalidate();
			cct3.invalidate();
			cct4.invalidate();
			cct5.invalidate();
			cct6.invalidate();
			cct7.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mTabIndicators.add(cct1);
		mTabIndicators.add(cct2);
		mTabIndicators.add(cct3);
		mTabIndicators.add(cct4);
		mTabIndicators.add(cct5);
		mTabIndicators.add(cct6);
		mTabIndicators.add(cct7);
		for (ChangeColorText item : mTabIndicators) {
			item.setOnClickListener(this);
		}
		// Clears every indicator, then lights the first one, to match page 0 of the adapter that
		// initDatas sets next.
		resetOtherTabs();
		cct1.setIconAlpha(1.0f);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ChangeColorText) {
			resetOtherTabs();
			ChangeColorText current = (ChangeColorText) v;
			current.setIconAlpha(1.0f);
			// The indicator's index in mTabIndicators is its page index. Passing false jumps
			// straight to the page without the scroll animation.
			mViewPager.setCurrentItem(mTabIndicators.indexOf(current), false);
		}
	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// An offset of 0 means resting on page position. A positive offset implies page
		// position + 1 exists. Example: offset 0.3 gives left alpha 0.7 and right alpha 0.3.
		if (positionOffset > 0) {
			ChangeColorText left = mTabIndicators.get(position);
			ChangeColorText right = mTabIndicators.get(position + 1);
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}

	}

	@Override
	public void onPageSelected(int position) {
	}

	private void setNowWeather() {
		try {
			JSONObject jonow = joweather.getJSONObject(
					"showapi_res_body").getJSONObject("now");
			// aqiDetail is found by a substring search of the serialized object. When it is
			// present, the area name comes from it and the AQI block is shown. Otherwise the
			// queried city name is used and the no-AQI text is shown.
			if(jonow.toString().indexOf("aqiDetail")!=-1)
			{
				tv_city.setText(new StringBuilder().append(jonow.getJSONObject("aqiDetail").getString("area")).
						append(" ").append(jonow.getString("temperature")).append("℃").toString());
				tv_aqi.setText("空气质量指数（AQI）："+jonow.getString("aqi"));
				tv_primary_pollutant.setText("首要污染物："+jonow.getJSONObject("aqiDetail").getString("primary_pollutant"));
				tv_weather.setText(jonow.getString("weather"));
				tv_quality.setText("空气质量："+jonow.getJSONObject("aqiDetail").getString("quality"));
				ll_aqi.setVisibility(View.VISIBLE);
				tv_noaqi.setVisibility(View.GONE);
			}	
			else
			{
				tv_city.setText(new StringBuilder().append(cityname).
						append(" ").append(jonow.getString("temperature")).append("℃").toString());
				ll_aqi.setVisibility(View.GONE);
				tv_noaqi.setVisibility(View.VISIBLE);
			}
			tv_sd.setText("湿度："+jonow.getString("sd"));
			// Direction and power are joined with no separator between them.
			tv_wind.setText(new StringBuilder().append(jonow.getString("wind_direction")).append(jonow.getString("wind_power")).toString());
			tv_temperature_time.setText("更新时间："+jonow.getString("temperature_time"));
			NormalLoadPictrue nl=new NormalLoadPictrue();
			String imgUrl=jonow.getString("weather_pic");
			// The icon URL from the response is loaded into the image view by NormalLoadPictrue.
			nl.getPicture(imgUrl,iv_nowweather);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes a View so it matches a click handler signature. It opens AqidetailDialog with the
	 * current-conditions object as a JSON string under extra "json". If that lookup throws, the
	 * dialog still starts, just without the extra.
	 */
	public void aqidetail(View v)
	{
		Intent intent=new Intent();
		intent.setClass(this, AqidetailDialog.class);
		try {
			intent.putExtra("json", joweather.getJSONObject(
					"showapi_res_body").getJSONObject("now").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchfresh, menu);
		MenuItem search = menu.findItem(R.id.action_search);
		searchView = (SearchView) search.getActionView();
		searchView.setQueryHint("请输入城市名称");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Setting isSearchCity after getData still takes effect in time, because the
				// handler was created on the UI thread and cannot run the reply until this
				// callback returns.
				cityname=query;
				getData();
				isSearchCity=true;
				View view = WeatherActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager)WeatherActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}	 
				// Hides the keyboard first and then collapses the search view back to its menu
				// icon.
				searchView.onActionViewCollapsed(); 
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Refreshes the current cityname, which may be a searched city that failed to
				// load.
				getData();
				return true;
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		  // The up arrow closes this screen, and the call still falls through to the superclass.
		  case android.R.id.home:
			  finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
