/*
 * Turns a list of ad entries into ViewPager pages: one inflated page_item view per entry, in list
 * order, whose image is loaded from the entry's URL through the shared ImageLoader with the app's
 * global display options.
 */
package com.welvivel.piaoke.views.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.views.viewpager.entity.AdvEntity;

import java.util.ArrayList;
import java.util.List;

public class PageUtil {

	// 是否循环
	public static final boolean isCycle = true;

	public static List<View> getPageList(Context context, ArrayList<AdvEntity> advEntities) {
		List<View> pageList = new ArrayList<View>();
		for(AdvEntity advEntity : advEntities){
			pageList.add(getPageView(context, advEntity.getImg()));
		}
		return pageList;
	}

	private static View getPageView(Context context, String url) {
		View view = LayoutInflater.from(context).inflate(R.layout.page_item, null);
		ImageView imgPage = (ImageView) view.findViewById(R.id.imgPage);
		// The image loads asynchronously, so the view is returned before its image appears.
		ImageLoader.getInstance().displayImage(url, imgPage, PiaoKeApplication.getGlobalImgOptions());
		return view;
	}
}
