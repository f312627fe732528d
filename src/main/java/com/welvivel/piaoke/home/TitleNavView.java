package com.welvivel.piaoke.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivel.piaoke.R;

/**
 * Drives the title bar (layout title_bar) found in topLayout: the back button on the left, the
 * title, and a right button that stays hidden until it gets a text.
 */
public class TitleNavView {

	public interface TitleListener {
		void onBack();

		void onTopRightEvent();
	}

	private Button back;
	private TextView title;
	private TextView topRightBtn;

	public TitleNavView(View topLayout, String title, final TitleListener l, boolean showLeft) {
		back = (Button) topLayout.findViewById(R.id.back);
		this.title = (TextView) topLayout.findViewById(R.id.title);
		topRightBtn = (TextView) topLayout.findViewById(R.id.topRightBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onBack();
			}
		});
		topRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onTopRightEvent();
			}
		});
		setTitle(title);
		setShowLeft(showLeft);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setShowLeft(boolean showLeft) {
		back.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightBtnText(String text) {
		topRightBtn.setText(text);
		topRightBtn.setVisibility(View.VISIBLE);
	}
}
