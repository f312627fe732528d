/*
 * Shows a paged list of listings under an auto-rotating banner, plus four shortcut entries, and
 * routes taps to the matching detail or feature screen. onCreateView wires the shortcuts, starts
 * the list's first refresh through initListViews and requests the banner through getBanner; the
 * two requests run independently. onRefresh loads one page at a time into the shared entities list
 * and hands it to the adapter. When banner data arrives, initComtent sets up the pager, dots and a
 * Timer whose ticks go through handler to advance the page, and onPageSelected keeps pos and the
 * dots in step. currPage and firstTime are static, so every instance of this fragment shares them.
 */
package com.welvivel.piaoke.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseFragment;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.qiuzu.QiuZuDetailActivity;
import com.welvivel.piaoke.square.adapter.HomeBigPicListAdapter;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.linghongbao.LingHongBaoActivity;
import com.welvivel.piaoke.square.map.ZhaoFangActivity;
import com.welvivel.piaoke.square.xiaoqu.XiaoQuDetailActivity;
import com.welvivel.piaoke.square.zhuanyongjing.ZhuanYongJingActivity;
import com.welvivel.piaoke.square.zhujinguanli.ZhuJinGuanLiActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;
import com.welvivel.piaoke.views.viewpager.LoopViewPager;
import com.welvivel.piaoke.views.viewpager.MyPageAdapter;
import com.welvivel.piaoke.views.viewpager.entity.AdvEntity;
import com.welvivel.piaoke.views.viewpager.entity.AdvListEntity;
import com.welvivel.piaoke.views.viewpager.entity.ProductEntity;
import com.welvivel.piaoke.views.viewpager.entity.ProductListEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: SpecialSellFragment
 * @Description:特价出售
 * 
 */
