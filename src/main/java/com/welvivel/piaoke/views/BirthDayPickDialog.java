/*
 * Lets the user pick a date with three NumberPickers and shows the current choice in a header. The
 * constructor sets the ranges and initial values. Every picker change runs onValueChange, which
 * recomputes the day range when the year or month changed and then refreshes the header. In
 * day-only mode the year and month pickers are hidden and days run from 1 to 31.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvivel.piaoke.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期的对话框 (年/月/日), 打开时为给定的 "yyyy-MM-dd" (没有或认不出时为今天). setShowDayOnly 只选日
 */
public class BirthDayPickDialog extends ButtonDialog implements NumberPicker.OnValueChangeListener {

	private NumberPicker year, month, day;
	private TextView head;
	private boolean dayOnly = false;

	public BirthDayPickDialog(Context context, String date) {
		super(context, R.layout.dialog_date_pick);
		head = (TextView) findViewById(R.id.date_head);
		year = (NumberPicker) findViewById(R.id.year_picker);
		month = (NumberPicker) findViewById(R.id.month_picker);
		day = (NumberPicker) findViewById(R.id.day_picker);
		Calendar today = Calendar.getInstance();
		// Today as {year, month, day}; Calendar months count from 0, hence the +1.
		int[] ymd = { today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) };
		// Only digit-dash shapes are parsed: "1990-3-8" gives {1990, 3, 8}, and anything else
		// keeps today.
		if (date != null && date.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] parts = date.trim().split("-");
			for (int i = 0; i < 3; i++) {
				ymd[i] = Integer.parseInt(parts[i]);
			}
		}
		year.setMinValue(1900);
		// Years run from 1900 to ten years past the current one.
		year.setMaxValue(today.get(Calendar.YEAR) + 10);
		month.setMinValue(1);
		month.setMaxValue(12);
		day.setMinValue(1);
		year.setValue(ymd[0]);
		month.setValue(ymd[1]);
		// The month's day range is set before the day value, so the initial day is limited by that
		// month instead of by the picker's default range.
		updateDays();
		day.setValue(ymd[2]);
		year.setOnValueChangedListener(this);
		month.setOnValueChangedListener(this);
		day.setOnValueChangedListener(this);
		updateHead();
	}

	/**
	 * 只选每月的第几日 (1 到 31), 不显示年和月
	 */
	public void setShowDayOnly() {
		dayOnly = true;
		year.setVisibility(View.GONE);
		month.setVisibility(View.GONE);
		// Widens the day range to 31 whatever month is selected, then refreshes the header to the
		// short form.
		updateDays();
		updateHead();
	}

	/**
	 * 不显示上方的日期
	 */
	public void setHeadGone() {
		head.setVisibility(View.GONE);
	}

	/**
	 * 选中的日期, 如 "2015-03-08"
	 */
	public String getBirthDay() {
		// Year and month are still read in day-only mode, so the result keeps the initial year and
		// month.
		return String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A day change cannot alter the month's length, so only year or month changes recompute
		// the range.
		if (picker != day) {
			updateDays();
		}
		updateHead();
	}

	// the days of the chosen month (setMaxValue keeps the day within them)
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// A cleared calendar set to the first of the month makes getActualMaximum give that
		// month's length: 29 for 2016-02 and 28 for 2015-02.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(dayOnly ? 31 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void updateHead() {
		if (dayOnly) {
			// The header shows, for example, "8日" in day-only mode and "2015年3月8日" otherwise.
			head.setText(day.getValue() + "日");
		} else {
			head.setText(year.getValue() + "年" + month.getValue() + "月" + day.getValue() + "日");
		}
	}
}
