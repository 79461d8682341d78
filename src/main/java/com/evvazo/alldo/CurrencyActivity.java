/*
 * Converts an amount between two currencies picked in spinners by querying a web service on a
 * worker thread. Both spinners share one adapter of display names whose order matches the codes in
 * currencylist, so a spinner position doubles as an index into it. The query button calls getData,
 * which tags the request with a new number; the worker sends the raw reply text and that number
 * back to handler, which parses and formats the result on the main thread. The two selections are
 * saved to preferences on each query and restored in onCreate.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends Activity {
	private LinearLayout ll_loading;
	private TextView tv_result;
	private Button btn_exchange, btn_query;
	private Spinner sp_from, sp_to;
	private EditText et_money;
	private ArrayAdapter<String> adapter;
	private List<String> data_list;
	private SharedPreferences sp;
	private final int ID_ERR = 0, ID_GET = 1;
	private JSONObject jo;
	private String jsonResult;
	/**
	 * Counts the queries made; each reply travels in its message and the handler takes only the
	 * newest query's, so an earlier one that lands late does not replace it.
	 */
	private int lastRequest;
	/**
	 * Index i here must be the same currency as entry i of initDataList, e.g. position 1 is "美元
	 * USD" and gives "USD"; adding a currency means adding it to both in the same place.
	 */
	private String[] currencylist = { "CNY", "USD", "TWD", "HKD", "MOP", "AUD", "EUR", "GBP", "SEK",
			"JPY", "KRW", "RUB", "CAD", "NZD", "SGD", "INR", "IDR", "THB", "VND", "MYR", "PHP", "EGP",
			"AED", "PKR" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currency);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("汇率查询");
		actionBar.setDisplayHomeAsUpEnabled(true);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_exchange = (Button) findViewById(R.id.btn_exchange);
		btn_query = (Button) findViewById(R.id.btn_query);
		sp_from = (Spinner) findViewById(R.id.sp_from);
		sp_to = (Spinner) findViewById(R.id.sp_to);
		et_money = (EditText) findViewById(R.id.et_money);

		ll_loading.setVisibility(View.GONE);
		tv_result.setVisibility(View.GONE);

		initDataList();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_from.setAdapter(adapter);
		sp_to.setAdapter(adapter);

		sp = getSharedPreferences("currency", Activity.MODE_PRIVATE);
		// Defaults 0 and 1 select CNY to USD on the first run.
		sp_from.setSelection(sp.getInt("from", 0));
		sp_to.setSelection(sp.getInt("to", 1));

		btn_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both positions are read before either is set, so the swap does not read a value
				// it has just changed.
				int selectFrom = sp_from.getSelectedItemPosition();
				int selectTo = sp_to.getSelectedItemPosition();
				sp_from.setSelection(selectTo);
				sp_to.setSelection(selectFrom);
			}
		});

		btn_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The worker reads the spinners itself when it runs, so saving the selections
				// after starting it does not change what is queried.
				getData();
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("from", sp_from.getSelectedItemPosition());
				editor.putInt("to", sp_to.getSelectedItemPosition());
				// commit writes the preferences synchronously on the main thread.
				editor.commit();

				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) CurrencyActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, after queries 1 and 2, a late reply with arg1 1 no longer matches
			// lastRequest 2 and is dropped.
			if (msg.arg1 != lastRequest)
				return;
			// obj is null when no reply text came back, which is what shows the network toast.
			jsonResult = (String) msg.obj;
			switch (msg.what) {
			case ID_ERR:
				if (jsonResult == null)
					Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
				ll_loading.setVisibility(View.GONE);
				tv_result.setVisibility(View.VISIBLE);
				tv_result.setText("查询不到相关数据！");
				break;
			case ID_GET:
				try {
					jo = new JSONObject(jsonResult);
					JSONObject jodata = jo.getJSONObject("retData");
					// The text reads amount and source label, then "= " converted amount and
					// target label, then the rate and the update date and time.
					tv_result.setText(jodata.getString("amount") + sp_from.getSelectedItem().toString() + "\n= "
							+ jodata.getString("convertedamount") + sp_to.getSelectedItem().toString() + "\n" + "当前汇率："
							+ jodata.getString("currency") + "\n" + "更新时间：" + jodata.getString("date") + " "
							+ jodata.getString("time"));
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply missing a field shows no data rather than the previous result.
					sendMessage(obtainMessage(ID_ERR, msg.arg1, 0, jsonResult));
					return;
				}
				ll_loading.setVisibility(View.GONE);
				tv_result.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private void getData() {
		ll_loading.setVisibility(View.VISIBLE);
		tv_result.setVisibility(View.GONE);
		// Incremented on the main thread before the worker starts, and captured as a final local
		// so each worker tags its replies with its own number.
		final int request = ++lastRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Codes come from currencylist by spinner position, and the amount is the
				// EditText's text as typed.
				String httpUrl = "http://apis.baidu.com/apistore/currencyservice/currency", httpArg = "fromCurrency="
						+ currencylist[sp_from.getSelectedItemPosition()] + "&toCurrency="
						+ currencylist[sp_to.getSelectedItemPosition()] + "&amount=" + et_money.getText();
				// A null result is sent as ID_ERR with no obj, so the handler shows the network
				// toast.
				String jsonResult = AllUtils.request(httpUrl, httpArg);
				if (jsonResult != null) {
					try {
						// This local parse only checks errNum; handler parses the text again from
						// msg.obj.
						JSONObject jo = new JSONObject(jsonResult);
						// An errNum of 0 sends ID_GET; any other value sends ID_ERR with the reply
						// attached, so the result panel says no data but no toast appears.
						if (jo.getInt("errNum") == 0) {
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
						// A reply that is not valid JSON is sent as ID_ERR with its text attached.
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

	/**
	 * Fills the spinner labels; their order must stay in step with currencylist.
	 */
	private void initDataList() {
		data_list = new ArrayList<String>();
		data_list.add("人民币 CNY");
		data_list.add("美元 USD");
		data_list.add("台币 TWD");
		data_list.add("港币 HKD");
		data_list.add("澳门元 MOP");
		data_list.add("澳元 AUD");
		data_list.add("欧元 EUR");
		data_list.add("英镑 GBP");
		data_list.add("瑞典克朗 SEK");
		data_list.add("日元 JPY");
		data_list.add("韩元 KRW");
		data_list.add("俄罗斯卢布 RUB");
		data_list.add("加拿大元 CAD");
		data_list.add("新西兰元 NZD");
		data_list.add("新加坡元 SGD");
		data_list.add("印度卢比 INR");
		data_list.add("印尼盾 IDR");
		data_list.add("泰铢 THB");
		data_list.add("越南盾 VND");
		data_list.add("马来西亚元 MYR");
		data_list.add("菲律宾比索 PHP");
		data_list.add("埃及镑 EGP");
		data_list.add("阿联酋迪拉姆 AED");
		data_list.add("巴基斯坦卢比 PKR");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow enabled in onCreate closes this screen.
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
