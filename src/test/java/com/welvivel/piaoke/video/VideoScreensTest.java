/*
 * Robolectric tests for three video screens: a web page shown for a listing, a detail screen that
 * opens a chat and a video player, and a grid of the device's videos. Each test builds its
 * activity from an intent through Robolectric, then checks results through shadows (the last
 * loaded URL, the next started activity, the video URI and state) or through the grid's adapter.
 * The grid test registers FakeMedia under the MediaStore authority and inserts its rows before the
 * activity is built.
 */
package com.welvivel.piaoke.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import com.jack.utils.JsonParser;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.entity.LoginUserEntity;
import com.welvivel.piaoke.qiuzu.QiuZuDetailTest;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.userinfo.myvideo.MyVideoDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	/**
	 * The address both the web view and the video player are expected to load for listing "7".
	 */
	private static final String URL = "http://v.video.example/v_show/id_XMTAwMDA7.html";

	@Test
	public void pageLoadsInTheWebView() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("QIUZHU_ENTITY", QiuZuDetailTest.listing("7"));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content frame, so this relies on the
		// activity handing it straight to setContentView.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void myVideoDetailPlaysTheVideoAndOpensTheChat() throws Exception {
		// A user with uid 10001 is set before the detail screen starts; the chat id expected at
		// the click, 10001_10002, begins with this uid.
		PiaoKeApplication.setUserInfo(JsonParser.deserializeByJson("{\"uid\":\"10001\"}", LoginUserEntity.class));
		QiuZuEntity listing = QiuZuDetailTest.listing("7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoDetailActivity.class)
				.putExtra("QIUZHU_ENTITY", listing);
		MyVideoDetailActivity detail = Robolectric.buildActivity(MyVideoDetailActivity.class, intent).setup().get();
		assertEquals("小李", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());

		detail.findViewById(R.id.msg_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call after the photo
		// click gets the player's intent and not this one.
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.welvivel.piaoke.msg.ChatMsgActivity", chat.getComponent().getClassName());
		assertEquals("10001_10002", chat.getStringExtra("INTENT_MSG_ID_KEY"));

		detail.findViewById(R.id.xiaoqu_photo).performClick();
		VideoPlayerActivity player = Robolectric
				.buildActivity(VideoPlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(URL, shadow.getVideoURIString());
		// START shows that the player called start() after setting the video URI.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void gridListsTheDevicesVideos() {
		// Inserts through the application's content resolver and the activity's queries on
		// MediaStore both reach this FakeMedia instance.
		Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
		for (String title : new String[] { "看房", "小区" }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Video.Media.TITLE, title);
			// 1536 bytes / 1024 = 1.5, which the cell shows as "1.50KB".
			v.put(MediaStore.Video.Media.SIZE, 1536);
			v.put(MediaStore.Video.Media.DURATION, 30000);
			v.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/" + title + ".mp4");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		}
		ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("ImageGridActivity").getView();
		GridView grid = (GridView) root.getChildAt(0); // support-v4 wraps the fragment view
		assertEquals(2, grid.getAdapter().getCount());
		VideoEntity second = (VideoEntity) grid.getAdapter().getItem(1);
		assertEquals("/sdcard/DCIM/小区.mp4", second.filePath);
		assertEquals(30000, second.duration);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("小区\n1.50KB", ((TextView) cell).getText().toString());
	}

	/** MediaStore's provider: keeps the inserted rows and answers every query with them. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Rows in insertion order; a row's _ID is its 1-based position in this list.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is written into the caller's own ContentValues; the first insert gets _ID 1
			// and returns the given uri with /1 appended.
			values.put(MediaStore.Video.Media._ID, rows.size() + 1);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Selection, args and sortOrder are ignored, so every query returns all rows; the
			// projection must be non-null, since its length sizes each row.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report 0 affected rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
