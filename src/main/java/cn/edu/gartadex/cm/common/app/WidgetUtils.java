package cn.edu.gartadex.cm.common.app;

import android.content.Context;
import android.widget.Toast;

/**
 * Android Widget Utilities
 * 
 *
 */
public class WidgetUtils {
	
	/**
	 * easily call a toast
	 * 
	 * @param context
	 * @param msg the message
	 * @return the shown toast
	 */
	public static Toast toast(Context context, String msg) {
		// Needs a thread with a Looper, normally the UI thread.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
}
