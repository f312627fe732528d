package com.welvivel.piaoke.pull.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row at position 0 (so list positions are one above the
 * data index) and a "load more" footer row. The listener gets mode 0 to refresh (page 1) and mode 1
 * to load the next page; the caller ends either with onRefreshComplete.
 */
public class PullToRefreshView extends ListView {

	public interface OnRefreshListener {
		/** mode 0 = refresh from page 1, anything else = load more */
		void onRefresh(int mode);
	}

	private OnRefreshListener listener;
	private boolean refreshAble = true;
	private boolean footerEnabled = true;
	private boolean refreshing = false;
	private boolean loading = false;
	/** Rows (header and footer included) when the current load began. */
	private int countAtLoad;
	private final TextView headerText;
	private final TextView footerText;
	/** Touch y where a pull at the top of the list began, -1 when not pulling. */
	private float downY = -1;
	/** How far (px, half the finger travel) the header must be pulled to refresh on release. */
	private final int pullDistance;
	private final int padding;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		pullDistance = (int) (60 * density);
		padding = (int) (12 * density);

		headerText = rowText(context);
		headerText.setVisibility(View.GONE);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerText);
		addHeaderView(header, null, false);

		footerText = rowText(context);
		footerText.setText("点击加载更多");
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	private TextView rowText(Context context) {
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xFF666666);
		text.setPadding(0, padding, 0, padding);
		return text;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** false switches off the pull-down; initRefresh still loads. */
	public void setRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}

	/** Starts a load in the given mode: shows its loading text and calls the listener. */
	public void initRefresh(int mode) {
		countAtLoad = mode == 0 ? getHeaderViewsCount() + getFooterViewsCount() : getCount();
		if (mode == 0) {
			refreshing = true;
			if (refreshAble) {
				showHeader("正在刷新...", 0);
			}
		} else {
			loading = true;
			footerText.setText("正在加载...");
		}
		if (listener != null) {
			listener.onRefresh(mode);
		}
	}

	public void onRefreshComplete(int mode) {
		if (mode == 0) {
			refreshing = false;
			headerText.setVisibility(View.GONE);
		} else {
			loading = false;
			footerText.setText("点击加载更多");
		}
	}

	/** After a successful load the footer shows only if the load added rows. */
	public void onRefreshComplete(int mode, boolean success) {
		onRefreshComplete(mode);
		if (success) {
			enableFooter(getCount() > countAtLoad);
		}
	}

	/** Shows the footer row (on at the start), which loads more when tapped or scrolled to. */
	public void enableFooter(boolean enable) {
		footerEnabled = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		if (footerEnabled && !loading) {
			initRefresh(1);
		}
	}

	private void showHeader(String text, int pull) {
		headerText.setText(text);
		headerText.setPadding(0, padding + pull, 0, padding);
		headerText.setVisibility(View.VISIBLE);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshAble && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 && atTop()) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					int pull = (int) ((ev.getY() - downY) / 2);
					if (pull > 0) {
						showHeader(pull > pullDistance ? "松开刷新" : "下拉刷新", pull);
					} else {
						headerText.setVisibility(View.GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean release = ev.getAction() == MotionEvent.ACTION_UP && downY >= 0
						&& (ev.getY() - downY) / 2 > pullDistance;
				downY = -1;
				headerText.setVisibility(View.GONE);
				if (release) {
					initRefresh(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
