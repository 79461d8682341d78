/*
 * Looks up a travel route for a place and shows it as a city summary, a star rating and up to
 * three day plans. The user either submits a city name in the search box or taps the location menu
 * item, and both paths end in getData. getData fetches from a Baidu web API on a worker thread,
 * stores the raw reply in jsonResult and the parsed object in jo, then posts ID_GET or ID_ERR to
 * handler. The handler runs on the main thread, reads those two fields and fills the views.
 * ll_loading, ll_main and ll_result are switched so that exactly one of them is visible at each
 * stage.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineActivity extends Activity {
	//地图地位对象
	private LocationClient mLocationClient;
	//城市名及中心点坐标
	private String cityString,locationString;
	//请求返回的json字符串
	private String jsonResult;
	//json对象
	private JSONObject jo;
	//提示信息
	private LinearLayout ll_loading,ll_main,ll_result;
	//提示文字
	private TextView tv_result;
	//响应详细列表
	private LinearLayout ll_dayhead,ll_day1,ll_day2,ll_day3;
	//显示项目对象
	private RatingBar rb;
	private TextView tv_abstract,tv_description,tv_cityname;
	private Spinner sp_day;
	private ScrollView sv;
	private SearchView sv_line;
	private List<String> data_list;
	private ArrayAdapter<String> adapter;
	//风景名列表
	private List<JSONObject> lists1,lists2,lists3;
    /**
     * The day lists are kept in fields because each row click listener reads the tapped spot from
     * them by position, after the handler has returned.
     */
    private MyCustomAdapter mAdapter1,mAdapter2,mAdapter3;
	//定位参数选择初值
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Matches the coord_type and out_coord_type sent in the request, so coordinates from the
	 * location client and from the API use the same system.
	 */
	private String coorType = "gcj02";
    /**
     * Message codes shared by the worker threads, which send them, and handler, which dispatches
     * on them.
     */
    private final int ID_ERR = 0;
	private final int ID_GET = 1;
	private final int ID_LOCATION = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case ID_GET:
				//返回数据正常，解析数据结果
				try {
					//解析前隐藏所有行程项
					sv.smoothScrollTo(0, 0);
					// All day blocks are hidden first, so a shorter reply does not leave days from
					// an earlier search on screen. For example, a 1-day result after a 3-day one
					// must not keep days 2 and 3 visible.
					ll_dayhead.setVisibility(View.GONE);
					ll_day1.setVisibility(View.GONE);
					ll_day2.setVisibility(View.GONE);
					ll_day3.setVisibility(View.GONE);
					// A missing key in "result" throws JSONException, which lands in the catch
					// below.
					tv_cityname.setText(jo.getJSONObject("result").getString("cityname"));
					rb.setRating(Float.parseFloat(jo.getJSONObject("result").getString("star")));
					tv_abstract.setText(jo.getJSONObject("result").getString("abstract"));
					tv_description.setText(jo.getJSONObject("result").getString("description"));
					// Tests the raw reply text for the key. When it is absent, only the city
					// summary is shown and every day block stays hidden.
					if(jsonResult.indexOf("\"itineraries\"")!=-1){
						// Takes the first route in the outer "itineraries" array; each element of
						// its inner "itineraries" array is one day.
						JSONArray joarray = jo.getJSONObject("result").getJSONArray("itineraries").getJSONObject(0).getJSONArray("itineraries");
						int i;
						// Day 1 also fills the header block with the route's own name and
						// description.
						if(joarray.length()>0){
							ll_dayhead.setVisibility(View.VISIBLE);
							ll_day1.setVisibility(View.VISIBLE);
							TextView tv_name_head = (TextView)findViewById(R.id.tv_name_head);
							tv_name_head.setText(jo.getJSONObject("result").getJSONArray("itineraries").getJSONObject(0).getString("name"));
							TextView tv_description_head = (TextView)findViewById(R.id.tv_description_head);
							tv_description_head.setText(jo.getJSONObject("result").getJSONArray("itineraries").getJSONObject(0).getString("description"));
							lists1 = new ArrayList<JSONObject>();
							// Each "path" entry is one spot, and its "name" becomes a list row
							// through MyCustomAdapter.
							for(i=0;i<joarray.getJSONObject(0).getJSONArray("path").length();i++){
								JSONObject jsonobj = joarray.getJSONObject(0).getJSONArray("path").getJSONObject(i);
								lists1.add(jsonobj);
							}
							mAdapter1 = new MyCustomAdapter(lists1);
							ListView lv_day1 = (ListView)findViewById(R.id.lv_day1);
							lv_day1.setAdapter(mAdapter1);
							// Opens SpotActivity with the tapped spot's "detail" string as the
							// "spot" extra.
							lv_day1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent = new Intent();
									// If "detail" is missing, the exception is only printed and
									// SpotActivity still starts, without the extra.
									try {
										intent.putExtra("spot", lists1.get(position).getString("detail"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									intent.setClass(LineActivity.this, SpotActivity.class);
									LineActivity.this.startActivity(intent);
								}
							});
							// Must run after setAdapter, because the height is measured from the
							// adapter's rows.
							setListViewHeightBasedOnChildren(lv_day1);
							TextView tv_description1 = (TextView)findViewById(R.id.tv_description1);
							tv_description1.setText(joarray.getJSONObject(0).getString("description"));
							TextView tv_dinning1 = (TextView)findViewById(R.id.tv_dinning1);
							String dining = joarray.getJSONObject(0).getString("dinning");
							// An empty string from the API is shown as a "no data" placeholder
							// instead of a blank line.
							if (dining.equals("")) dining = "暂无数据";
							tv_dinning1.setText(dining);
							TextView tv_accommodation1 = (TextView)findViewById(R.id.tv_accommodation1);
							String accommodation = joarray.getJSONObject(0).getString("accommodation");
							if (accommodation.equals("")) accommodation = "暂无数据";
							tv_accommodation1.setText(accommodation);
						}
						// Each further day depends on the array length. With length 2, the header,
						// day 1 and day 2 are shown, and day 3 stays hidden from the reset above.
						if(joarray.length()>1){
							ll_day2.setVisibility(View.VISIBLE);
							lists2 = new ArrayList<JSONObject>();
							for(i=0;i<joarray.getJSONObject(1).getJSONArray("path").length();i++){
								JSONObject jsonobj = joarray.getJSONObject(1).getJSONArray("path").getJSONObject(i);
								lists2.add(jsonobj);
							}
							mAdapter2 = new MyCustomAdapter(lists2);
							ListView lv_day2 = (ListView)findViewById(R.id.lv_day2);
							lv_day2.setAdapter(mAdapter2);
							lv_day2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent = new Intent();
									try {
										intent.putExtra("spot", lists2.get(position).getString("detail"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									intent.setClass(LineActivity.this, SpotActivity.class);
									LineActivity.this.startActivity(intent);
								}
							});
							setListViewHeightBasedOnChildren(lv_day2);
							TextView tv_description2 = (TextView)findViewById(R.id.tv_description2);
							tv_description2.setText(joarray.getJSONObject(1).getString("description"));
							TextView tv_dinning2 = (TextView)findViewById(R.id.tv_dinning2);
							String dining = joarray.getJSONObject(1).getString("dinning");
							if (dining.equals("")) dining = "暂无数据";
							tv_dinning2.setText(dining);
							TextView tv_accommodation2 = (TextView)findViewById(R.id.tv_accommodation2);
							String accommodation = joarray.getJSONObject(1).getString("accommodation");
							if (accommodation.equals("")) accommodation = "暂无数据";
							tv_accommodation2.setText(accommodation);
						}
						if(joarray.length()>2){
							ll_day3.setVisibility(View.VISIBLE);
							lists3 = new ArrayList<JSONObject>();
							for(i=0;i<joarray.getJSONObject(2).getJSONArray("path").length();i++){
								JSONObject jsonobj = joarray.getJSONObject(2).getJSONArray("path").getJSONObject(i);
								lists3.add(jsonobj);
							}
							mAdapter3 = new MyCustomAdapter(lists3);
							ListView lv_day3 = (ListView)findViewById(R.id.lv_day3);
							lv_day3.setAdapter(mAdapter3);
							lv_day3.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent = new Intent();
									try {
										intent.putExtra("spot", lists3.get(position).getString("detail"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									intent.setClass(LineActivity.this, SpotActivity.class);
									LineActivity.this.startActivity(intent);
								}
							});
							setListViewHeightBasedOnChildren(lv_day3);
							TextView tv_description3 = (TextView)findViewById(R.id.tv_description3);
							tv_description3.setText(joarray.getJSONObject(2).getString("description"));
							TextView tv_dinning3 = (TextView)findViewById(R.id.tv_dinning3);
							String dining = joarray.getJSONObject(2).getString("dinning");
							if (dining.equals("")) dining = "暂无数据";
							tv_dinning3.setText(dining);
							TextView tv_accommodation3 = (TextView)findViewById(R.id.tv_accommodation3);
							String accommodation = joarray.getJSONObject(2).getString("accommodation");
							if (accommodation.equals("")) accommodation = "暂无数据";
							tv_accommodation3.setText(accommodation);
						}
					}
					ll_loading.setVisibility(View.GONE);
					ll_main.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply missing a field shows no data rather than a half-filled route.
					sendEmptyMessage(ID_ERR);
					return;
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			case ID_ERR:
				// The toast fires only when no reply arrived at all. A nonzero "error" code or an
				// unparsable reply still leaves jsonResult set, so only the "no data" text
				// appears.
				if(jsonResult == null){
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_LOCATION:
				// The coordinate pair "longitude,latitude" takes the place of a city name as the
				// location parameter.
				cityString = locationString;
				getData();
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);
		ActionBar actionbar = getActionBar();
		actionbar.setTitle("旅游路线");
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
		ll_main = (LinearLayout)findViewById(R.id.ll_main);
		ll_result = (LinearLayout)findViewById(R.id.ll_result);
		tv_result = (TextView)findViewById(R.id.tv_result);
		
		rb = (RatingBar)findViewById(R.id.rb);
		tv_abstract = (TextView)findViewById(R.id.tv_abstract);
		tv_description = (TextView)findViewById(R.id.tv_description);
		tv_cityname = (TextView)findViewById(R.id.tv_cityname);
		sp_day = (Spinner)findViewById(R.id.sp_day);
		sv = (ScrollView)findViewById(R.id.sv);
		sv_line = (SearchView)findViewById(R.id.sv_line);
		
		ll_dayhead = (LinearLayout)findViewById(R.id.ll_dayhead);
		ll_day1 = (LinearLayout)findViewById(R.id.ll_day1);
		ll_day2 = (LinearLayout)findViewById(R.id.ll_day2);
		ll_day3 = (LinearLayout)findViewById(R.id.ll_day3);
		
		// The first screen shows only the result panel until the first search starts.
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.VISIBLE);
		
		ll_dayhead.setVisibility(View.GONE);
		ll_day1.setVisibility(View.GONE);
		ll_day2.setVisibility(View.GONE);
		ll_day3.setVisibility(View.GONE);
		
		//spinner初始化
		data_list = new ArrayList<String>(); 
		data_list.add("一日游");
		data_list.add("二日游");
		data_list.add("三日游");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,data_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_day.setAdapter(adapter);
		// Defaults to the third entry. getData sends position + 1, so day=3.
		sp_day.setSelection(2);
		//searchView初始化
		sv_line = (SearchView)findViewById(R.id.sv_line);
		// Expands the search box at once, so the query field shows without tapping the icon.
		sv_line.onActionViewExpanded();
		sv_line.setQueryHint("请输入城市名称");
		sv_line.setSubmitButtonEnabled(true);
		sv_line.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String text) {
				// cityString must be set before getData, because the worker thread reads it when
				// it builds the request.
				cityString = text;
				getData();
				// Hides the soft keyboard using the window token of the decor view, when that view
				// exists.
				View view = LineActivity.this.getWindow().peekDecorView();
				if(view != null){
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Returning true marks the submit as handled, so the SearchView does no default
				// action of its own.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Stops the search box from holding focus, and so from raising the keyboard, when the
		// screen comes back.
		sv_line.clearFocus();
		sv_line.setFocusable(false);
	}
	
	@Override
	protected void onStop() {
	      // mLocationClient is set only once the location menu item has been tapped, hence the
	      // null check.
	      if(mLocationClient!=null) mLocationClient.stop();
	      super.onStop();
	}
	
	private void getData(){
		//显示加载界面
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		//新建线程获取请求
		new Thread(new Runnable(){
			// Runs off the main thread, so the blocking request does not freeze the UI. Results go
			// back only through the jo and jsonResult fields and a message.
			public void run(){
				//开始请求
				String httpUrl = "http://apis.baidu.com/apistore/travel/line";
				try {
					// The city name, or the "lng,lat" pair, is URL-encoded as UTF-8. A selected
					// spinner position of 0 gives "day=1".
					String httpArg = "location="+URLEncoder.encode(cityString,"utf-8")+"&day="+(sp_day.getSelectedItemPosition()+1)+"&output=json&coord_type=gcj02&out_coord_type=gcj02";
					System.out.println(httpArg);
					// jsonResult is assigned before any message is sent, so the ID_ERR branch can
					// tell a missing reply from a rejected one.
					jsonResult = AllUtils.request(httpUrl, httpArg);	
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if(jsonResult!=null){
					try {
					    jo = new JSONObject(jsonResult);
						// A reply without an integer "error" field throws here and is treated as
						// an error.
						if(jo.getInt("error")==0){
							Message msg = new Message();
							msg.what = ID_GET;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = ID_ERR;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = ID_ERR;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = ID_ERR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Sets the list's height to the sum of its row heights plus the dividers between rows, so
	 * every row is laid out at once instead of scrolling inside the list.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
	    // 获取ListView对应的Adapter 
	    ListAdapter listAdapter = listView.getAdapter();  
	    if (listAdapter == null) { 
	        return; 
	    } 
	    int totalHeight = 0; 
	    for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目 
	        View listItem = listAdapter.getView(i, null, listView); 
	        listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	        listItem.measure(0, 0); // 计算子项View 的宽高 
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
	    } 
	    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	    // With 3 rows of 100 px and 2 px dividers, height = 300 + 2 × 2 = 304.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
	    listView.setLayoutParams(params); 
	}
    
    /**
     * Shows each spot JSONObject as one line_item row, using its "name" field.
     */
    private class MyCustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private List<JSONObject> mylist;

        public MyCustomAdapter(List<JSONObject> list){
            mylist = list;
        }

        public int getCount() {
            return mylist.size();
        }

        public JSONObject getItem(int position) {
            return mylist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Reuses a recycled row and its ViewHolder when given one, and inflates a new row only
         * when convertView is null.
         */
        @SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.line_item, null);
                holder = new ViewHolder();
                holder.tv_lineday = (TextView)convertView.findViewById(R.id.tv_lineday);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            try {
				// A spot with no "name" keeps whatever text the row had before, because the
				// exception is only printed.
				holder.tv_lineday.setText(mylist.get(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return convertView;
        }
    }
    
    /**
     * Caches the row's TextView in the view tag, so findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {
        public TextView tv_lineday;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location, menu);
        MenuItem location = menu.findItem(R.id.action_location);
        // Uses the application's shared location client, configures and starts it, then waits on a
        // worker thread for coordinates before searching.
        location.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Must be reset before the thread starts, because the loop below runs until this
                // string is non-empty.
                locationString = "";
                mLocationClient = ((MyApplication)getApplication()).mLocationClient;
                initLocation();
          	  	mLocationClient.start();
          	  	new Thread(new Runnable(){
          	  		public void run(){
          	  			// Polls, without sleeping, the latitude and lontitude fields held by
          	  			// MyApplication until both are non-empty.
          	  			while(locationString.equals("")){
          	  				if(!((MyApplication)getApplication()).latitude.equals("")&&!((MyApplication)getApplication()).lontitude.equals("")){
          	  					// Longitude comes first, giving a string such as "116.4,39.9".
          	  					locationString = ((MyApplication)getApplication()).lontitude+","+((MyApplication)getApplication()).latitude;
          	  				}
          	  			}
          	  			Message msg = new Message();
          	  			msg.what = ID_LOCATION;
          	  			handler.sendMessage(msg);
          	  		}
          	  	}).start();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        // The action bar's up arrow, enabled in onCreate, simply closes this screen.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    //设置相关参数
 	private void initLocation(){
 		 // Must be called after mLocationClient has been assigned and before start(), since it
 		 // sets the options on that client.
 		 LocationClientOption option = new LocationClientOption();
 		 option.setLocationMode(locationMode);
 		 option.setCoorType(coorType);
 		 // Asks for a new location fix every 1000 ms while the client runs, until onStop stops it.
 		 option.setScanSpan(1000);
 		 option.setIsNeedAddress(true);
 		 option.setOpenGps(true);
 		 option.setLocationNotify(true);
 		 option.setIgnoreKillProcess(true);
 		 option.setEnableSimulateGps(false);
 		 option.setIsNeedLocationDescribe(true);
 		 option.setIsNeedLocationPoiList(true);
 		 mLocationClient.setLocOption(option);
 	 }
}
