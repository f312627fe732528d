/*
 * Lists the device's videos in a three-column grid. onCreateView queries MediaStore, newest first,
 * into the videos list. The inner VideoAdapter reads that list for row counts, ids and cell text.
 * The list is rebuilt each time the view is created, so the grid shows the media store as it was
 * at that moment.
 */
package com.welvivel.piaoke.video;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvivel.piaoke.xiaozhushou.util.SizeFormaterUtil;

import java.util.ArrayList;

/**
 * 本机视频的网格: MediaStore 中的视频, 每格显示标题与大小
 */
public class ImageGridFragment extends Fragment {

	private ArrayList<VideoEntity> videos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loaded before the adapter is created, because getCount reads videos directly.
		videos = loadVideos();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setAdapter(new VideoAdapter(getActivity()));
		return grid;
	}

	private ArrayList<VideoEntity> loadVideos() {
		ArrayList<VideoEntity> list = new ArrayList<VideoEntity>();
		// Column order matters: the loop below reads values by index 0 to 4 in exactly this order.
		String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor from the query leaves the list empty, so the grid shows nothing.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				VideoEntity video = new VideoEntity();
				video.ID = cursor.getInt(0);
				video.title = cursor.getString(1);
				video.size = cursor.getInt(2);
				video.duration = cursor.getInt(3);
				video.filePath = cursor.getString(4);
				list.add(video);
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return list;
	}

	private class VideoAdapter extends BaseAdapter {
		private Context context;

		VideoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the MediaStore _ID as the item id, so ids stay tied to the video rather than
			// its position.
			return videos.get(position).ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell can only be a TextView built below, because this adapter creates no
			// other view type.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				// A 96 dp minimum height converted to pixels; at density 3.0 that is 288 px.
				cell.setMinHeight((int) (96 * context.getResources().getDisplayMetrics().density));
				cell.setBackgroundColor(0xFFEEEEEE);
			}
			VideoEntity video = videos.get(position);
			// Each cell shows the title on one line and the formatted file size on the next.
			cell.setText(video.title + "\n" + SizeFormaterUtil.getDataSize(video.size));
			return cell;
		}
	}
}
