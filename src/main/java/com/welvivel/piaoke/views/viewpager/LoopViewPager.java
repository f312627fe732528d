/*
 * Both setCurrentItem overloads reduce the requested index modulo the adapter's page count before
 * passing it on. With no adapter, or with zero pages, the index goes through unchanged.
 */
package com.welvivel.piaoke.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环的 ViewPager: 翻过最后一页回到第一页, 第一页之前是最后一页 (setCurrentItem 的页号按页数取余)
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(wrap(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(wrap(item), smoothScroll);
	}

	private int wrap(int item) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (count == 0) {
			return item;
		}
		// Adding count before the second modulo makes negative indexes wrap: with 4 pages, -1
		// gives (-1 % 4 + 4) % 4 = 3, and 5 gives 1.
		return (item % count + count) % count;
	}
}
