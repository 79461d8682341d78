/*
 * Shows two swipeable pages, one translating text between languages and one looking up a word in a
 * dictionary, and each sends its query to a web service. A button on either page saves the spinner
 * choice to shared preferences and starts a worker thread. That thread builds the query from the
 * input and spinner positions, calls AllUtils.request and checks the reply's errNum. It then posts
 * the raw reply to a Handler in a Message whose what tells the kind and outcome and whose arg1
 * carries a per-kind request number. The handler drops stale replies, parses the JSON and fills
 * the result views or shows a toast.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationActivity extends Activity {

	// 句子或单词
	private EditText et_from, et_to, et_dic;
	// 查询
	private Button btn_query_tra, btn_exchange, btn_query_dic;
	// 语言选择
	private Spinner sp_from_tra, sp_to_tra, sp_source_dic;
	/**
	 * Preferences file "translation" keeps the last spinner positions under tra_from, tra_to and
	 * dic; onCreate restores them and every query click rewrites them.
	 */
	private SharedPreferences sp;
	// 词典加载和结果布局
	private LinearLayout ll_loading_dic, ll_result_dic;
	// 单词结果
	private TextView tv_result_dic;
	// 数据
	private List<String> data_list_from, data_list_to, data_list;
	// 适配器
	private ArrayAdapter<String> adapter_from, adapter_to, adapter;
	// 返回结果
	private String jsonResult, jsonResult_tra;
	private JSONObject jo, jo_tra;
	/**
	 * Count the lookups and the translations made. Each reply travels in its message, and the
	 * handler takes only the newest one's of each kind, so an earlier one that lands late does not
	 * replace it.
	 */
	private int lastRequest_dic, lastRequest_tra;
	// 常量
	private final int ID_ERR_DIC = 0, ID_GET_DIC = 1;
	/**
	 * The handler treats codes 0 and 1 as dictionary messages and any other code as translation
	 * when choosing which request counter to compare against.
	 */
	private final int ID_ERR_TRA = 2, ID_GET_TRA = 3;

	ViewPager pager = null;
	PagerTabStrip tabStrip = null;
	/**
	 * Pages and titles share indexes: position 0 is the translation layout titled 翻译 and position
	 * 1 the dictionary layout titled 词典.
	 */
	ArrayList<View> viewContainter = new ArrayList<View>();
	ArrayList<String> titleContainer = new ArrayList<String>();
	public String TAG = "tag";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translation);
		// 设置ActionBer
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("翻译查询");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// 设置上方页卡动画
		pager = (ViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip);
		tabStrip.setDrawFullUnderline(false);

		tabStrip.setBackgroundColor(getResources().getColor(R.color.myblue));
		tabStrip.setTabIndicatorColor(0xffff0000);
		tabStrip.setTextSpacing(200);

		// Both pages are inflated without a parent because the pager attaches them itself in
		// instantiateItem.
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.activity_translation_tra, null);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.activity_translation_dic, null);

		viewContainter.add(view1);
		viewContainter.add(view2);

		titleContainer.add("翻译");
		titleContainer.add("词典");

		/*
		 * 设置Adapter适配器
		 */
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// Fixed at the two pages added in onCreate.
				return viewContainter.size();
			}

			/**
			 * 判断当前view 是否为该key对应的value
			 * 
			 * @param view
			 * @param object
			 * @return
			 */
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so a key matches a view
				// only when both are the same object.
				return view == object;
			}

			/**
			 * 移除当前view
			 * 
			 * @param container
			 * @param position
			 * @param object
			 */
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the page stored at that position; the view stays in viewContainter so it
				// can be added again later.
				container.removeView(viewContainter
						.get(position));
			}

			/**
			 * 初始化当前view
			 * 
			 * @param container
			 * @param position
			 * @return
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewContainter.get(position));
				return viewContainter.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				// Keeps the default, which reports every page as unchanged when the adapter is
				// notified.
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// 在pageTitle开头添加两个空格
				SpannableStringBuilder ssb = new SpannableStringBuilder("  "
						+ titleContainer.get(position));
				Drawable myDrawable = getResources().getDrawable(
						R.drawable.ic_launcher);
				// 给图片设置边界大小
				myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(),
						myDrawable.getIntrinsicHeight());
				// 定义一个ForegroundColorSpan，让字符串颜色改变
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
				// The colour and size spans start at index 1, so for "  翻译" (length 4) they cover
				// indexes 1 to 3 and leave the first space unstyled.
				ssb.setSpan(fcs, 1, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(1.2f), 1,
						ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ssb;

			}
		});

		// The listener only logs scroll state, offsets and the selected page; it changes no state.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

				Log.d(TAG, "--------changed:" + state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				Log.d(TAG, "-------scrolled position:" + position);
				Log.d(TAG, "-------scrolled positionOffset:" + positionOffset);
				Log.d(TAG, "-------scrolled positionOffsetPixels:" + positionOffsetPixels);

			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "------selected:" + position);

			}
		});

		// 获取SP
		sp = getSharedPreferences("translation", MODE_PRIVATE);
		// 实例翻译页面控件
		et_from = (EditText) view1.findViewById(R.id.et_from);
		et_to = (EditText) view1.findViewById(R.id.et_to);
		sp_from_tra = (Spinner) view1.findViewById(R.id.sp_from_tra);
		sp_to_tra = (Spinner) view1.findViewById(R.id.sp_to_tra);
		btn_exchange = (Button) view1.findViewById(R.id.btn_exchange);
		btn_query_tra = (Button) view1.findViewById(R.id.btn_query_tra);

		// 初始化翻译页面控件
		et_from.setHint("输入文字");
		et_to.setHint("长按可复制");

		// 绑定数据接口
		initDataList_from();
		// Spinner items and tralist codes share one order, so the selected position indexes
		// straight into tralist when the request is built.
		adapter_from = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list_from);
		adapter_from
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_from_tra.setAdapter(adapter_from);

		initDataList_to();
		adapter_to = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list_to);
		adapter_to
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_to_tra.setAdapter(adapter_to);
		// 从历史记录获取选中项
		sp_from_tra.setSelection(sp.getInt("tra_from", 0));
		// With nothing saved, the source defaults to position 0 (auto) and the target to position
		// 2 (英语, code en).
		sp_to_tra.setSelection(sp.getInt("tra_to", 2));
		// 按钮进行翻译
		btn_query_tra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The worker thread reads the spinner positions itself, so the saved values below
				// do not affect this request.
				getData_tra();
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("tra_from", sp_from_tra.getSelectedItemPosition());
				edit.putInt("tra_to", sp_to_tra.getSelectedItemPosition());
				edit.commit();
				// 隐藏软键盘
				View view = getWindow().peekDecorView();
				// peekDecorView returns null when the window has no decor yet; then the keyboard
				// is left as it is.
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
		// 按钮交换语言
		btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swapping positions works because both lists share an order; for example, source
				// 1 (zh) and target 2 (en) become source 2 and target 1.
				int selectFrom = sp_from_tra.getSelectedItemPosition();
				int selectTo = sp_to_tra.getSelectedItemPosition();
				sp_from_tra.setSelection(selectTo);
				sp_to_tra.setSelection(selectFrom);
			}
		});

		// 初始化字典页面控件
		ll_loading_dic = (LinearLayout) view2
				.findViewById(R.id.ll_loading_dic);
		ll_result_dic = (LinearLayout) view2.findViewById(R.id.ll_result_dic);
		tv_result_dic = (TextView) view2.findViewById(R.id.tv_result_dic);
		btn_query_dic = (Button) view2.findViewById(R.id.btn_query_dic);
		sp_source_dic = (Spinner) view2.findViewById(R.id.sp_source_dic);
		et_dic = (EditText) view2.findViewById(R.id.et_dic);

		// 初始化词典页面
		et_dic.setHint("输入单词");
		// Both panels stay hidden until the first lookup, which shows the loading panel.
		ll_loading_dic.setVisibility(View.GONE);
		ll_result_dic.setVisibility(View.GONE);

		// 绑定数据接口
		initDataList();
		// The dictionary list has no Chinese entry, so it has 14 items matching diclist, where
		// position 1 is English (en).
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_source_dic.setAdapter(adapter);
		// 从历史记录获取选中项
		sp_source_dic.setSelection(sp.getInt("dic", 0));
		// 按钮进行查询单词
		btn_query_dic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the translate button, this starts the request before saving the choice and
				// hiding the keyboard.
				getData_dic();
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("dic", sp_source_dic.getSelectedItemPosition());
				edit.commit();
				// 隐藏软键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
	}

	// 处理服务器返回的数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: two quick lookups set lastRequest_dic to 1 and then 2; if reply 1 lands
			// after reply 2, its arg1 of 1 no longer matches and it is ignored.
			if (msg.arg1 != (msg.what == ID_ERR_DIC || msg.what == ID_GET_DIC ? lastRequest_dic : lastRequest_tra))
				return;
			switch (msg.what) {
			case ID_ERR_DIC:
				// obj is null when the request gave nothing; it is the raw body when errNum was
				// not 0 or the body was not JSON, and then only the result text reports the
				// failure.
				jsonResult = (String) msg.obj;
				// 访问失败
				if (jsonResult == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！",
							Toast.LENGTH_SHORT).show();
				}
				ll_loading_dic.setVisibility(View.GONE);
				ll_result_dic.setVisibility(View.VISIBLE);
				// This text is set on every dictionary failure, including the network case that
				// also shows a toast.
				tv_result_dic.setText("查询不到相关数据！");
				break;
			case ID_GET_DIC:
				jsonResult = (String) msg.obj;
				try {
					jo = new JSONObject(jsonResult);
					// If any key on this path is missing, no data is shown.
					JSONArray jodata = jo.getJSONObject("retData")
							.getJSONObject("dict_result")
							.getJSONArray("symbols");
					// Errors inside the loop are caught separately, so a field missing part-way
					// keeps the text built so far; if the second symbol lacks ph_en, the first
					// symbol's block still shows.
					String resultsString = "";
					try {
						for (int i = 0; i < jodata.length(); i++) {
							JSONObject josymbols = jodata.getJSONObject(i);
							// Blocks after the first are separated by a blank line; each starts
							// with the word and its two pronunciations, then each part of speech
							// followed by its meanings, one per line.
							resultsString += (i == 0 ? "" : "\n\n") + jo.getJSONObject("retData")
									.getJSONObject("dict_result")
									.getString("word_name")
									+ "  [美]["
									+ josymbols.getString("ph_am")
									+ "]  [英]["
									+ josymbols.getString("ph_en")
									+ "]";
							JSONArray jodic = josymbols.getJSONArray("parts");
							for (int j = 0; j < jodic.length(); j++) {
								JSONObject jsonobj = jodic.getJSONObject(j);
								resultsString += "\n\n" + jsonobj.getString("part");
								for (int k = 0; k < jsonobj.getJSONArray(
										"means").length(); k++) {
									resultsString += "\n"
											+ jsonobj.getJSONArray("means")
													.get(k).toString();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tv_result_dic.setText(resultsString);
				} catch (JSONException e) {
					e.printStackTrace();
					// Requeued as a failure with the same request number, so it still passes the
					// staleness check unless a newer lookup has started; the return skips the
					// panel switch because the failure case does it.
					sendMessage(obtainMessage(ID_ERR_DIC, msg.arg1, 0, jsonResult));
					return;
				}
				ll_loading_dic.setVisibility(View.GONE);
				ll_result_dic.setVisibility(View.VISIBLE);
				break;
			case ID_ERR_TRA:
				// A non-null body here means errNum was not 0 or the reply could not be read, so
				// the toast says no data rather than a network problem.
				jsonResult_tra = (String) msg.obj;
				// 访问失败
				if (jsonResult_tra == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "查询不到相关数据",
							Toast.LENGTH_SHORT).show();
				}
				// The output box is cleared on every translation failure, so an older result is
				// not left beside new input.
				et_to.setText("");
				break;
			case ID_GET_TRA:
				try {
					// Only the first entry of trans_result is shown; if the JSON lacks the path,
					// the output box keeps its previous text.
					jo_tra = new JSONObject((String) msg.obj);
					et_to.setText(jo_tra.getJSONObject("retData")
							.getJSONArray("trans_result").getJSONObject(0)
							.getString("dst"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	// 语言代码，顺序与下拉列表一致
	private String[] diclist = new String[] { "auto", "en", "jp", "kor", "spa",
			"fra", "th", "ara", "ru", "pt", "de", "it", "yue", "wyw" };
	/**
	 * diclist holds the dictionary source codes; tralist is the same list with zh inserted at
	 * index 1. Each index must match the spinner list built in initDataList, initDataList_from or
	 * initDataList_to.
	 */
	private String[] tralist = new String[] { "auto", "zh", "en", "jp", "kor",
			"spa", "fra", "th", "ara", "ru", "pt", "de", "it", "yue", "wyw" };

	private void getData_dic() {
		// The loading panel shows until the handler processes the reply for the newest request.
		ll_loading_dic.setVisibility(View.VISIBLE);
		ll_result_dic.setVisibility(View.GONE);
		// Incremented on the UI thread before the worker starts; the final copy travels with the
		// reply so the handler can match it.
		final int request = ++lastRequest_dic;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String httpUrl = "http://apis.baidu.com/apistore/tranlateservice/dictionary";
				String httpArg = null;
				String jsonResult = null;
				try {
					// For input "hello" with source position 1, the argument becomes
					// query=hello&from=en&to=zh; the dictionary target is always Chinese.
					httpArg = "query="
							+ URLEncoder.encode(et_dic.getText().toString(),
									"utf-8")
							+ "&from="
							+ diclist[sp_source_dic.getSelectedItemPosition()]
							+ "&to=zh";
					// A null result is handled below as a network failure.
					jsonResult = AllUtils.request(httpUrl, httpArg);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (jsonResult != null) {
					try {
						// Any errNum other than 0 counts as failure; the reply goes to the handler
						// in the message.
						JSONObject jo = new JSONObject(jsonResult);
						if (jo.getInt("errNum") == 0) {
							Message msg = new Message();
							msg.what = ID_GET_DIC;
							msg.obj = jsonResult;
							msg.arg1 = request;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ID_ERR_DIC;
							msg.obj = jsonResult;
							msg.arg1 = request;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not JSON or lacks errNum is still forwarded, so the
						// handler reports no data rather than a network problem.
						handler.obtainMessage(ID_ERR_DIC, request, 0, jsonResult).sendToTarget();
					}
				} else {
					// obj stays null here, which is how the handler knows to show the network
					// toast.
					Message msg = new Message();
					msg.what = ID_ERR_DIC;
					msg.arg1 = request;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void getData_tra() {
		// Same counting as the dictionary lookup, but the translation page has no loading panel to
		// toggle.
		final int request = ++lastRequest_tra;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String httpUrl = "http://apis.baidu.com/apistore/tranlateservice/translate";
				String httpArg = null;
				String jsonResult_tra = null;
				try {
					// With source position 0 and target position 2, the argument ends in
					// &from=auto&to=en.
					httpArg = "query="
							+ URLEncoder.encode(et_from.getText().toString(),
									"utf-8")
							+ "&from="
							+ tralist[sp_from_tra.getSelectedItemPosition()]
							+ "&to="
							+ tralist[sp_to_tra.getSelectedItemPosition()];
					jsonResult_tra = AllUtils.request(httpUrl, httpArg);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				if (jsonResult_tra != null) {
					try {
						JSONObject jo_tra = new JSONObject(jsonResult_tra);
						// An errNum other than 0 sends the body as a failure; a missing errNum is
						// caught below and also reported as a failure.
						if (jo_tra.getInt("errNum") == 0) {
							Message msg = new Message();
							msg.what = ID_GET_TRA;
							msg.obj = jsonResult_tra;
							msg.arg1 = request;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = ID_ERR_TRA;
							msg.obj = jsonResult_tra;
							msg.arg1 = request;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(ID_ERR_TRA, request, 0, jsonResult_tra).sendToTarget();
					}
				} else {
					// No body came back, so obj stays null and the handler shows the network
					// toast.
					Message msg = new Message();
					msg.what = ID_ERR_TRA;
					msg.arg1 = request;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The order must match diclist; adding a language means adding its code there at the same
	 * index.
	 */
	private void initDataList() {
		data_list = new ArrayList<String>();
		data_list.add("自动检测");
		data_list.add("英语");
		data_list.add("日语");
		data_list.add("韩语");
		data_list.add("西班牙语");
		data_list.add("法语");
		data_list.add("泰语");
		data_list.add("阿拉伯语");
		data_list.add("俄语");
		data_list.add("葡萄牙语");
		data_list.add("德语");
		data_list.add("意大利语");
		data_list.add("粤语");
		data_list.add("文言文");
	}

	/**
	 * The order must match tralist; initDataList_to uses the same order so the swap button stays
	 * valid.
	 */
	private void initDataList_from() {
		data_list_from = new ArrayList<String>();
		data_list_from.add("源语言：自动检测");
		data_list_from.add("源语言：中文");
		data_list_from.add("源语言：英语");
		data_list_from.add("源语言：日语");
		data_list_from.add("源语言：韩语");
		data_list_from.add("源语言：西班牙语");
		data_list_from.add("源语言：法语");
		data_list_from.add("源语言：泰语");
		data_list_from.add("源语言：阿拉伯语");
		data_list_from.add("源语言：俄语");
		data_list_from.add("源语言：葡萄牙语");
		data_list_from.add("源语言：德语");
		data_list_from.add("源语言：意大利语");
		data_list_from.add("源语言：粤语");
		data_list_from.add("源语言：文言文");
	}

	/**
	 * Same order as the source list, including the auto entry at position 0.
	 */
	private void initDataList_to() {
		data_list_to = new ArrayList<String>();
		data_list_to.add("目标语言：自动检测");
		data_list_to.add("目标语言：中文");
		data_list_to.add("目标语言：英语");
		data_list_to.add("目标语言：日语");
		data_list_to.add("目标语言：韩语");
		data_list_to.add("目标语言：西班牙语");
		data_list_to.add("目标语言：法语");
		data_list_to.add("目标语言：泰语");
		data_list_to.add("目标语言：阿拉伯语");
		data_list_to.add("目标语言：俄语");
		data_list_to.add("目标语言：葡萄牙语");
		data_list_to.add("目标语言：德语");
		data_list_to.add("目标语言：意大利语");
		data_list_to.add("目标语言：粤语");
		data_list_to.add("目标语言：文言文");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow is enabled in onCreate; tapping it closes this screen, and super is still
		// called afterwards.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
