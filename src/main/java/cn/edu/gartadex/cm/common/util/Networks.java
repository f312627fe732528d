package cn.edu.gartadex.cm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * 
 * android network state
 */
public class Networks {

	/**
	 * get access point mac address
	 * 
	 * @param ctx
	 * @return empty string if there is no wifi connection info
	 */
	public static String getApBSSID(Context ctx) {
		WifiManager manager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		String bssid;

		// Returns "" instead of null in every failure case so callers can compare without a null
		// check.
		if (manager == null) {
			bssid = "";
		} else {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo != null) {
				bssid = Strings.nullToEmpty(wifiInfo.getBSSID());
			} else {
				bssid = "";
			}
		}

		return bssid;
	}

	/**
	 * is wifi connected
	 * 
	 * @param ctx
	 * @return true if wifi connected
	 */
	public static boolean isWifiConnected(Context ctx) {
		WifiManager manager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		boolean isConnected = false;

		if (manager != null) {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo != null) {
				// A non-empty BSSID is taken to mean the device is associated with an access
				// point.
				isConnected = (TextUtils
						.isEmpty(wifiInfo.getBSSID()) ? false : true);
			}
		}

		return isConnected;
	}

	/**
	 * is wifi enabled
	 * 
	 * @param ctx
	 * @return true if wifi enabled
	 */
	public static boolean isWifiEnabled(Context ctx) {
		WifiManager manager = (WifiManager) ctx
		.getSystemService(Context.WIFI_SERVICE);
		return manager != null && manager.isWifiEnabled();
	}
	
	/**
	 * is data connected
	 * @param ctx
	 * @return true if data connected
	 */
	public static boolean isDataConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;

		if (cm != null) {
			// Any active network type counts, Wi-Fi or mobile.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				connected = true;
			}
		}

		return connected;
	}
	
	/**
	 * data is connected
	 * @param context
	 * @return true if data connected
	 */
	public static boolean isDataConnected2(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;

		if (manager == null) {
			return false;
		}

		try {
			NetworkInfo mobileInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Mobile data is consulted when Wi-Fi is missing or not connected.
			if (wifiInfo != null) {
				connected = wifiInfo.isConnected();
			}
			// check for mobile data
			if (!connected && null != mobileInfo) {
				connected = mobileInfo.isConnected();
			}
		} catch (Exception e) {
			// Any exception from the connectivity service yields false.
			connected = false;
		} 

		return connected;
	}
}
