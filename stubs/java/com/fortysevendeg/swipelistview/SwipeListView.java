// Stands in for the swipe list library com.fortysevendeg.swipelistview (SwipeListView), in the modified copy the
// app uses: that one has the app's pull-to-refresh (initRefresh, onRefreshComplete, enableFooter), so this builds
// on PullToRefreshView. Only what MyVideoFragment calls.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.welvivel.piaoke.pull.widget.PullToRefreshView;

/**
 * A PullToRefreshView whose rows slide sideways. A row is a ViewGroup (e.g. a FrameLayout) whose first child is
 * its back and whose last child is its front, drawn over the back. A tap on the front calls onClickFrontView (or
 * closes the row when it is open); a sideways swipe slides the front by the back's width, which opens the row; a
 * tap on the uncovered back calls onClickBackView. One row at most is open.
 */
public class SwipeListView extends PullToRefreshView {

	private static final int MODE_NONE = 0;
	private static final int MODE_BOTH = 1;
	private static final int MODE_RIGHT = 2;
	private static final int MODE_LEFT = 3;

	private BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener();
	private int swipeMode = MODE_BOTH;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	private int openPosition = INVALID_POSITION;
	/** The open row's front offset: negative when it slid left. */
	private float openOffset;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 0 = no swiping, 1 = both ways, 2 = to the right only, 3 = to the left only. */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	/** Slides the open row's front back. */
	public void closeOpenedItems() {
		if (openPosition == INVALID_POSITION) {
			return;
		}
		int position = openPosition;
		openPosition = INVALID_POSITION;
		View front = front(position);
		if (front != null) {
			front.setTranslationX(0);
		}
		swipeListener.onStartClose(position, openOffset > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (startsSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && !startsSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		View front = front(downPosition);
		float base = downPosition == openPosition ? openOffset : 0;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (front != null) {
				front.setTranslationX(clamp(base + dx, front));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (front == null) {
				break;
			}
			float offset = clamp(base + dx, front);
			int backWidth = back(front).getWidth();
			if (Math.abs(offset) > backWidth / 2f) {
				closeOpenedItems();
				openPosition = downPosition;
				openOffset = offset < 0 ? -backWidth : backWidth;
				front.setTranslationX(openOffset);
				swipeListener.onStartOpen(downPosition, 0, openOffset > 0);
			} else if (downPosition == openPosition) {
				closeOpenedItems();
			} else {
				front.setTranslationX(0);
			}
			break;
		}
		return true;
	}

	/** Notes where a touch starts; true when it has become a sideways swipe of a row. */
	private boolean startsSwipe(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && front(downPosition) != null) {
			float dx = ev.getX() - downX;
			// a sideways drag is no tap, even one the mode doesn't let move the row
			swiping = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return swiping;
	}

	/** The front offset within what the mode allows: at most the back's width either way. */
	private float clamp(float offset, View front) {
		int width = back(front).getWidth();
		float min = swipeMode == MODE_RIGHT || swipeMode == MODE_NONE ? 0 : -width;
		float max = swipeMode == MODE_LEFT || swipeMode == MODE_NONE ? 0 : width;
		return Math.max(min, Math.min(max, offset));
	}

	/** The front of the row at a list position, when it is on screen and is a data row. */
	private View front(int position) {
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
			return null;
		}
		return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
	}

	private static View back(View front) {
		return ((ViewGroup) front.getParent()).getChildAt(0);
	}

	/** The app's adapter, with the taps of each row's front and back wired to the listener. */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		RowAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View row = adapter.getView(index, convertView, parent);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
				ViewGroup group = (ViewGroup) row;
				final int position = index + getHeaderViewsCount();
				View front = group.getChildAt(group.getChildCount() - 1);
				front.setTranslationX(position == openPosition ? openOffset : 0);
				front.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position == openPosition) {
							closeOpenedItems();
						} else {
							closeOpenedItems();
							swipeListener.onClickFrontView(position);
						}
					}
				});
				group.getChildAt(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position == openPosition) {
							swipeListener.onClickBackView(position);
						}
					}
				});
			}
			return row;
		}
	}
}
