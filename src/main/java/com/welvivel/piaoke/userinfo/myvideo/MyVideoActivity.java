package com.welvivel.piaoke.userinfo.myvideo;

import android.app.Activity;

/**
 * 我的视频: placeholder so that the 我的 tab compiles; the my-video part brings the real screen.
 */
public class MyVideoActivity extends Activity {
}
