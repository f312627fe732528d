/*
 * The application object sets up shared services at startup: it stores a static context, loads the
 * supported city list, initialises the image loader and starts listening for location. The
 * logged-in user is kept as JSON in preferences under USER_INFO_KEY, and a user with an empty or
 * "0" uid counts as logged out. Every location fix stores the coordinates and accuracy, then
 * reverse-geocodes them into a city and an address line. The home activity registers itself here,
 * and other parts of the app read these values through static or instance getters.
 */
package com.welvivel.piaoke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.jack.lib.net.RequestInformation;
import com.jack.utils.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;

/**
 * 应用: 登录用户, 定位与城市, 图片加载
 */
public class PiaoKeApplication extends Application implements LocationListener {
	/** 登录用户(json) 的存储键, 退出与被踢时清空 */
	public static final String USER_INFO_KEY = "PIAOKE_phone.app100646015.twsapp.com";

	/**
	 * Assigned in onCreate; ActivityStackManager.exitActivity uses it to stop the chat service
	 * without needing an activity.
	 */
	public static Context mContext;
	/** 当前打开的聊天 */
	public static String currChatMid;
	public static boolean isRequestConverationNetData;
	public static boolean isCurrConversaUI;

	/**
	 * Set by PiaoKeHomeActivity.initializeData and cleared in its onDestroy only if it still
	 * points to that instance.
	 */
	public PiaoKeHomeActivity piaoKeHomeActivity;

	private static DisplayImageOptions globalImgOptions;

	private double latitude;
	private double longitude;
	private float radius;
	/**
	 * Starts as "" and is never set to null, so callers always get a string even before the first
	 * fix.
	 */
	private String city = "";
	private String address = "";
	private ArrayList<String> cities;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Copied into an ArrayList because Arrays.asList gives a fixed-size list, and getCities
		// returns this list itself.
		cities = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cities)));
		// The image loader has to be initialised once before any display call, and onCreate runs
		// before any activity does.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// One shared set of options that caches images in memory and on disk, returned by
		// getGlobalImgOptions.
		globalImgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		startLocation();
	}

	/**
	 * @return 登录用户, 未登录时为空的用户(uid 为空)
	 */
	public static LoginUserEntity getUserInfo() {
		String json = SharedPreferenceTool.getInstance().getString(USER_INFO_KEY, "");
		// An empty stored value skips parsing entirely.
		LoginUserEntity user = TextUtils.isEmpty(json) ? null : JsonParser.deserializeByJson(json, LoginUserEntity.class);
		// A missing or unparsable user becomes an empty LoginUserEntity, so callers can call
		// getUid() without a null check.
		return user == null ? new LoginUserEntity() : user;
	}

	public static void setUserInfo(LoginUserEntity user) {
		// A null user is saved as "", which getUserInfo then reads back as logged out.
		SharedPreferenceTool.getInstance().saveString(USER_INFO_KEY, user == null ? "" : JsonParser.serializeToJson(user));
	}

	/** uid 为 null, "" 或 "0" 时未登录 */
	public static boolean isLogin() {
		String uid = getUserInfo().getUid();
		// Example: uid "0" gives false, and uid "1024" gives true.
		return !TextUtils.isEmpty(uid) && !"0".equals(uid);
	}

	/** 清除登录的 cookie (存在偏好设置里, 和登录用户一样长久) */
	public static void removeAllCookie() {
		// Uses the library's own SharedPreferenceTool, a different class from the one that stores
		// the user.
		com.jack.utils.SharedPreferenceTool.getInstance().remove(RequestInformation.COOKIE_KEY);
	}

	public static DisplayImageOptions getGlobalImgOptions() {
		return globalImgOptions;
	}

	private void startLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are used. Each one is seeded with its last known fix, then
			// asked for updates at least 60000 ms and 100 m apart.
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				manager.requestLocationUpdates(provider, 60000, 100, this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		try {
			// The lookup can throw, for example on I/O errors, and is limited to one result. A
			// failure or an empty result keeps the previous city and address, while the
			// coordinates above are already updated.
			List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address found = addresses.get(0);
				// A null locality is stored as "" so that getCity never returns null.
				city = found.getLocality() == null ? "" : found.getLocality();
				address = found.getAddressLine(0) == null ? "" : found.getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The empty callbacks are required by LocationListener; only onLocationChanged does any work.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	/** 支持的城市 */
	public ArrayList<String> getCities() {
		return cities;
	}
}
