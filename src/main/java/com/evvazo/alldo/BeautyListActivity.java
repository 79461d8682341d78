/*
 * Shows one category of picture albums as a paged list of ten rows, with the category id taken
 * from the intent. getData shows the loading panel and starts a background thread that calls the
 * list API, parses the "tngou" array into lists, and posts ID_GET or ID_ERR to handler on the main
 * thread. The handler reads "total", sets the page label, attaches the adapter and switches to
 * either the list panel or the error panel. The fields jo, lists and jsonResult are written by the
 * worker thread and read by the handler and the adapter. Tapping a row opens BeautyPicActivity
 * with that row's id.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler below is an anonymous inner Handler that holds the activity; the annotation silences
 * the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class BeautyListActivity extends Activity {
	private LinearLayout ll_loading,ll_result;
	private RelativeLayout ll_main;
	private Button btn_pre,btn_next;
	private TextView tv_page,tv_result;

	/**
	 * The last parsed response, kept so the handler can read "total" from it.
	 */
	private JSONObject jo;
	/**
	 * Rows of the current page, replaced by a new list on each parsed response; the adapter reads
	 * it directly.
	 */
	private List<JSONObject> lists;
	/**
	 * A null jsonResult means the request returned nothing, which is how the handler tells a
	 * network failure apart from bad data.
	 */
	private String jsonResult,id;
	private final String preURL="http://tnfs.tngou.net/image";
	private final int ID_ERR=0,ID_GET=1;
	private ListView lv;
	private MyCustomAdapter mAdapter;
	private Toast toast;
	/**
	 * page is 1-based; total is the item count from the last response and stays 0 until one
	 * arrives.
	 */
	private int page=1,total=0;
	private final int PAGESIZE=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautylist);
		
		//获取Intent传来的id
		id=getIntent().getStringExtra("id");

		//页面切换
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("返回");
		actionBar.setDisplayHomeAsUpEnabled(true);

		//控件
		lv=(ListView)findViewById(R.id.lv);
		ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
		ll_main=(RelativeLayout)findViewById(R.id.ll_main);
		ll_result=(LinearLayout)findViewById(R.id.ll_result);
		tv_result=(TextView)findViewById(R.id.tv_result);
		btn_pre=(Button)findViewById(R.id.btn_pre);
		btn_next=(Button)findViewById(R.id.btn_next);
		tv_page=(TextView)findViewById(R.id.tv_page);

		//隐藏条目
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		
		//adapter
		mAdapter = new MyCustomAdapter();
		
		//上一页按钮
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are acted on only when isFastClick returns false, and the previous toast
				// is cancelled first so repeated presses don't stack messages.
				if(AllUtils.isFastClick()==false){
					if(toast!=null){
						toast.cancel();
					}
					if(page==1){
						toast=Toast.makeText(getApplicationContext(), "已经是第一页", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						// page is changed before getData because the worker thread reads it when
						// it builds the request.
						page--;
						lv.removeAllViewsInLayout();
						getData();
					}
				}
				
			}
		});

		//下一页按钮
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AllUtils.isFastClick()==false){
					if(toast!=null){
						toast.cancel();
					}
					// With total=25 and PAGESIZE=10, 30>=25 on page 3, so page 3 is
					// the last. Before any load total is 0, so next is always refused.
					if(page*PAGESIZE>=total){
						toast=Toast.makeText(getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						page++;
						lv.removeAllViewsInLayout();
						getData();
					}
				}
			}
		});

		//控件字体
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/myfont.ttf");
		btn_pre.setTypeface(tf);
		btn_next.setTypeface(tf);
		tv_page.setTypeface(tf);

		//获得数据
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(toast!=null){
			toast.cancel();
		}
	}

	//从网络获取内容
	private void getData(){
		// Exactly one of the loading, list and error panels is visible at a time; this shows
		// loading until the handler picks one of the other two.
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		//开启线程获取网络数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				//url 和 请求参数
				String httpUrl = "http://www.tngou.net/tnfs/api/list";
				// rows is PAGESIZE, because the page count and the last-page test both assume it.
				String httpArg = "id="+id+"&page="+page+"&rows="+PAGESIZE;
				// The result is stored in a field so the handler can check it for null later.
				jsonResult = AllUtils.request(httpUrl, httpArg);
				//利用Handler发送消息给主线程
				if(jsonResult!=null){
					try {
						jo=new JSONObject(jsonResult);
						lists=new ArrayList<JSONObject>();
						// If the "tngou" array is missing, lists stays empty but ID_GET is still
						// sent, so the page shows zero rows instead of the error panel.
						try{
							JSONArray jsonObjs = jo.getJSONArray("tngou");   
							for(int i = 0; i < jsonObjs.length() ; i++){   
								JSONObject jsonobj= jsonObjs.getJSONObject(i);     
								lists.add(jsonobj);
							}   
						}catch (JSONException e) {   
							e.printStackTrace();   
						}
						Message msg=new Message();
						msg.what=ID_GET;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ID_ERR);
					}
				}else{
					Message msg=new Message();
					msg.what=ID_ERR;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	//主线程接收子线程消息
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//网络不给力		
			case ID_ERR:
				//显示toast
				if(toast!=null){
					toast.cancel();
				}
				// The network toast appears only when the request returned null; bad data gets
				// only the panel text.
				if(jsonResult==null){
					toast=Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT);
					toast.show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
				//数据拿到
			case ID_GET:
				try {
					total=jo.getInt("total");
					// Page count is the rounded-up total over ten: total 25 gives 2.5, ceil 3, so
					// "1/3". If "total" is missing, the label and total keep their old values.
					tv_page.setText(page+"/"+((int) Math.ceil(total/(PAGESIZE*1.f))));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				//显示结果
				lv.setAdapter(mAdapter);
				//点击条目逻辑
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent=new Intent();
						try {
							// The row's "id" is passed as a string; if the row has no id, the
							// screen is still started without the extra.
							intent.putExtra("id", lists.get(position).get("id").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.setClass(BeautyListActivity.this, BeautyPicActivity.class);
						startActivity(intent);
					}
				});
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		}
	};

	//返回前级页面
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

	//自定义Adapter
	private class MyCustomAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private AsyncImageLoader imageLoader;
		public MyCustomAdapter(){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// One image loader is shared by every row of the list.
			imageLoader=new AsyncImageLoader(BeautyListActivity.this);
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
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled; the holder in its tag caches the
			// child views so later reuse skips findViewById.
			if (view==null){
				view = mInflater.inflate(R.layout.beauty_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			try {
				holder.tv_title.setText(lists.get(position).getString("title"));
				// The image address is the server prefix, the row's "img" path and a "_150x150"
				// size suffix.
				String imgUrl=preURL+lists.get(position).getString("img")+"_150x150";
				// Tagging the view with its URL and resetting it to the placeholder keeps a
				// recycled row from showing the previous row's picture.
				holder.iv.setTag(imgUrl);
				holder.iv.setImageResource(R.drawable.loadingfont);
				if(!TextUtils.isEmpty(imgUrl)){
					//引入图片
					Bitmap bitmap=imageLoader.loadImage(holder.iv, imgUrl);
					holder.iv.setVisibility(View.VISIBLE);
					// A non-null bitmap is shown at once; on null the placeholder stays.
					if(bitmap!=null){
						holder.iv.setImageBitmap(bitmap);
					}
				}else{
					holder.iv.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	//ViewHolder类
	public static class ViewHolder {
		public ImageView iv;
		public TextView tv_title;
	}

}
