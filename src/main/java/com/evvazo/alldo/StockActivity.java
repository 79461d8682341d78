/*
 * Shows a stock quote screen. A numeric code typed in the action-bar search box is turned into an
 * exchange-prefixed id, a worker thread fetches JSON for it, and the UI-thread handler then either
 * shows an error panel or fills the quote views and loads a price chart. After start-up, the
 * handler is the only place that switches the loading, main and result panels, and it also
 * recolours the four chart-period buttons. tabmessage is shared state: the period buttons set it,
 * setStock reads it to choose the chart, and getData re-posts it after each fetch so the button
 * highlight matches the chart shown.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for String.format called without a Locale, which setStock uses for
 * every two-decimal figure.
 */
@SuppressLint("DefaultLocale")
public class StockActivity extends Activity {

	// ID常量
	private final int ID_ERR = 0;
	/**
	 * Each constant is a Handler message code. ID_ERR and ID_GET report fetch results, and the
	 * last four also serve as values of tabmessage, one per chart period.
	 */
	private final int ID_GET = 1;
	private final int ID_MINUTE = 2;
	private final int ID_DAILY = 3;
	private final int ID_WEEKLY = 4;
	private final int ID_MONTHLY = 5;

	// 标记显示什么时间走势图
	private int tabmessage;

	// UI控件
	private SearchView searchView;
	/**
	 * Each switch in this class makes exactly one of these three panels visible: loading while a
	 * fetch runs, main for a filled quote, result for the prompt or error text.
	 */
	private LinearLayout ll_loading;
	private LinearLayout ll_main;
	private LinearLayout ll_result;
	private TextView tv_result;
	private Button btn_daily;
	private Button btn_minute;
	private Button btn_weekly;
	private Button btn_monthly;

	// 当前股票信息
	private String stockCode;
	/**
	 * stockCode keeps the digits exactly as typed and is used only in the title. stockCodeString
	 * adds the sh or sz prefix chosen in onQueryTextSubmit, and the request and every chart file
	 * name use it.
	 */
	private String stockCodeString;

