// Stands in for the swipe list library com.fortysevendeg.swipelistview (BaseSwipeListViewListener), in the
// modified copy the app uses; only what MyVideoFragment overrides.
package com.fortysevendeg.swipelistview;

/**
 * Callbacks of a SwipeListView; every one does nothing unless overridden. Positions are list positions
 * (the pull-to-refresh header is position 0).
 */
public class BaseSwipeListViewListener {

	/** A row starts to open; action is 0 (the back is uncovered), right tells the direction. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** An open row starts to close; right tells the side it was open to. */
	public void onStartClose(int position, boolean right) {
	}

	/** A tap on a row's front. */
	public void onClickFrontView(int position) {
	}

	/** A tap on the back of an open row. */
	public void onClickBackView(int position) {
	}
}
