package com.welvivel.piaoke.userinfo;

import android.location.Location;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.jack.utils.BtnClickUtils;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;

/** What the user-area tests share. */
final class UserTestSupport {

	/**
	 * Clicks v as a user who waited: BtnClickUtils (500 ms on the clock Robolectric resets per test)
	 * and AddCompanyActivity (1.5 s of wall time) keep their last click in statics, which are cleared.
	 */
	static void click(View v) throws ReflectiveOperationException {
		setStatic(BtnClickUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
		setStatic(AddCompanyActivity.class, "firstTime", 0L);
		v.performClick();
	}

	private static void setStatic(Class<?> type, String name, long value) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.setLong(null, value);
	}

	/** The device reports this location (the app looks its city up with the Geocoder). */
	static void locate(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		((PiaoKeApplication) RuntimeEnvironment.getApplication()).onLocationChanged(location);
	}

	/** The rows of a list with header and footer (PullToRefreshView). */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
