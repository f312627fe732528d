/*
 * Checks refresh triggering on a bare PullToRefreshView over a two-item adapter: modes records
 * every mode passed to the listener, 0 from initRefresh and 1 from a footer tap.
 */
package com.welvivel.piaoke.pull;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import com.welvivel.piaoke.pull.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView list;
	private final List<Integer> modes = new ArrayList<>();

	@Before
	public void setUp() {
		list = new PullToRefreshView(RuntimeEnvironment.getApplication());
		list.setOnRefreshListener(modes::add);
		list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
	}

	private void tapFooter() {
		// The footer is the adapter's last view, and clicking it starts a load in mode 1.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	@Test
	public void initRefreshLoadsEvenWithPullSwitchedOff() {
		list.setRefreshAble(false);
		list.initRefresh(0);
		assertEquals(List.of(0), modes);
	}

	@Test
	public void footerStartsOnAndHidesWhenALoadAddsNothing() {
		tapFooter();
		assertEquals(List.of(1), modes);
		// Completing mode 1 with true hides the footer, so the next tap starts nothing.
		list.onRefreshComplete(1, true); // no rows came
		tapFooter();
		assertEquals(List.of(1), modes);

		list.enableFooter(true);
		tapFooter();
		tapFooter(); // still loading
		assertEquals(List.of(1, 1), modes);
	}

	@Test
	public void positionsAreOneAboveTheDataIndex() {
		// Position 0 is the header, so data index 0 is at position 1.
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("b", list.getItemAtPosition(2));
	}
}
