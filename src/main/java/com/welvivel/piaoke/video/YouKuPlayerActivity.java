/*
 * Activity subclass that overrides nothing and adds no behaviour of its own.
 */
package com.welvivel.piaoke.video;

import android.app.Activity;

public class YouKuPlayerActivity extends Activity {
	
}
