/*
 * Shows a full-width dialog pinned to the bottom of the screen, with four share targets and a
 * cancel button. show labels each target with its count from shareEntity when one is set. A click
 * dismisses the dialog; for a target it also sends the title, content and URL as plain text
 * through the system chooser, then raises that target's counter in completeEntity if one is set.
 * TARGETS, NAMES, counts() and the switch in share all depend on the same index order.
 */
package com.welvivel.piaoke.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivel.piaoke.R;

/**
 * 分享对话框: 列出分享目标 (微信好友, 朋友圈, QQ, QQ空间); 选一个后用系统的 ACTION_SEND 选择器分享标题, 内容和链接.
 * setShareEntity 的次数显示在各目标后; setCompleteEntity 的次数在分享后加一.
 */
public class ShareHelper extends Dialog implements View.OnClickListener {

	private static final int[] TARGETS = { R.id.share_wxsession, R.id.share_wxcircle, R.id.share_qq, R.id.share_qqzone };
	private static final String[] NAMES = { "微信好友", "朋友圈", "QQ好友", "QQ空间" };

	private Activity activity;
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private ShareEntity shareEntity;
	private ShareEntity completeEntity;

	public ShareHelper(Activity activity) {
		super(activity, R.style.Theme_dialog);
		this.activity = activity;
		setContentView(R.layout.dialog_share);
		// The window is sized after setContentView, so the dialog spans the screen width and sits
		// at the bottom.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		for (int id : TARGETS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/** imgUrl: 分享的图片; ACTION_SEND 只带文字, 不带它 */
	public void setShareContent(String content, String imgUrl) {
		this.shareContent = content;
	}

	public void setShareEntity(ShareEntity shareEntity) {
		this.shareEntity = shareEntity;
	}

	public void setCompleteEntity(ShareEntity completeEntity) {
		this.completeEntity = completeEntity;
	}

	@Override
	public void show() {
		for (int i = 0; i < TARGETS.length; i++) {
			TextView target = (TextView) findViewById(TARGETS[i]);
			// Counts are read again on every show, so changes to shareEntity between shows appear
			// on the labels.
			target.setText(shareEntity == null ? NAMES[i] : NAMES[i] + " " + counts(shareEntity)[i]);
		}
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs for every click, so cancel, which matches no target, only closes the
		// dialog.
		dismiss();
		for (int i = 0; i < TARGETS.length; i++) {
			if (v.getId() == TARGETS[i]) {
				share(i);
			}
		}
	}

	private void share(int target) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		send.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareContent + "\n" + shareUrl);
		activity.startActivity(Intent.createChooser(send, "分享到" + NAMES[target]));
		if (completeEntity != null) {
			// With target 1 and a stored count of 2, the value 3 is written back through
			// setWxcircle. The bump happens as soon as the chooser is launched, whatever the user
			// then picks.
			int count = counts(completeEntity)[target] + 1;
			switch (target) {
			case 0:
				completeEntity.setWxsession(count);
				break;
			case 1:
				completeEntity.setWxcircle(count);
				break;
			case 2:
				completeEntity.setQq(count);
				break;
			// default handles target 3, the last index of TARGETS.
			default:
				completeEntity.setQqzone(count);
				break;
			}
		}
	}

	/** 次数, 与 TARGETS 同序 */
	private static int[] counts(ShareEntity entity) {
		return new int[] { entity.getWxsession(), entity.getWxcircle(), entity.getQq(), entity.getQqzone() };
	}
}