	/**
	 * The worker thread in getData writes these and the handler reads them on the UI thread.
	 * jsonResult is null only when the request returned nothing, and that null is what makes
	 * ID_ERR show the network toast.
	 */
	private String jsonResult;
	private JSONObject jo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
		setTitle("股票查询");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The minute chart is the default until a period button is pressed.
		tabmessage = ID_MINUTE;
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// Starts on the result panel with a prompt, since no code has been searched yet and jo
		// holds nothing.
		ll_loading.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.VISIBLE);
		tv_result.setText("点击右上角搜索按钮查询股票行情");
		// The four period buttons share one pattern. Each loads the matching GIF chart for the
		// current stockCodeString into iv and stores its period in tabmessage, so later refreshes
		// keep it. Each then posts the same ID, so the handler highlights this button.
		btn_minute = (Button) findViewById(R.id.btn_minute);
		btn_minute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalLoadPictrue nl = new NormalLoadPictrue();
				// Only the period segment of the path differs between the four buttons and
				// setStock. The file name is stockCodeString plus .gif, for example sh600000.gif.
				String imgUrl = "http://image.sinajs.cn/newchart/min/n/"
						+ stockCodeString + ".gif";
				ImageView iv = (ImageView) findViewById(R.id.iv);
				nl.getPicture(imgUrl, iv);
				tabmessage = ID_MINUTE;
				// The highlight is not set here but through the handler, whose case for this ID
				// paints this button and greys the other three.
				Message msg = new Message();
				msg.what = ID_MINUTE;
				handler.sendMessage(msg);
			}
		});
		btn_daily = (Button) findViewById(R.id.btn_daily);
		btn_daily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalLoadPictrue nl = new NormalLoadPictrue();
				String imgUrl = "http://image.sinajs.cn/newchart/daily/n/"
						+ stockCodeString + ".gif";
				ImageView iv = (ImageView) findViewById(R.id.iv);
				nl.getPicture(imgUrl, iv);
				tabmessage = ID_DAILY;
				Message msg = new Message();
				msg.what = ID_DAILY;
				handler.sendMessage(msg);
			}
		});
		btn_weekly = (Button) findViewById(R.id.btn_weekly);
		btn_weekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalLoadPictrue nl = new NormalLoadPictrue();
				String imgUrl = "http://image.sinajs.cn/newchart/weekly/n/"
						+ stockCodeString + ".gif";
				ImageView iv = (ImageView) findViewById(R.id.iv);
				nl.getPicture(imgUrl, iv);
				tabmessage = ID_WEEKLY;
				Message msg = new Message();
				msg.what = ID_WEEKLY;
				handler.sendMessage(msg);
			}
		});
		btn_monthly = (Button) findViewById(R.id.btn_monthly);
		btn_monthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalLoadPictrue nl = new NormalLoadPictrue();
				String imgUrl = "http://image.sinajs.cn/newchart/monthly/n/"
						+ stockCodeString + ".gif";
				ImageView iv = (ImageView) findViewById(R.id.iv);
				nl.getPicture(imgUrl, iv);
				tabmessage = ID_MONTHLY;
				Message msg = new Message();
				msg.what = ID_MONTHLY;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Shows the loading panel on the calling thread, then fetches on a worker thread. The worker
	 * reports back only through handler messages, because Android views may be touched only on the
	 * UI thread.
	 */
	private void getData() {
		ll_loading.setVisibility(View.VISIBLE);
		ll_main.setVisibility(View.GONE);
		ll_result.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = "http://apis.baidu.com/apistore/stockservice/stock";
				String httpArg = "stockid=" + stockCodeString;
				// AllUtils.request takes the URL and the query string separately. A null result is
				// treated as a network failure further down.
				jsonResult = AllUtils.request(httpUrl, httpArg);
				if (jsonResult != null) {
					try {
						jo = new JSONObject(jsonResult);
						// errNum 0 is the only success value. Any other value, or a body that
						// fails to parse, is reported as ID_ERR while jsonResult is non-null, so
						// the error text appears without the toast.
						if (jo.getInt("errNum") == 0) {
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
				// Posted after the result message on every path, so the handler first fills or
				// clears the panels and then re-highlights the current period's button. Both
				// messages come from one thread to one handler, so they are handled in that order.
				Message msg = new Message();
				msg.what = tabmessage;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				// Only a null response raises the toast. An errNum failure or a parse error goes
				// straight to the error text, and the title is reset from any earlier stock name.
				if (jsonResult == null) {
					Toast.makeText(getApplicationContext(), "网速不给力哦！",
							Toast.LENGTH_SHORT).show();
				}
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				setTitle("股票查询");
				break;
			case ID_GET:
				// setStock runs before the panel switch. If it hits a JSONException it logs and
				// returns, and the main panel is still shown with whatever fields it managed to
				// set.
				setStock();
				ll_loading.setVisibility(View.GONE);
				ll_main.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				break;
			// Each period case paints its own button orange with white text and the other three
			// grey with black, so whichever period message is handled last decides the highlight.
			case ID_MINUTE:
				btn_minute.setBackgroundColor(Color.parseColor("#FF6600"));
				btn_minute.setTextColor(Color.WHITE);
				btn_daily.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_daily.setTextColor(Color.BLACK);
				btn_weekly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_weekly.setTextColor(Color.BLACK);
				btn_monthly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_monthly.setTextColor(Color.BLACK);
				break;
			case ID_DAILY:
				btn_minute.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_minute.setTextColor(Color.BLACK);
				btn_daily.setBackgroundColor(Color.parseColor("#FF6600"));
				btn_daily.setTextColor(Color.WHITE);
				btn_weekly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_weekly.setTextColor(Color.BLACK);
				btn_monthly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_monthly.setTextColor(Color.BLACK);
				break;
			case ID_WEEKLY:
				btn_minute.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_minute.setTextColor(Color.BLACK);
				btn_daily.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_daily.setTextColor(Color.BLACK);
				btn_weekly.setBackgroundColor(Color.parseColor("#FF6600"));
				btn_weekly.setTextColor(Color.WHITE);
				btn_monthly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_monthly.setTextColor(Color.BLACK);
				break;
			case ID_MONTHLY:
				btn_minute.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_minute.setTextColor(Color.BLACK);
				btn_daily.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_daily.setTextColor(Color.BLACK);
				btn_weekly.setBackgroundColor(Color.parseColor("#BEBEBE"));
				btn_weekly.setTextColor(Color.BLACK);
				btn_monthly.setBackgroundColor(Color.parseColor("#FF6600"));
				btn_monthly.setTextColor(Color.WHITE);
				break;
			}
		};
	};

	@SuppressLint("DefaultLocale")
	private void setStock() {
		try {
			NormalLoadPictrue nl = new NormalLoadPictrue();
			// Stays empty only if tabmessage holds none of the four period IDs. In this class it
			// is only ever set to those IDs, starting at ID_MINUTE.
			String imgUrl = "";
			if (tabmessage == ID_MINUTE) {
				imgUrl = "http://image.sinajs.cn/newchart/min/n/"
						+ stockCodeString + ".gif";
			} else if (tabmessage == ID_DAILY) {
				imgUrl = "http://image.sinajs.cn/newchart/daily/n/"
						+ stockCodeString + ".gif";
			} else if (tabmessage == ID_WEEKLY) {
				imgUrl = "http://image.sinajs.cn/newchart/weekly/n/"
						+ stockCodeString + ".gif";
			} else if (tabmessage == ID_MONTHLY) {
				imgUrl = "http://image.sinajs.cn/newchart/monthly/n/"
						+ stockCodeString + ".gif";
			}
			ImageView iv = (ImageView) findViewById(R.id.iv);
			nl.getPicture(imgUrl, iv);

			TextView tv_curdot_sh = (TextView) findViewById(R.id.tv_curdot_sh);
			TextView tv_curprice_sh = (TextView) findViewById(R.id.tv_curprice_sh);
			TextView tv_rate_sh = (TextView) findViewById(R.id.tv_rate_sh);
			TextView tv_curdot_sz = (TextView) findViewById(R.id.tv_curdot_sz);
			TextView tv_curprice_sz = (TextView) findViewById(R.id.tv_curprice_sz);
			TextView tv_rate_sz = (TextView) findViewById(R.id.tv_rate_sz);

			// retData中market部分
			JSONObject jomarket = jo.getJSONObject("retData").getJSONObject(
					"market");
			// These floats are used only to pick sign and colour. The displayed texts are re-read
			// with getString, so they appear exactly as the server wrote them.
			float sh_curprice = (float) jomarket.getJSONObject("shanghai")
					.getDouble("curprice");
			float sz_curprice = (float) jomarket.getJSONObject("shenzhen")
					.getDouble("curprice");
			tv_curdot_sh.setText(jomarket.getJSONObject("shanghai").getString(
					"curdot"));
			tv_curdot_sz.setText(jomarket.getJSONObject("shenzhen").getString(
					"curdot"));
			// The sign of the index curprice decides the prefix and colour. Positive gets "+" and
			// red, negative keeps its own "-" and gets green, and zero gets "+" and black.
			if (sh_curprice > 0) {
				tv_curprice_sh.setText("+"
						+ jomarket.getJSONObject("shanghai").getString(
								"curprice"));
				tv_rate_sh.setText("+"
						+ jomarket.getJSONObject("shanghai").getString("rate")
						+ "%");
				tv_curdot_sh.setTextColor(Color.RED);
				tv_curprice_sh.setTextColor(Color.RED);
				tv_rate_sh.setTextColor(Color.RED);
			} else if (sh_curprice < 0) {
				tv_curprice_sh.setText(jomarket.getJSONObject("shanghai").getString(
								"curprice"));
				tv_rate_sh.setText(jomarket.getJSONObject("shanghai").getString("rate")
						+ "%");
				tv_curdot_sh.setTextColor(Color.parseColor("#009900"));
				tv_curprice_sh.setTextColor(Color.parseColor("#009900"));
				tv_rate_sh.setTextColor(Color.parseColor("#009900"));
			} else {
				tv_curprice_sh.setText("+"
						+ jomarket.getJSONObject("shanghai").getString(
								"curprice"));
				tv_rate_sh.setText("+"
						+ jomarket.getJSONObject("shanghai").getString("rate")
						+ "%");
				tv_curdot_sh.setTextColor(Color.BLACK);
				tv_curprice_sh.setTextColor(Color.BLACK);
				tv_rate_sh.setTextColor(Color.BLACK);
			}
			if (sz_curprice > 0) {
				tv_curprice_sz.setText("+"
						+ jomarket.getJSONObject("shenzhen")
								.getString("curprice"));
				tv_rate_sz.setText("+"
						+ jomarket.getJSONObject("shenzhen").getString("rate")
						+ "%");
				tv_curdot_sz.setTextColor(Color.RED);
				tv_curprice_sz.setTextColor(Color.RED);
				tv_rate_sz.setTextColor(Color.RED);
			} else if (sz_curprice < 0) {
				tv_curprice_sz.setText(jomarket.getJSONObject("shenzhen")
								.getString("curprice"));
				tv_rate_sz.setText(jomarket.getJSONObject("shenzhen").getString("rate")
						+ "%");
				tv_curdot_sz.setTextColor(Color.parseColor("#009900"));
				tv_curprice_sz.setTextColor(Color.parseColor("#009900"));
				tv_rate_sz.setTextColor(Color.parseColor("#009900"));
			} else {
				tv_curprice_sz.setText("+"
						+ jomarket.getJSONObject("shenzhen")
								.getString("curprice"));
				tv_rate_sz.setText("+"
						+ jomarket.getJSONObject("shenzhen").getString("rate")
						+ "%");
				tv_curdot_sz.setTextColor(Color.BLACK);
				tv_curprice_sz.setTextColor(Color.BLACK);
				tv_rate_sz.setTextColor(Color.BLACK);
			}

			// stockinfo部分
			JSONObject jostockinfo = jo.getJSONObject("retData").getJSONObject(
					"stockinfo");
			String name = jostockinfo.getString("name");
			// Prices are narrowed to float and later shown to two decimals. closingPrice, held in
			// yestodayprice, is the reference for every price colour and for the change figures
			// below.
			float todayprice = (float) jostockinfo.getDouble("OpenningPrice");
			float yestodayprice = (float) jostockinfo.getDouble("closingPrice");
			float nowprice = (float) jostockinfo.getDouble("currentPrice");
			float highestprice = (float) jostockinfo.getDouble("hPrice");
			float lowestprice = (float) jostockinfo.getDouble("lPrice");
			long tradecount = jostockinfo.getLong("totalNumber");
			// turnover is read as a double and cast to long, which drops any fractional part
			// before the scaling below.
			long trademoney = (long) jostockinfo.getDouble("turnover");
			String date = jostockinfo.getString("date");
			String time = jostockinfo.getString("time");
			// 五档买卖盘
			long buycount1 = jostockinfo.getLong("buyOne") / 100;
			long buycount2 = jostockinfo.getLong("buyTwo") / 100;
			long buycount3 = jostockinfo.getLong("buyThree") / 100;
			long buycount4 = jostockinfo.getLong("buyFour") / 100;
			long buycount5 = jostockinfo.getLong("buyFive") / 100;
			float buymoney1 = (float) jostockinfo.getDouble("buyOnePrice");
			float buymoney2 = (float) jostockinfo.getDouble("buyTwoPrice");
			float buymoney3 = (float) jostockinfo.getDouble("buyThreePrice");
			float buymoney4 = (float) jostockinfo.getDouble("buyFourPrice");
			float buymoney5 = (float) jostockinfo.getDouble("buyFivePrice");
			long sellcount1 = jostockinfo.getLong("sellOne") / 100;
			long sellcount2 = jostockinfo.getLong("sellTwo") / 100;
			long sellcount3 = jostockinfo.getLong("sellThree") / 100;
			long sellcount4 = jostockinfo.getLong("sellFour") / 100;
			long sellcount5 = jostockinfo.getLong("sellFive") / 100;
			float sellmoney1 = (float) jostockinfo.getDouble("sellOnePrice");
			float sellmoney2 = (float) jostockinfo.getDouble("sellTwoPrice");
			float sellmoney3 = (float) jostockinfo.getDouble("sellThreePrice");
			float sellmoney4 = (float) jostockinfo.getDouble("sellFourPrice");
			float sellmoney5 = (float) jostockinfo.getDouble("sellFivePrice");

			// The title uses the digits as typed, without the sh/sz prefix, for example
			// name(600000).
			setTitle(name + "(" + stockCode + ")");

			TextView tv_price = (TextView) findViewById(R.id.tv_price);
			tv_price.setText(String.format("%.2f", nowprice));
			// Each price's colour comes from AllUtils.changeColor, given that price and the
			// previous close. The previous close itself, set further down, gets no colour call.
			tv_price.setTextColor(AllUtils.changeColor(nowprice, yestodayprice));
			TextView tv_buy1 = (TextView) findViewById(R.id.tv_buy1);
			tv_buy1.setText(String.format("%.2f", buymoney1));
			tv_buy1.setTextColor(AllUtils.changeColor(buymoney1, yestodayprice));
			TextView tv_buy2 = (TextView) findViewById(R.id.tv_buy2);
			tv_buy2.setText(String.format("%.2f", buymoney2));
			tv_buy2.setTextColor(AllUtils.changeColor(buymoney2, yestodayprice));
			TextView tv_buy3 = (TextView) findViewById(R.id.tv_buy3);
			tv_buy3.setText(String.format("%.2f", buymoney3));
			tv_buy3.setTextColor(AllUtils.changeColor(buymoney3, yestodayprice));
			TextView tv_buy4 = (TextView) findViewById(R.id.tv_buy4);
			tv_buy4.setText(String.format("%.2f", buymoney4));
			tv_buy4.setTextColor(AllUtils.changeColor(buymoney4, yestodayprice));
			TextView tv_buy5 = (TextView) findViewById(R.id.tv_buy5);
			tv_buy5.setText(String.format("%.2f", buymoney5));
			tv_buy5.setTextColor(AllUtils.changeColor(buymoney5, yestodayprice));
			TextView tv_sell1 = (TextView) findViewById(R.id.tv_sell1);
			tv_sell1.setText(String.format("%.2f", sellmoney1));
			tv_sell1.setTextColor(AllUtils.changeColor(sellmoney1, yestodayprice));
			TextView tv_sell2 = (TextView) findViewById(R.id.tv_sell2);
			tv_sell2.setText(String.format("%.2f", sellmoney2));
			tv_sell2.setTextColor(AllUtils.changeColor(sellmoney2, yestodayprice));
			TextView tv_sell3 = (TextView) findViewById(R.id.tv_sell3);
			tv_sell3.setText(String.format("%.2f", sellmoney3));
			tv_sell3.setTextColor(AllUtils.changeColor(sellmoney3, yestodayprice));
			TextView tv_sell4 = (TextView) findViewById(R.id.tv_sell4);
			tv_sell4.setText(String.format("%.2f", sellmoney4));
			tv_sell4.setTextColor(AllUtils.changeColor(sellmoney4, yestodayprice));
			TextView tv_sell5 = (TextView) findViewById(R.id.tv_sell5);
			tv_sell5.setText(String.format("%.2f", sellmoney5));
			tv_sell5.setTextColor(AllUtils.changeColor(sellmoney5, yestodayprice));
			TextView tv_buycount1 = (TextView) findViewById(R.id.tv_buycount1);
			tv_buycount1.setText(buycount1 + "");
			TextView tv_buycount2 = (TextView) findViewById(R.id.tv_buycount2);
			tv_buycount2.setText(buycount2 + "");
			TextView tv_buycount3 = (TextView) findViewById(R.id.tv_buycount3);
			tv_buycount3.setText(buycount3 + "");
			TextView tv_buycount4 = (TextView) findViewById(R.id.tv_buycount4);
			tv_buycount4.setText(buycount4 + "");
			TextView tv_buycount5 = (TextView) findViewById(R.id.tv_buycount5);
			tv_buycount5.setText(buycount5 + "");
			TextView tv_sellcount1 = (TextView) findViewById(R.id.tv_sellcount1);
			tv_sellcount1.setText(sellcount1 + "");
			TextView tv_sellcount2 = (TextView) findViewById(R.id.tv_sellcount2);
			tv_sellcount2.setText(sellcount2 + "");
			TextView tv_sellcount3 = (TextView) findViewById(R.id.tv_sellcount3);
			tv_sellcount3.setText(sellcount3 + "");
			TextView tv_sellcount4 = (TextView) findViewById(R.id.tv_sellcount4);
			tv_sellcount4.setText(sellcount4 + "");
			TextView tv_sellcount5 = (TextView) findViewById(R.id.tv_sellcount5);
			tv_sellcount5.setText(sellcount5 + "");
			TextView tv_percent = (TextView) findViewById(R.id.tv_percent);
			// Worked example: nowprice 10.50 and yestodayprice 10.00 give change 0.50 and percent
			// 5.00, shown as "+0.50   +5.00%". A drop to 9.80 shows "-0.20   -2.00%" because the
			// format already carries the minus sign. An unchanged price gets "+" because the test
			// is >= 0.
			float change = nowprice - yestodayprice;
			float percent = change * 100 / yestodayprice;
			String cpString = String.format("%.2f", change);
			String pString = String.format("%.2f", percent);
			String addFlag = "";
			if (change >= 0) {
				addFlag = "+";
			} else {
				addFlag = "";
			}
			tv_percent.setText(addFlag + cpString + "   " + addFlag + pString
					+ "%");
			tv_percent.setTextColor(AllUtils.changeColor(nowprice, yestodayprice));
			TextView tv_tradecount = (TextView) findViewById(R.id.tv_tradecount);
			// Volume is divided by 1,000,000 before the 万 suffix, so totalNumber 25,000,000 shows
			// as 25.00万.
			tv_tradecount.setText("总手   "
					+ String.format("%.2f", (float) tradecount / 1000000) + "万");
			TextView tv_trademoney = (TextView) findViewById(R.id.tv_trademoney);
			// Turnover is divided by 100,000,000 for the 亿 suffix, so 350,000,000 shows as 3.50亿.
			tv_trademoney.setText("金额   "
					+ String.format("%.2f", (float) trademoney / 100000000)
					+ "亿");
			TextView tv_todayprice = (TextView) findViewById(R.id.tv_todayprice);
			tv_todayprice.setText(String.format("%.2f", todayprice));
			tv_todayprice.setTextColor(AllUtils.changeColor(todayprice, yestodayprice));
			TextView tv_yestodayprice = (TextView) findViewById(R.id.tv_yestodayprice);
			tv_yestodayprice.setText(String.format("%.2f", yestodayprice));
			TextView tv_highestprice = (TextView) findViewById(R.id.tv_highestprice);
			tv_highestprice.setText(String.format("%.2f", highestprice));
			tv_highestprice.setTextColor(AllUtils.changeColor(highestprice, yestodayprice));
			TextView tv_lowestprice = (TextView) findViewById(R.id.tv_lowestprice);
			tv_lowestprice.setText(String.format("%.2f", lowestprice));
			tv_lowestprice.setTextColor(AllUtils.changeColor(lowestprice, yestodayprice));
			// The same scaled totals are repeated in a second pair of views, without the label
			// prefix.
			TextView tv_tradecount1 = (TextView) findViewById(R.id.tv_tradecount1);
			tv_tradecount1.setText(String.format("%.2f", (float) tradecount
					/ 1000000) + "万");
			TextView tv_trademoney1 = (TextView) findViewById(R.id.tv_trademoney1);
			tv_trademoney1.setText(String.format("%.2f", (float) trademoney
					/ 100000000) + "亿");
			TextView tv_date = (TextView) findViewById(R.id.tv_date);
			tv_date.setText(date);
			TextView tv_time = (TextView) findViewById(R.id.tv_time);
			tv_time.setText(time);

		} catch (JSONException e) {
			// A missing or mistyped key stops the fill at that point. Views set earlier keep their
			// new values, and the rest keep what they showed before.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchfresh, menu);
		MenuItem search = menu.findItem(R.id.action_search);
		searchView = (SearchView) search.getActionView();
		searchView.setQueryHint("请输入股票数字代码");
		// The numeric input type gives a digit keyboard, and the first-digit prefix rule below
		// relies on digits.
		searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				stockCode = query;
				// Codes starting with 6 get the sh prefix and all others get sz, so 600000 becomes
				// sh600000 and 000001 becomes sz000001.
				if (stockCode.substring(0, 1).equals("6")) {
					stockCodeString = "sh" + stockCode;
				} else {
					stockCodeString = "sz" + stockCode;
				}

				getData();

				// 收起键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

				// Collapsing the search view returns the action bar to showing the title, which
				// setStock later replaces with the stock name.
				searchView.onActionViewCollapsed();

				// Returning true marks the submit as handled, so the search view takes no default
				// action of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to the search view's default handling, so
				// nothing is fetched until submit.
				return false;
			}
		});
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Re-fetches the last submitted stockCodeString and keeps the current tabmessage,
				// so the refreshed chart stays on the chosen period.
				getData();
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up arrow, enabled in onCreate, closes this screen.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
