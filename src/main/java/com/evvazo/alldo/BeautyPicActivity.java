/*
 * Shows the pictures of one album one at a time, with previous, next, save-to-gallery and
 * set-as-wallpaper buttons. Each page turn calls getData, which requests the whole album by id on
 * a background thread, rebuilds lists from "list", and sends ID_GET only if nowCount falls inside
 * that list. The handler then reads "size", loads the "src" of entry nowCount into the image view
 * and updates the counter. Save and wallpaper both take the image view's drawing cache, so they
 * act on whatever the view currently displays.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BeautyPicActivity extends Activity {
	private RelativeLayout ll_main;
	private LinearLayout ll_result;
	private TextView tv_result,tv_page;
	private Button btn_pre,btn_next,btn_save,btn_pic;
	private ImageView iv;
	
	private JSONObject jo;
	private List<JSONObject> lists;
	private String jsonResult,id;
	private final String preURL="http://tnfs.tngou.net/image";
	private final int ID_ERR=0,ID_GET=1;
	/**
	 * picCount comes from the response's "size" and stays 0 until one arrives; nowCount is the
	 * zero-based index of the shown picture.
	 */
	private int picCount=0,nowCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_beautypic);
		
		//获取Intent传来的id
		id=getIntent().getStringExtra("id");

		//控件
		ll_main=(RelativeLayout)findViewById(R.id.ll_main);
		ll_result=(LinearLayout)findViewById(R.id.ll_result);
		tv_result=(TextView)findViewById(R.id.tv_result);
		iv=(ImageView)findViewById(R.id.iv);
		btn_pre=(Button)findViewById(R.id.btn_pre);
		btn_next=(Button)findViewById(R.id.btn_next);
		tv_page=(TextView)findViewById(R.id.tv_page);
		btn_save=(Button)findViewById(R.id.btn_save);
		btn_pic=(Button)findViewById(R.id.btn_pic);
		
		//上一页
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AllUtils.isFastClick()==false){
					if(nowCount==0){
						Toast.makeText(getApplicationContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
					}else{
						nowCount--;
						getData();
					}
				}
			}
		});
		
		//下一页
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AllUtils.isFastClick()==false){
					// With size 5 the last index is 4, shown as "5/5". Before any response
					// picCount is 0, the test compares with -1, and next goes ahead.
					if(nowCount==picCount-1){
						Toast.makeText(getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					}else{
						nowCount++;
						getData();
					}
				}
			}
		});

		//下载按钮
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AllUtils.isFastClick()==false){
					// The drawing cache is enabled only while the bitmap is taken from it and is
					// turned off again afterwards.
					iv.setDrawingCacheEnabled(true);
					Bitmap bm=Bitmap.createBitmap(iv.getDrawingCache());
					try {
						// The gallery file is keyed by the "id" of the entry being shown.
						AllUtils.saveImageToGallery(BeautyPicActivity.this, bm,lists.get(nowCount).getString("id"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					iv.setDrawingCacheEnabled(false);
					Toast.makeText(getApplicationContext(), "保存图片到手机相册！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//设置为壁纸
		btn_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AllUtils.isFastClick()==false){
					iv.setDrawingCacheEnabled(true);
					Bitmap bm=Bitmap.createBitmap(iv.getDrawingCache());
					try {
						WallpaperManager wallpaperManager=WallpaperManager.getInstance(BeautyPicActivity.this);
						// Replaces the system wallpaper with the captured bitmap; on IOException
						// only the stack trace is printed and no toast is shown.
						wallpaperManager.setBitmap(bm);
						Toast.makeText(getApplicationContext(), "设置手机壁纸完成！", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
					iv.setDrawingCacheEnabled(false);
				}
			}
		});
		
		//隐藏条目
		ll_main.setVisibility(View.GONE);
		//按钮字体
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/myfont.ttf");
		btn_pre.setTypeface(tf);
		btn_next.setTypeface(tf);
		btn_save.setTypeface(tf);
		btn_pic.setTypeface(tf);
		tv_page.setTypeface(tf);
		
		//获得数据
		getData();
	}
	
	//从网络获取内容
	private void getData(){
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		//开启线程获取网络数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				//url 和 请求参数
				String httpUrl = "http://www.tngou.net/tnfs/api/show";
				// Only the album id is sent; the position is kept locally, so every page turn
				// fetches the same album again.
				String httpArg = "id="+id;
				jsonResult = AllUtils.request(httpUrl, httpArg);
				//利用Handler发送消息给主线程
				if(jsonResult!=null){
					try {
						jo=new JSONObject(jsonResult);
						lists=new ArrayList<JSONObject>();
						try{
							// A missing "list" array leaves lists empty, which the check below
							// turns into ID_ERR.
							JSONArray jsonObjs = jo.getJSONArray("list");   
							for(int i = 0; i < jsonObjs.length() ; i++){   
								JSONObject jsonobj= jsonObjs.getJSONObject(i);     
								lists.add(jsonobj);
							}   
						}catch (JSONException e) {   
							e.printStackTrace();   
						}
						// A list that lacks the picture to show counts as no data.
						Message msg=new Message();
						msg.what=nowCount<lists.size()?ID_GET:ID_ERR;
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
				// The network toast appears only when the request returned null.
				if(jsonResult==null){
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
				}
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
				//数据拿到
			case ID_GET:
				try {
					// The placeholder shows until NormalLoadPictrue puts the fetched picture into
					// the view.
					iv.setImageResource(R.drawable.loadingfont);
					// The counter uses the server's "size" rather than lists.size(): index 2 with
					// size 8 shows "3/8".
					picCount=jo.getInt("size");
					String imgUrl=preURL+lists.get(nowCount).getString("src");
					//引入图片
					NormalLoadPictrue nl=new NormalLoadPictrue();
					nl.getPicture(imgUrl, iv);
					//显示
					tv_page.setText((nowCount+1)+"/"+picCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			}
		}
	};
}
