/*
 * Shows a dialog-styled list of seat classes from a JSON string passed in the launching intent's
 * "json" extra. onCreate copies each element of its seatInfos array into lists, and
 * MyCustomAdapter renders one text row per element with seat name, price and remaining tickets. A
 * touch that no child view consumes reaches onTouchEvent and closes the screen, while ll has an
 * empty click listener so taps on it are consumed and keep the screen open.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatInfosDialog extends Activity {
	private LinearLayout ll;
	private ListView lv;
	private JSONObject json;
	private ArrayList<JSONObject> lists;
	private MyCustomAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_seatinfos);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		try {
			Intent intent = getIntent();
			json = new JSONObject(intent.getStringExtra("json"));
			lists = new ArrayList<JSONObject>();
			JSONArray jsonObjs = json.getJSONArray("seatInfos");
			System.out.println(json.getJSONArray("seatInfos").toString());
			// A parse failure partway through stops the copying; elements already added stay in
			// lists.
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonobj = jsonObjs.getJSONObject(i);
				lists.add(jsonobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lv = (ListView) findViewById(R.id.lv);
		mAdapter = new MyCustomAdapter();
		lv.setAdapter(mAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Has the one-View-parameter signature of a click handler and simply closes the screen.
	 */
	public void exit(View v) {
		finish();
	}

	private class MyCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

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
			// The row position doubles as its id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when there is none to reuse; its TextView is cached in a
			// ViewHolder stored as the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.seatinfos_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// A remaining count of -1 shows the "unknown" text instead of the number. If any
				// key is missing, setText is skipped and a recycled row keeps its earlier text.
				int remainNum = lists.get(position).getInt("remainNum");
				holder.tv.setText(lists.get(position).get("seat")
						.toString()
						+ "    票价："
						+ lists.get(position).get("seatPrice").toString()
						+ "    "
						+ "余票："
						+ (remainNum == -1 ? "未知" : lists.get(position)
								.getString("remainNum")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holder stored in each row's tag by getView.
	 */
	public static class ViewHolder {
		public TextView tv;
	}
}
