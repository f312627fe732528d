/*
 * Builds the profile tab: it inflates the profile layout, fills five menu rows from parallel id
 * and icon arrays, and sends taps to login, profile editing or a matching screen. The view saved
 * in onCreateView is used by every later method, so they only work once the view exists. onResume
 * reloads the avatar, nickname and ID from the application's cached user info each time the tab
 * returns, so a login or edit made elsewhere shows up.
 */
package com.welvivel.piaoke.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jack.utils.BtnClickUtils;
import com.jack.utils.Trace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.ActivityStackManager;
import com.welvivel.piaoke.BaseFragment;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.register.RegisterActivity;
import com.welvivel.piaoke.userinfo.addcompany.AddCompanyActivity;
import com.welvivel.piaoke.userinfo.myvideo.MyVideoActivity;
import com.welvivel.piaoke.userinfo.setting.SettingActivity;

/**
 * The lint suppression covers the second constructor; when the system re-creates the fragment it
 * uses the no-argument one, which leaves listener null.
 */
@SuppressLint("ValidFragment")
public class MyUserInfoFragment extends BaseFragment implements TitleNavView.TitleListener,
		View.OnClickListener {

	private View view;
	/**
	 * Row container ids in the order icons and labels are assigned; index i here must match index
	 * i of the icon array in initializeData, e.g. R.id.zhujingguanli goes with icon_moneymanige.
	 */
	private int[] listItems;
	private RelativeLayout imageLayout;
	private ImageView my_image;
	/**
	 * Reassigned on every setListItemValue call, so after setup it refers to the last row set, the
	 * settings row.
	 */
	private LinearLayout layout;
	private TextView hasVistorTv;// 是否有游客信息提示
	private TextView hasVipNewTv;// 是否有VIP点赞数提示
	private TextView hasCreditTv;// 是否见面点评信息提示
	private NavigationListener listener;

	public MyUserInfoFragment() {
		super();
	}

	public MyUserInfoFragment(NavigationListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, so the host activity is pushed again whenever the fragment
		// rebuilds its view.
		ActivityStackManager.getInstance().pushActivity(getActivity());
		view = inflater.inflate(R.layout.piaoke_my_info_layout, null);

		Button rl_back = (Button) view.findViewById(R.id.back);
		rl_back.setOnClickListener(this);
		rl_back.setVisibility(View.INVISIBLE);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("我的");

		TextView topRightBtn = (TextView) view.findViewById(R.id.topRightBtn);
		topRightBtn.setText("注册");
		topRightBtn.setOnClickListener(this);
		topRightBtn.setVisibility(View.INVISIBLE);

		// Only InflateException is caught; it is printed and the partly set-up view is still
		// returned.
		try {
			initializeData();
		} catch (InflateException e) {
			e.printStackTrace();
		}

		return view;
	}

	protected void initializeData() {
		imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
		imageLayout.setOnClickListener(this);
		my_image = (ImageView) view.findViewById(R.id.my_image);

		listItems = new int[] { R.id.mycompanyLayout,
				R.id.fangdongrenzhen_layout, R.id.my_video, R.id.zhujingguanli,
				R.id.setting };
		int[] images = { R.drawable.icon_myconpany,
				R.drawable.icon_fangdaongrenzheng, R.drawable.icon_myvideo,
				R.drawable.icon_moneymanige, R.drawable.icon_setting };
		setListItemValue(listItems[0], images[0], "我的公司");
		setListItemValue(listItems[1], images[1], "房东认证");
		setListItemValue(listItems[2], images[2], "我的视频");
		setListItemValue(listItems[3], images[3], "租金管理");
		setListItemValue(listItems[4], images[4], "设置");
	}

	private void setListItemValue(int id, int imageResId, String text) {
		layout = (LinearLayout) view.findViewById(id);
		ImageView headImg = (ImageView) layout.findViewById(R.id.itemHeadImg);
		headImg.setBackgroundResource(imageResId);
		TextView valueView = (TextView) layout.findViewById(R.id.item_value);
		valueView.setText(text);
		layout.setOnClickListener(this);
		// 处理下分割线
		LinearLayout lineLayout = (LinearLayout) layout
				.findViewById(R.id.lineLayout);
		// The divider is hidden under the rent, settings and video rows and shown under the
		// company and landlord rows.
		if (id == R.id.zhujingguanli || id == R.id.setting||id == R.id.my_video) {
			lineLayout.setVisibility(View.GONE);
		} else {
			lineLayout.setVisibility(View.VISIBLE);
		}
		if (id == R.id.setting) {
			// 设置项的新数据提示
			TextView hasNewTv = (TextView) layout.findViewById(R.id.hasNewTv);
		}
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onTopRightEvent() {
	}

	/**
	 * 显示访客标识
	 */
	public void onShowVisotr() {
		// With a null marker view these methods only log and change nothing on screen.
		if (hasVistorTv != null) {
			hasVistorTv.setVisibility(View.VISIBLE);
		} else if (hasVistorTv == null) {
			Trace.d("hasVistorTv is null");
		}
	}

	/**
	 * 显示VIP通知提示标识
	 */
	public void onShowVipNew() {
		if (hasVipNewTv != null) {
			hasVipNewTv.setVisibility(View.VISIBLE);
		} else if (hasVipNewTv == null) {
			Trace.d("hasVipNewTv is null");
		}
	}

	/**
	 * 显示见面点评提示标识
	 */
	public void onShowCreditNew() {
		if (hasCreditTv != null) {
			hasCreditTv.setVisibility(View.VISIBLE);
		} else if (hasCreditTv == null) {
			Trace.d("hasVipNewTv is null");
		}
	}

	@Override
	public void onClick(View v) {
		// isFastDoubleClick drops a tap that comes too soon after the previous one, before any
		// screen is started.
		if (!BtnClickUtils.isFastDoubleClick()) {// 过滤快速重复点击
			Intent login_intent;
			switch (v.getId()) {
			case R.id.imageLayout:
				String uid = null;
				if (PiaoKeApplication.getUserInfo() != null) {
					Trace.d(PiaoKeApplication.getUserInfo().getUid());
					uid = PiaoKeApplication.getUserInfo().getUid();
				}
				// A missing user, a null or empty uid, or uid "0" counts as logged out and opens
				// login with back_home_key true; any other uid opens RegisterActivity with
				// INFO_MODIFY_KEY true and back_home_key false.
				if (null == PiaoKeApplication.getUserInfo() || uid == null
						|| uid.equals("") || uid.equals("0")) {// 跳转到登录
					login_intent = new Intent(getActivity(),
							LoginActivity.class);
					login_intent.putExtra(LoginActivity.back_home_key, true);
					startActivity(login_intent);
				} else {
					login_intent = new Intent(getActivity(),
							RegisterActivity.class);
					login_intent.putExtra("INFO_MODIFY_KEY",
							true);
					login_intent.putExtra(LoginActivity.back_home_key, false);
					startActivity(login_intent);
				}
				break;
			case R.id.mycompanyLayout:
				startActivity(new Intent(getActivity(), AddCompanyActivity.class));
				break;
			case R.id.my_video:
				startActivity(new Intent(getActivity(), MyVideoActivity.class));
				break;
			case R.id.setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;

			// Ids without a case, including the landlord and rent rows and the back and register
			// buttons, start nothing.
			default:
				break;
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the header follows login changes made while
		// another screen was on top.
		initUserData();
	}

	private void initUserData() {
		// isLogin picks the branch, so the logged-in branch relies on getUserInfo returning a
		// non-null user.
		if (PiaoKeApplication.isLogin()) {
			ImageLoader.getInstance().displayImage(
					PiaoKeApplication.getUserInfo().getFace(), my_image,
					PiaoKeApplication.getGlobalImgOptions());
			Trace.d("my userInfo url:"
					+ PiaoKeApplication.getUserInfo().getFace());
			TextView name = (TextView) view.findViewById(R.id.id_name);
			name.setText(PiaoKeApplication.getUserInfo().getNickname());
			TextView id = (TextView) view.findViewById(R.id.id_value);
			id.setText("ID:" + PiaoKeApplication.getUserInfo().getUid());
		} else {
			// With a null URI ImageLoader shows the empty-URI image set in the global options, and
			// the name and ID are reset to "" and "ID:".
			ImageLoader.getInstance().displayImage(null, my_image,
					PiaoKeApplication.getGlobalImgOptions());
			TextView name = (TextView) view.findViewById(R.id.id_name);
			name.setText("");
			TextView id = (TextView) view.findViewById(R.id.id_value);
			id.setText("ID:");
		}
	}
}
