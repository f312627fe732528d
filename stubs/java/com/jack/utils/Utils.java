// Stands in for the private com.jack helper library (com.jack.utils.Utils), which no registry serves.
package com.jack.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

public class Utils {

	/** A short toast; nothing is shown for null. */
	public static void showMessage(String msg) {
		if (msg != null) {
			Toast.makeText(appContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** A short toast in the middle of the screen; nothing is shown for null. */
	public static void showCenterMessage(String msg) {
		if (msg != null) {
			Toast toast = Toast.makeText(appContext(), msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Lets go of a finished screen's drawables and views, so that they can be collected: clears
	 * the drawable callbacks and images of the view and all its children and empties the groups.
	 */
	public static void unbindLayout(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			if (image.getDrawable() != null) {
				image.getDrawable().setCallback(null);
			}
			image.setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindLayout(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/** The manifest's application meta-data value for key, as text; null when there is none. */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The running application, for the helpers that take no Context: the one place that asks
	 * android.app.ActivityThread.currentApplication() (hidden API, so by reflection).
	 */
	static Context appContext() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app == null) {
				throw new IllegalStateException("no application is running");
			}
			return (Context) app;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can't reach the application", e);
		}
	}
}
