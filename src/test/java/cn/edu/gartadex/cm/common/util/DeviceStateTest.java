/*
 * Drives Telephonies, Networks and SDCards against Robolectric shadows of the system services.
 * Each test sets state on a shadow and checks what the helper reads back, including null, empty,
 * malformed and unavailable cases. Some helpers have a plain form that throws and a safe form that
 * falls back to a default or false, and the tests pin down which failures each form exposes.
 */
package cn.edu.gartadex.cm.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import java.io.File;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** Telephonies, Networks and SDCards against Robolectric's telephony, network and storage shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
	/**
	 * The application, telephony manager and shadow are fields created with each test instance,
	 * and Robolectric resets shadow state between tests, so settings do not leak from one test to
	 * the next.
	 */
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	private final ShadowTelephonyManager sTm = shadowOf(tm);

	@Test
	public void simCountIsTheNumberOfOperatorsOfAReadySim() {
		sTm.setSimState(TelephonyManager.SIM_STATE_READY);
		// The count follows the comma-separated operator list: two codes give 2, one code gives 1
		// and an empty string gives 0.
		sTm.setNetworkOperator("46000,46001");
		assertTrue(Telephonies.isSimExists(ctx));
		assertEquals(2, Telephonies.getSimNum(ctx));
		sTm.setNetworkOperator("46000");
		assertEquals(1, Telephonies.getSimNum(ctx));
		sTm.setNetworkOperator("");
		assertEquals(0, Telephonies.getSimNum(ctx));

		// A SIM waiting for its PIN is not "ready": no SIM and no count.
		sTm.setNetworkOperator("46000,46001");
		// The operators are set again before this check, so a zero here shows that the SIM state
		// controls the count, not the operator string.
		sTm.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertFalse(Telephonies.isSimExists(ctx));
		assertEquals(0, Telephonies.getSimNum(ctx));
	}

	@Test
	public void phoneTypeAndDeviceIdFallBackToDefaults() {
		sTm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals(TelephonyManager.PHONE_TYPE_CDMA, Telephonies.getPhoneType(ctx));

		// Without READ_PHONE_STATE the SecurityException reaches the caller.
		sTm.setReadPhoneStatePermission(false);
		// The two-argument form still throws, which shows its default covers only a missing id,
		// not a refused permission.
		assertThrows(SecurityException.class, () -> Telephonies.getDeviceId(ctx, "def"));

		sTm.setReadPhoneStatePermission(true);
		sTm.setDeviceId("861234567890123");
		assertEquals("861234567890123", Telephonies.getDeviceId(ctx));
		assertEquals("861234567890123", Telephonies.getDeviceId(ctx, "def"));
		// A null id becomes "" in the one-argument form and the given default in the other.
		sTm.setDeviceId(null);
		assertEquals("", Telephonies.getDeviceId(ctx));
		assertEquals("def", Telephonies.getDeviceId(ctx, "def"));
	}

	@Test
	public void mccMncIsParsedFromTheOperatorCode() {
		// The array starts at -1 so the test can see which entries a parse overwrites.
		int[] mccMnc = {-1, -1};
		sTm.setNetworkOperator("46002");
		assertTrue(Telephonies.getMccMnc(tm, mccMnc));
		// "46002" splits into MCC 460 from the first three characters and MNC 2 from the next two;
		// the MNC is parsed as an int, so its leading zero drops.
		assertArrayEquals(new int[] {460, 2}, mccMnc);
		// Only the first five characters are read: a three-digit MNC loses its last digit.
		sTm.setNetworkOperator("310260");
		assertTrue(Telephonies.getMccMncSafely(ctx, mccMnc));
		assertArrayEquals(new int[] {310, 26}, mccMnc);

		// A four-character code returns false and leaves the array at the previous 310 and 26.
		sTm.setNetworkOperator("4600");
		assertFalse(Telephonies.getMccMnc(tm, mccMnc));
		assertArrayEquals(new int[] {310, 26}, mccMnc);
		// An array shorter than two elements is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Telephonies.getMccMnc(tm, new int[1]));
		sTm.setNetworkOperator("46X00");
		// A non-digit in the code reaches the caller of the plain form as NumberFormatException.
		assertThrows(NumberFormatException.class, () -> Telephonies.getMccMnc(tm, new int[2]));
		// The safe form turns every failure into false.
		assertFalse(Telephonies.getMccMncSafely(ctx, new int[2]));
		assertFalse(Telephonies.getMccMncSafely(ctx, new int[1]));
	}

	@Test
	public void wifiStateComesFromTheConnectionInfo() {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// The shadow factory creates the WifiInfo, and its shadow sets the BSSID that the
		// WifiManager shadow then reports.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		assertEquals("00:11:22:33:44:55", Networks.getApBSSID(ctx));
		assertTrue(Networks.isWifiConnected(ctx));

		// Clearing the BSSID on the same info object changes both readings: the helper turns null
		// into "" and reports Wi-Fi as not connected.
		shadowOf(info).setBSSID(null);
		assertEquals("", Networks.getApBSSID(ctx));
		assertFalse(Networks.isWifiConnected(ctx));

		wm.setWifiEnabled(false);
		assertFalse(Networks.isWifiEnabled(ctx));
		wm.setWifiEnabled(true);
		assertTrue(Networks.isWifiEnabled(ctx));
	}

	@Test
	public void dataConnectionFollowsTheConnectivityManager() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager sCm = shadowOf(cm);
		NetworkInfo mobileUp = network(ConnectivityManager.TYPE_MOBILE, true);
		NetworkInfo wifiDown = network(ConnectivityManager.TYPE_WIFI, false);

		// isDataConnected looks only at the active network: a connected mobile network gives true,
		// and a disconnected network or none gives false.
		sCm.setActiveNetworkInfo(mobileUp);
		assertTrue(Networks.isDataConnected(ctx));
		sCm.setActiveNetworkInfo(wifiDown);
		assertFalse(Networks.isDataConnected(ctx));
		sCm.setActiveNetworkInfo(null);
		assertFalse(Networks.isDataConnected(ctx));

		// isDataConnected2 reads the Wi-Fi and mobile infos by type instead of the active network,
		// and is true when either of them is connected.
		sCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		sCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		assertTrue(Networks.isDataConnected2(ctx));
		sCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
		assertFalse(Networks.isDataConnected2(ctx));
		sCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
		assertTrue(Networks.isDataConnected2(ctx));
		// A device without Wi-Fi: mobile data still counts.
		sCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertTrue(Networks.isDataConnected2(ctx));
	}

	private static NetworkInfo network(int type, boolean connected) {
		// Builds a NetworkInfo whose detailed and coarse states agree, marked available, with
		// subtype 0.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void sdcardIsUsedOnlyWhenMounted() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		assertTrue(SDCards.isSdcardMouted());
		assertEquals(root, SDCards.getSdcard());
		assertEquals(root, SDCards.getMountedSdcard());

		File dir = SDCards.getSdcardDir("app/logs");
		assertEquals(new File(root, "app/logs"), dir);
		// getSdcardDir creates the missing path, parent folders included, and a second call
		// returns the same path now that it exists.
		assertTrue(dir.isDirectory());
		assertEquals(dir, SDCards.getSdcardDir("app/logs"));
		assertTrue(new File(dir, "f").createNewFile());
		// A regular file at the requested path is reported as an IOException whose message names
		// the relative path.
		IOException isFile = assertThrows(IOException.class, () -> SDCards.getSdcardDir("app/logs/f"));
		assertEquals("app/logs/f is a file", isFile.getMessage());

		// After removal isSdcardMouted is false and getSdcard returns null, while getMountedSdcard
		// and getSdcardDir throw IOException.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(SDCards.isSdcardMouted());
		assertNull(SDCards.getSdcard());
		assertThrows(IOException.class, SDCards::getMountedSdcard);
		assertThrows(IOException.class, () -> SDCards.getSdcardDir("app/logs"));
	}
}
