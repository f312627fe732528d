/*
 * Plays the url of a QiuZuEntity passed under "QIUZHU_ENTITY" in a full-screen VideoView with
 * standard playback controls. The extra and its url must be present, because both are used without
 * checks.
 */
package com.welvivel.piaoke.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;

/**
 * 视频播放: 用 VideoView 播放 "QIUZHU_ENTITY" 求租记录的 url
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiuZuEntity entity = (QiuZuEntity) getIntent().getSerializableExtra("QIUZHU_ENTITY");
		VideoView videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		// The view is placed on screen before the URI is set and playback starts.
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse(entity.getUrl()));
		videoView.start();
	}
}
