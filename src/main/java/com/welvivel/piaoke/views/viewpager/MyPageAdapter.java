/*
 * PageUtil.getPageList builds all pages once from the ad list, and the adapter keeps them. On
 * instantiate the pager adds the stored view for a position to its container, and on destroy it
 * removes it, so the same view object is reused each time its position comes back.
 */
package com.welvivel.piaoke.views.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welvivel.piaoke.views.viewpager.entity.AdvEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的适配器: 每个广告一页 (PageUtil.getPageList)
 */
public class MyPageAdapter extends PagerAdapter {

	private List<View> pages;

	public MyPageAdapter(Context context, ArrayList<AdvEntity> advEntities) {
		pages = PageUtil.getPageList(context, advEntities);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
