package cn.edu.gartadex.cm.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Telephony utilities
 */
public class Telephonies {
	
	/**
	 * 
	 * @param ctx
	 * @return true if the sim state is ready
	 */
	public static boolean isSimExists(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
		.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Only SIM_STATE_READY counts, so a SIM waiting for its PIN reports false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
	
	/**
	 * not real sim number, just derived from the comma separated network operator<br/>
	 * this method is not a standard interface <br/>
	 * may cause return invalid or wrong sim number
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getSimNum(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simNum = 0;
		
		// Returns 0 whenever no ready SIM is present.
		if (tm == null || !isSimExists(ctx)) {
			return simNum;
		}
		
		String mccMncs = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(mccMncs)) {
			simNum = mccMncs.contains(",") ? mccMncs.split(",").length : 1;
		}
		
		return simNum;
	}
	
	/**
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getPhoneType(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
		.getSystemService(Context.TELEPHONY_SERVICE);
		
		return (tm == null) ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
	}
	
	/**
	 * get device id, if {@link TelephonyManager#getDeviceId()} return null,
	 * will return default value
	 * 
	 * @param ctx
	 * @param def
	 * @return
	 */
	public static String getDeviceId(Context ctx, String def) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		
		if (null != tm) {
			// Requires the READ_PHONE_STATE permission; a SecurityException is not caught here.
			deviceId = tm.getDeviceId();
			deviceId = ((deviceId == null) ? def : deviceId);
		} else {
			deviceId = def;
		}

		return deviceId;
	}

	/**
	 * get device id, if {@link TelephonyManager#getDeviceId()} return NULL,
	 * will return EMPTY ""
	 * 
	 * @param ctx
	 * @return may return EMPTY "", but never return null
	 */
	public static String getDeviceId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		return null != tm ? Strings.nullToEmpty(tm.getDeviceId()) : "";
	}
	
	/**
	 * parse mcc and mnc from the network operator into mccMnc[0] and mccMnc[1]
	 * 
	 * @param tm
	 * @return true if the input mccMnc is successfully.
	 * @exception IndexOutOfBoundsException 
	 * @exception NumberFormatException 
	 * @exception IllegalArgumentException if mccMnc.length < 2
	 */
	public static boolean getMccMnc(TelephonyManager tm, int[] mccMnc) {
		boolean state = true;
		
		// Checked before reading the operator so a short array fails before any telephony call.
		if (mccMnc.length < 2) {
			throw new IllegalArgumentException("mccMnc length < 2");
		}
		
		String mccMncCode = tm.getNetworkOperator();
		// An operator string shorter than five characters returns false and leaves mccMnc
		// unchanged.
		if (mccMncCode == null || mccMncCode.length() < 5) {
			state = false;
		} else {
			try {
				mccMnc[0] = Integer.parseInt(mccMncCode.substring(0, 3));
				// The first three characters are the MCC and the next two the MNC. "46000" gives
				// 460 and 0; for "310260" only 310 and 26 are read.
				mccMnc[1] = Integer.parseInt(mccMncCode.substring(3, 5));
			} catch (IndexOutOfBoundsException e) {
				throw e;
			} catch (NumberFormatException e) {
				throw e;
			}
		}
		
		return state;
	}
	
	/**
	 * create telephony instance and getMccMnc<br/>
	 * ignore all exception and return false if getMccMnc throws exception
	 * 
	 * @param ctx
	 * @param mccMnc
	 * @return true if the input mccMnc is successfully.
	 * @see #getMccMnc(TelephonyManager, int[]) 
	 */
	public static boolean getMccMncSafely(Context ctx, int[] mccMnc) {
		boolean state = false;
		
		try {
			TelephonyManager tm = (TelephonyManager) ctx
			.getSystemService(Context.TELEPHONY_SERVICE);
			// Every exception, including a null manager, non-numeric codes or a short array, turns
			// into false. mccMnc may already be partly written by then.
			state = getMccMnc(tm, mccMnc);
		} catch (Exception e) {
			//ignore
		}
		
		return state;
	}
}