@SuppressLint("ValidFragment")
public class SpecialSellFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener, //
		ViewPager.OnPageChangeListener {
	private View view;

	private View contemView;
	private CheckBox wifi_checkbox;

	private PullToRefreshView home_listview;
	private HomeBigPicListAdapter homeListAdapter;
	private ArrayList<ProductEntity> entities;

	/**
	 * Page number of the last requested list page. onRefresh resets it to 1 on pull-down and
	 * increments it on pull-up, and failed pull-ups step it back, e.g. a failed request for page 3
	 * leaves it at 2, so the next pull-up asks for page 3 again.
	 */
	private static int currPage = 1;
	/**
	 * Time in milliseconds of the last accepted tap, used to drop taps that come less than 1500 ms
	 * later.
	 */
	private static long firstTime = 0;
	private View listHeadView;
	private View listFooterView;
	private TextView msgInfoTv;
	/**
	 * viewpage
	 */
	private LoopViewPager viewPager;
	/**
	 * Number of banner items, set in initView; initDots and onPageSelected both depend on it.
	 */
	private int dotCount;
	/**
	 * 显示轮播小点的LinearLayout
	 */
	private LinearLayout layout_dotView;
	/**
	 * 轮播小点
	 */
	private ImageView[] imgDots;
	/**
	 * Banner items from the server; setPage builds the pager adapter from this field, so it must
	 * be assigned before initComtent runs.
	 */
	private ArrayList<AdvEntity> advEntities;
	private ArrayList<AdvEntity> menuEntities;
	private Timer timer;
	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root.
		view = inflater.inflate(R.layout.piaoke_square_home_new, null);

		LinearLayout ll_change = (LinearLayout) view.findViewById(R.id.ll_change);
		// Hides ll_change and shows ll_text, so this header shows the text title instead.
		ll_change.setVisibility(View.GONE);

		LinearLayout ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
		ll_text.setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("飘客");

		// 初始化listviews
		initListViews(view);

		// Runs alongside the list request started in initListViews; neither waits for the other.
		getBanner();

		LinearLayout zhaofang_ly = (LinearLayout) view
				.findViewById(R.id.zhaofang_ly);
		zhaofang_ly.setOnClickListener(this);

		LinearLayout zhujinggaunli_ly = (LinearLayout) view
				.findViewById(R.id.zhujinggaunli_ly);
		zhujinggaunli_ly.setOnClickListener(this);
		
		LinearLayout linghongbao_ly = (LinearLayout) view
				.findViewById(R.id.linghongbao_ly);
		linghongbao_ly.setOnClickListener(this);
		
		LinearLayout zhuanyongjing_ly = (LinearLayout) view
				.findViewById(R.id.zhuanyongjing_ly);
		zhuanyongjing_ly.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 启动进度条
	 */
	private void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog discards it, so each
		// start after a stop builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next start creates a fresh dialog rather than reusing a dismissed
			// one.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap goes through only if more than 1500 ms have passed, e.g. last accepted at 10000
		// ms, a tap at 11000 ms is ignored and one at 11501 ms is accepted.
		if (firstTime + 1500 < System.currentTimeMillis()) {

			switch (v.getId()) {
			case R.id.zhaofang_ly:
				Intent intent = new Intent(getActivity(),
						ZhaoFangActivity.class);
				startActivity(intent);
				break;

			case R.id.zhujinggaunli_ly:
				String uid2 = PiaoKeApplication.getUserInfo().getUid();
				// A null, empty or "0" uid counts as not logged in; the user is sent to login
				// instead, with back_home_key set.
				if (PiaoKeApplication.getUserInfo() != null
						&& uid2 != null && !uid2.equals("")
						&& !uid2.equals("0")) {
					Intent intent2 = new Intent(getActivity(),
							ZhuJinGuanLiActivity.class);
					startActivity(intent2);
				}else{
					Intent login_intent = new Intent(getActivity(), LoginActivity.class);
					login_intent.putExtra(LoginActivity.back_home_key,true);
					startActivity(login_intent);
					// Returns before firstTime is updated, so a redirect to login does not start
					// the 1500 ms block.
					return;
				}
				break;
				
				
			case R.id.zhuanyongjing_ly:
				String uid = PiaoKeApplication.getUserInfo().getUid();
				if (PiaoKeApplication.getUserInfo() != null
						&& uid != null && !uid.equals("")
						&& !uid.equals("0")) {
					Intent intent_zhuan = new Intent(getActivity(),
							ZhuanYongJingActivity.class);
					startActivity(intent_zhuan);
				}else{
					Intent login_intent = new Intent(getActivity(), LoginActivity.class);
					login_intent.putExtra(LoginActivity.back_home_key,true);
					startActivity(login_intent);
					return;
				}
				break;
			case R.id.linghongbao_ly:
				String uid1 = PiaoKeApplication.getUserInfo().getUid();
				if (PiaoKeApplication.getUserInfo() != null
						&& uid1 != null && !uid1.equals("")
						&& !uid1.equals("0")) {
					Intent intent3 = new Intent(getActivity(),
							LingHongBaoActivity.class);
					startActivity(intent3);
				}else{
					Intent login_intent = new Intent(getActivity(), LoginActivity.class);
					login_intent.putExtra(LoginActivity.back_home_key,true);
					startActivity(login_intent);
					return;
				}
				break;
			default:
				break;
			}
			// Only taps that passed the check reach this stamp.
			firstTime = System.currentTimeMillis();
		}
	}
	

	private void backTop() {
		home_listview.requestFocusFromTouch();
		home_listview.setSelection(0);// 回到顶部定位
	}

	private void initListViews(View root) {
		msgInfoTv = (TextView) root.findViewById(R.id.msgInfoTv);
		home_listview = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh_listview);
		home_listview.setOnRefreshListener(this);
		home_listview.setOnItemClickListener(this);

		// 热点图标
		listHeadView = root.findViewById(R.id.viewpager_ly);
		// Inflated on its own and not attached to any parent here.
		listFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

		homeListAdapter = new HomeBigPicListAdapter(getActivity());

		// The fragment owns this list; onRefresh clears or appends to it and passes it to the
		// adapter each time.
		entities = new ArrayList<ProductEntity>();

		home_listview.setAdapter(homeListAdapter);
		startProgressDialog();
		// Shows the progress dialog first, since the first page load dismisses it in every
		// callback branch.
		home_listview.initRefresh(0);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the TimerTask from posting more page-advance messages after the
		// fragment is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike onClick, the stamp after this block is refreshed on every tap, accepted or not,
		// so a tap opens a screen only after 1.5 s with no taps at all.
		if (firstTime + 1500 < System.currentTimeMillis()) {

			Intent authorIntent = new Intent(getActivity(),
					QiuZuDetailActivity.class);
			ProductEntity entity = (ProductEntity) parent
					.getAdapter().getItem(position);
			// Flag "2" opens the request detail with the whole entity; flag "1" opens the estate
			// detail with a MapEntity built from the estate fields; any other flag opens nothing.
			if (entity.getFlag().equals("2")) {
				authorIntent.putExtra("QIUZHU_ENTITY", entity);
				startActivity(authorIntent);
			}

			if (entity.getFlag().equals("1")) {
				MapEntity mapEntity = new MapEntity();
				mapEntity.setId(entity.getEstate_id());
				mapEntity.setName(entity.getEstate_name());
				mapEntity.setLat(entity.getLat());
				mapEntity.setLng(entity.getLng());
				Intent intent = new Intent(getActivity(),
						XiaoQuDetailActivity.class);
				intent.putExtra(XiaoQuDetailActivity.LOCATION_KEY, mapEntity);
				startActivity(intent);
			}
		}
		firstTime = System.currentTimeMillis();
	}

	@Override
	public void onRefresh(final int mode) {
		// Mode 0 is pull-down refresh and restarts at page 1; any other mode is pull-up and asks
		// for the next page.
		if (mode == 0)// 下拉刷新
		{
			currPage = 1;
		} else // 上拉加载
		{
			currPage++;
		}
		StringBuilder sb = new StringBuilder("http://phone.example/index/info_list?page=" + currPage);

		Trace.d(" " + sb.toString() + "");

		RequestInformation request = new RequestInformation(sb.toString(), "GET");
		request.setCallback(new JsonCallback<ProductListEntity>() {

			@Override
			public void onCallback(ProductListEntity callback) {
				// A null result is treated as a failed load: a pull-up's page step is undone, the
				// list is hidden and the error text is shown in its place.
				if (callback == null) {

					if (mode != 0) {
						currPage--;
					}

					msgInfoTv.setText(R.string.get_info_fail);
					msgInfoTv.setVisibility(View.VISIBLE);
					home_listview.setVisibility(View.GONE);
					home_listview.onRefreshComplete(mode, false);
					stopProgressDialog();
				} else {
					if (callback.getStat() == 200) {
						msgInfoTv.setVisibility(View.GONE);
						home_listview.setVisibility(View.VISIBLE);
						// Pull-down replaces the loaded rows, while pull-up appends the new page
						// to what is already shown.
						if (mode == 0) {
							entities.clear();
						}

						if (callback.getList() != null) {
							entities.addAll(callback.getList());
						}
						// The adapter gets the same list object each time, so the update is picked
						// up by notifyDataSetChanged.
						homeListAdapter.setEntities(entities);
						homeListAdapter.notifyDataSetChanged();
						if (mode != 0 && callback.getList() != null && callback.getList().size() > 0) {

						}
						home_listview.onRefreshComplete(mode, true);
					} else {
						// On a non-200 status the server's message is shown, but the list stays
						// visible with its current rows.
						if (mode != 0) {
							currPage--;
						}

						msgInfoTv.setText(callback.getMsg());
						msgInfoTv.setVisibility(View.VISIBLE);
						home_listview.onRefreshComplete(mode, false);
					}
					stopProgressDialog();
				}
			}

			@Override
			public void onFailure(AppException e) {
				// The page count is stepped back here in both modes, so after a failed pull-down
				// currPage drops to 0.
				currPage--;
				if (mode == 0) {
					entities.clear();
				}
				homeListAdapter.notifyDataSetChanged();
				home_listview.onRefreshComplete(mode, false);
				msgInfoTv.setText(R.string.get_info_fail);
				msgInfoTv.setVisibility(View.VISIBLE);
				stopProgressDialog();
			}

		}.setReturnType(ProductListEntity.class));

		request.execute();
	}

	/**
	 * 
	 * @Title: reInitHome
	 * @Description: 重新实例化首页
	 */
	private void reInitHome() {
		Intent go_home = new Intent(PiaoKeApplication.mContext, PiaoKeHomeActivity.class);
		// Needed because the start goes through the application context, which is not an Activity.
		go_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PiaoKeApplication.mContext.startActivity(go_home);
	}

	/**
	 * 初始化轮播图并启动自动翻页
	 * 
	 * @param view
	 * @param advEntities
	 */
	private void initComtent(View view, ArrayList<AdvEntity> advEntities) {
		// The banner response may arrive after the fragment has left its activity; without an
		// activity the dots and adapter cannot be built.
		if (getActivity() == null) {
			return;
		}
		// Order matters: initView sets dotCount, which initDots sizes the dot array from, before
		// the adapter and timer start paging.
		initView(view, advEntities);
		initDots();
		setPage();
		// The first automatic page turn comes 4000 ms after setup, then one every 4000 ms.
		pagerTimer(4000);
	}

	private int pos = 0;
	/**
	 * The Timer runs on its own thread and must not touch views, so each tick posts a message here
	 * and the page change is made in handleMessage.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The next page: onPageSelected then sets pos to the page actually shown.
			viewPager.setCurrentItem(++pos);
		}

	};

	public void pagerTimer(long time) {
		// Only one timer is ever created, so a second banner load does not start a second
		// rotation.
		if (timer == null) {
			timer = new Timer();

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.obtainMessage().sendToTarget();
				}
			};
			// Same value for delay and period: the task first runs after time ms and repeats every
			// time ms.
			timer.schedule(task, time, time);
		}
	}

	/**
	 * desc: 初始化UI
	 * 
	 * @param view
	 * @param advEntities
	 */
	private void initView(View view, ArrayList<AdvEntity> advEntities) {
		layout_dotView = (LinearLayout) view.findViewById(R.id.layout_dotView);
		viewPager = (LoopViewPager) view.findViewById(R.id.vp_guide);
		viewPager.setOnPageChangeListener(this);
		// 取得数据个数
		dotCount = advEntities.size();

	}

	/**
	 * desc:初始化小点(留出间隔)
	 */
	private void initDots() {
		// Old dots are removed first, so repeated setup does not stack extra dots; the first dot
		// starts white to mark page 0.
		imgDots = new ImageView[dotCount];
		layout_dotView.removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			ImageView dotView = new ImageView(getActivity());
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.dot_white);
			} else {
				dotView.setBackgroundResource(R.drawable.dot_gray);
			}
			imgDots[i] = dotView;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, 7 on each side, giving 14 px between neighbouring dots.
			params.setMargins(7, 0, 7, 0);
			dotView.setLayoutParams(params);
			layout_dotView.addView(dotView);
		}
	}

	private void setPage() {
		viewPager.setAdapter(new MyPageAdapter(getActivity(), advEntities));
	}

	@Override
	public void onPageSelected(int position) {
		// Storing the shown position keeps the handler's next ++pos relative to the page the user
		// actually sees, including after a manual swipe.
		pos = position;
		// The looping pager's position is mapped back to a dot index, e.g. with 3 dots, position 7
		// lights dot 1.
		int newPos = position % dotCount;
		for (int i = 0; i < dotCount; i++) {
			if (i == newPos) {
				imgDots[i].setBackgroundResource(R.drawable.dot_white);
			} else {
				imgDots[i].setBackgroundResource(R.drawable.dot_gray);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private void getBanner() {
		RequestInformation request = new RequestInformation("http://phone.example/index/app_banner", "GET");
		request.setCallback(new JsonCallback<AdvListEntity>() {

			@Override
			public void onCallback(AdvListEntity callback) {
				if (callback != null) {
					if (callback.getStat() == 200) {
						// The banner frame is shown only when there is at least one item, so
						// dotCount is never zero once paging starts.
						if (callback.getList() != null && callback.getList().size() > 0) {
							advEntities = callback.getList();
							listHeadView.findViewById(R.id.viewpager_frameLayout).setVisibility(View.VISIBLE);
							initComtent(listHeadView, advEntities);
						} else {
							listHeadView.findViewById(R.id.viewpager_frameLayout).setVisibility(View.GONE);
						}
					} else {

						// A non-200 status shows the server's message; a null result is ignored
						// without any message.
						Utils.showMessage(callback.getMsg());
					}
				}

			}

			@Override
			public void onFailure(AppException e) {
				Utils.showMessage("获取网络数据失败");
			}

		}.setReturnType(AdvListEntity.class));

		request.execute();
	}

}
