/*
 * Checks the travel route screen: searching a city shows its route for the chosen number of days,
 * and tapping a place opens the spot screen for it. The location menu item sends the device's last
 * known position as longitude then latitude and loads the nearest city's route. A reply missing a
 * field shows no data instead of mixing the new city with the old route.
 */
package com.evvazo.alldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LineActivityTest extends ScreenTest {
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aCityRouteShowsItsDaysAndAPlaceOpensTheSpot() throws Exception {
		LineActivity activity = Robolectric.setupActivity(LineActivity.class);
		((Spinner) activity.findViewById(R.id.sp_day)).setSelection(1);
		((SearchView) activity.findViewById(R.id.sv_line)).setQuery("北京", true);
		api.settle();
		assertEquals("北京", text(activity, R.id.tv_cityname));
		assertEquals("北京2日游", text(activity, R.id.tv_name_head));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_day2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_day3).getVisibility());
		assertEquals("北京小吃", text(activity, R.id.tv_dinning1));
		// A missing accommodation entry shows "暂无数据" instead of an empty field.
		assertEquals("暂无数据", text(activity, R.id.tv_accommodation1));

		ListView day1 = (ListView) activity.findViewById(R.id.lv_day1);
		// Day one of this route lists three places; tapping the first starts SpotActivity.
		assertEquals(3, day1.getAdapter().getCount());
		day1.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpotActivity.class.getName(), intent.getComponent().getClassName());
		// The spot screen is built from the started intent, so it gets the same extras the route
		// screen put in it.
		SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
		api.settle();
		assertEquals("故宫", text(spot, R.id.tv_name));
	}

	@Test
	public void theLocationItemLoadsTheRouteOfTheNearestCity() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.2);
		here.setLongitude(108.9);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The position is set as the GPS provider's last known location before the screen is
		// created.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LineActivity activity = Robolectric.setupActivity(LineActivity.class);
		assertTrue(optionsMenu(activity).performIdentifierAction(R.id.action_location, 0));
		api.settle();
		// The location request is the first one recorded; it puts longitude before latitude
		// (108.9,34.2) and asks for day=3 because the day spinner was not changed.
		assertTrue(api.requests().toString(), api.requests().get(0).startsWith("apis.baidu.com/apistore/travel/line?location=108.9,34.2&day=3"));
		assertEquals("西安", text(activity, R.id.tv_cityname));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_day3).getVisibility());
	}

	@Test
	public void aReplyMissingAFieldShowsNoDataNotAMixOfTwoRoutes() throws Exception {
		LineActivity activity = Robolectric.setupActivity(LineActivity.class);
		((SearchView) activity.findViewById(R.id.sv_line)).setQuery("北京", true);
		api.settle();
		// This reply has a city, star rating and abstract but no day lists, so the screen must
		// show no data and keep nothing of the Beijing route.
		api.answer("/apistore/travel/line", "{\"error\":0,\"result\":{\"cityname\":\"西安\",\"star\":\"4\",\"abstract\":\"西安古城。\"}}");
		((SearchView) activity.findViewById(R.id.sv_line)).setQuery("西安", true);
		api.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
		assertEquals("查询不到相关数据！", text(activity, R.id.tv_result));
	}
}
