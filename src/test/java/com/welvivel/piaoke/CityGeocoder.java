package com.welvivel.piaoke;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of Geocoder (Robolectric's own answers are set per instance, and the app makes a new
 * one for each fix): a point north of 35° lies in 北京市, any other in 上海市.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(latitude > 35 ? "北京市" : "上海市");
		address.setAddressLine(0, latitude > 35 ? "北京市东城区" : "上海市黄浦区人民大道");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return Collections.singletonList(address);
	}
}
