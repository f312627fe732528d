package com.welvivel.piaoke.square.map;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Every Geocoder of the app places a point in 上海 (Robolectric's own answers per instance, none by default). */
@Implements(Geocoder.class)
public class ShanghaiGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address a = new Address(Locale.CHINA);
		a.setLocality("上海市");
		a.setAddressLine(0, "上海市黄浦区人民大道");
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		return Collections.singletonList(a);
	}
}
