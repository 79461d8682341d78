/*
 * Shows a radar chart of five horoscope percentages, plus lucky colour, number, matching sign,
 * summary and date, for a chosen sign and day. One spinner picks the sign, which is saved in
 * SharedPreferences and restored at start; the other picks the day. Every selection calls getStar,
 * which starts a worker thread with its own Looper, queries through JuheData and waits in loop()
 * for the callback. The callback posts the parsed JSONObject, tagged with the request number, to
 * the UI-thread handler and then quits the looper. The handler draws only the newest answer and
 * shows a toast for any error.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StarActivity extends Activity {
	private Spinner spinner1, spinner2;
	private TextView tv_more;
	private ArrayAdapter adapter1, adapter2;
	private SharedPreferences sp;

	private final int ID_ERR = 0, ID_GET = 1;
	/**
	 * The day label starts as the one getStar maps to "today"; the sign name is replaced from
	 * preferences in onCreate.
	 */
	private String typeitem = "今日", staritem;
	private JSONObject jo;
	/**
	 * Counts the requests made; the handler draws only the answer to the newest, so an earlier
	 * choice's answer that lands late does not replace it.
	 */
	private int lastRequest;
	private RadarChart mChart;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_ERR:
				Toast.makeText(getApplicationContext(), "网速不给力哦！",
						Toast.LENGTH_SHORT).show();
				break;
			case ID_GET:
				// Only successful answers are checked for staleness; every error message shows its
				// toast, whichever request it came from.
				if (msg.arg1 != lastRequest)
					break;
				jo = (JSONObject) msg.obj;
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				ArrayList<String> xVals = new ArrayList<String>();

				try {
					// Strips the percent sign, so "85%" becomes 85. The second argument is the
					// axis index, 0 to 4, and must line up with the xVals labels added below in
					// the same order.
					yVals.add(new Entry(Integer.parseInt(jo
							.getString("all").replace("%", "")), 0));
					yVals.add(new Entry(Integer.parseInt(jo
							.getString("health").replace("%", "")), 1));
					yVals.add(new Entry(Integer.parseInt(jo
							.getString("love").replace("%", "")), 2));
					yVals.add(new Entry(Integer.parseInt(jo
							.getString("money").replace("%", "")), 3));
					yVals.add(new Entry(Integer.parseInt(jo
							.getString("work").replace("%", "")), 4));
				} catch (JSONException e) {
					e.printStackTrace();
				}



				RadarDataSet set1 = new RadarDataSet(yVals, "星座指数");
				set1.setColor(ColorTemplate.VORDIPLOM_COLORS[4]);
				set1.setDrawFilled(true);
				set1.setLineWidth(2f);

				ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
				sets.add(set1);

				// Label order matches the entry indices above: overall, health, love, money, work.
				xVals.add(" 综合指数    ");
				xVals.add(" 健康指数    ");
				xVals.add(" 爱情指数    ");
				xVals.add(" 财运指数    ");
				xVals.add(" 工作指数    ");

				RadarData data = new RadarData(xVals, sets);
				data.setValueTextSize(11f);
				data.setValueTextColor(Color.RED);

				mChart.setData(data);
				mChart.invalidate();
				try {
					tv_more.setText("幸运色："+jo.getString("color")
							+ "\n幸运数字："+jo.getString("number")
							+ "\n速配星座："+jo.getString("QFriend")
							+ "\n详细："+jo.getString("summary")
							+ "\n日期：" + jo.getString("datetime"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// The ID_GET case has no break and runs on into here, which just leaves the switch.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("星座运势");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Private preferences file "sp" holds the chosen sign's position under STAR and its name
		// under STARNAME, written by the first spinner's listener.
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		staritem = sp.getString("STARNAME", "白羊座");

		mChart = (RadarChart) findViewById(R.id.chart1);
		mChart.setDescription("");
		mChart.setWebLineWidth(1.5f);
		mChart.setWebLineWidthInner(0.75f);
		mChart.setWebAlpha(100);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setTextSize(13f);
		xAxis.setTextColor(Color.parseColor("#990099"));

		YAxis yAxis = mChart.getYAxis();
		yAxis.setLabelCount(5);
		yAxis.setStartAtZero(true);
		yAxis.setDrawLabels(false);
		// The axis is fixed from 0 to 100 to match the percentage values, so shapes can be
		// compared from one answer to the next.
		yAxis.setAxisMaxValue(100f);

		Legend l = mChart.getLegend();
		l.setPosition(LegendPosition.RIGHT_OF_CHART);
		l.setTextSize(13f);

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		adapter1 = ArrayAdapter.createFromResource(this, R.array.starname,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		// Restores the saved sign position; position 0 is used when nothing has been saved.
		spinner1.setSelection(sp.getInt("STAR", 0), true);
		
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		adapter2 = ArrayAdapter.createFromResource(this, R.array.typename,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);

		tv_more = (TextView) findViewById(R.id.tv_more);
		
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("onItemSelected");

				//当选择星座的时候，把选择记忆住
				staritem = adapter1.getItem(position).toString();
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("STAR", position);
				editor.putString("STARNAME", staritem);
				editor.commit();
				
				getStar();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				typeitem = adapter2.getItem(position).toString();
				getStar();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	};

	private void getStar() {
		// Taken on the UI thread, where both spinner listeners run, so the newest selection always
		// holds the highest number.
		final int request = ++lastRequest;
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				// Gives this worker a Looper. loop() at the end blocks until the callback has
				// handed on the answer and quit it.
				Looper.prepare();
				System.out.println("thread");
				Parameters params = new Parameters();
				params.add("consName", staritem);
				String typeString = "today";
				// Maps the spinner label to the API's day value; any label other than the two
				// checked falls back to "today".
				if (typeitem.equals("今日")) {
					typeString = "today";
				} else if (typeitem.equals("明日")) {
					typeString = "tomorrow";
				}
				params.add("type", typeString);

				JuheData.executeWithAPI(58,
						"http://web.juhe.cn:8080/constellation/getAll", "get",
						params, new DataCallBack() {
							@Override
							public void resultLoaded(int err, String reason,
									final String result) {
								if (err == 0) {
									try {
										// A reply that fails to parse is reported as an error.
										Message msg = new Message();
										msg.what = ID_GET;
										// Parsed here on the worker thread, so the handler
										// receives a JSONObject rather than text.
										msg.obj = new JSONObject(result);
										msg.arg1 = request;
										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
										// This error carries no request number; the handler shows
										// error toasts without checking one.
										handler.sendEmptyMessage(ID_ERR);
									}
								} else {
									Message msg = new Message();
									msg.what = ID_ERR;
									handler.sendMessage(msg);
								}
								// Ends the loop() call below so the worker thread can finish; this
								// runs on both the success and the error branch.
								Looper.myLooper().quit();
							}
						});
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
		}
		return super.onOptionsItemSelected(item);
	}
}
