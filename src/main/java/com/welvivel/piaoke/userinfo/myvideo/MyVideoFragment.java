/*
 * Lists the current user's uploaded rental records page by page in a swipeable pull-to-refresh
 * list. Tapping a row opens it in a web view, and tapping the swiped-open back view deletes it on
 * the server. onRefresh loads page currPage into the shared entities list that the adapter
 * displays. Mode 0 restarts at page 1, any other mode appends the next page, and every failure
 * steps currPage back. A static timestamp throttles row taps so that taps closer than 1.5 seconds
 * apart do not navigate.
 */
package com.welvivel.piaoke.userinfo.myvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.BaseFragment;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.qiuzu.entity.QiuZuListEntity;
import com.welvivel.piaoke.userinfo.myvideo.adapter.MyVideoAdapter;
import com.welvivel.piaoke.video.WebViewActivity;
import com.welvivel.piaoke.views.CustomProgressDialog;

import java.util.ArrayList;

/**
 * ValidFragment silences the lint warning about the non-default constructor below.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class MyVideoFragment extends BaseFragment implements View.OnClickListener,PullToRefreshView.OnRefreshListener , AdapterView.OnItemClickListener{

	public static final String QIUZHU_ENTITY = "QIUZHU_ENTITY";

	private ArrayList<QiuZuEntity> entities;
	private MyVideoAdapter groupFragmentAdapter;
	private View view;
	private SwipeListView home_listview;
	private TextView msgInfoTv;
	private CustomProgressDialog progressDialog = null;
	// Pages are one-based; onRefresh moves this forward before a request and back again when the
	// request fails.
	private int currPage = 1;
	// Ensures a stat 500 reply opens the login screen at most once for each fragment instance.
	private boolean has_ask_login=false;
	// Static, so it is shared by every instance of this fragment and by both tap handlers.
	private static long firstTime;
	private NavigationListener listener;
	public MyVideoFragment(){}
    public MyVideoFragment(NavigationListener listener){
		this.listener= listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.piaoke_msg_layout, null);
		msgInfoTv = (TextView) view.findViewById(R.id.msgInfoTv);
		msgInfoTv.setOnClickListener(this);
		((TextView) view.findViewById(R.id.title)).setText("我的视频");
		entities = new ArrayList<QiuZuEntity>();
		home_listview = (SwipeListView) view.findViewById(R.id.pull_to_refresh_listview);
		home_listview.setOnRefreshListener(this);
        //swipe状态切换 NONE(不能滑动),LEFT,RIGHT,LEFT_RIGHT
        home_listview.setSwipeMode(3);
		//为SwipeListView添加swipe回调接口
		home_listview.setSwipeListViewListener(new BaseSwipeListViewListener(){
            public void onStartOpen(int position, int action, boolean right) {
            }

            public void onStartClose(int position, boolean right) {
            }

            public void onClickFrontView(int position) {
            	// firstTime starts at 0, so the first tap passes. Every tap resets the timer,
            	// whether or not it navigated. For taps at 0, 1000 and 2000 ms after a navigation,
            	// the second and third taps are both ignored because each is within 1500 ms of the
            	// tap before it.
            	if(firstTime + 1500 < System.currentTimeMillis()){
					// Front-view positions are one ahead of the list indices, so row 1 maps to
					// entities[0].
					QiuZuEntity entity = entities.get(position-1);
					Intent authorIntent = new Intent(getActivity(), WebViewActivity.class);
					authorIntent.putExtra(QIUZHU_ENTITY, entity);
					startActivity(authorIntent);
					getActivity().overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
            	}
            	firstTime = System.currentTimeMillis();
            }

            public void onClickBackView(int position) {
            	final QiuZuEntity entity = entities.get(position-1);
            	// The row is removed locally only after the server confirms the delete in
            	// doDelete.
            	doDelete(entity,position);
            }

            public void onDismiss(int[] reverseSortedPositions) {
            	
            	Trace.d("onDismiss:"+reverseSortedPositions.toString());
            }

        });
		groupFragmentAdapter = new MyVideoAdapter(getActivity());
		home_listview.setAdapter(groupFragmentAdapter);
		// The adapter gets the same list object, so later changes to entities appear after
		// notifyDataSetChanged.
		groupFragmentAdapter.setEntities(entities);
		// The dialog is dismissed by the first onRefresh response, whether it succeeds or fails.
		startProgressDialog();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mode 0 takes the reset branch in onRefresh, so every resume reloads from page 1.
		home_listview.initRefresh(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msgInfoTv:
			Intent login_intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(login_intent);
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(firstTime + 1500 < System.currentTimeMillis()){
			// Takes the item from the adapter, so no position offset is applied here, unlike
			// onClickFrontView.
			QiuZuEntity entity = (QiuZuEntity) parent.getAdapter().getItem(position);
			Intent authorIntent = new Intent(getActivity(), WebViewActivity.class);
			authorIntent.putExtra(QIUZHU_ENTITY, entity);
			startActivity(authorIntent);
		}
    	firstTime = System.currentTimeMillis();
		
	}

	@Override
	public void onRefresh(final int mode) {
		// For example, after pages 1 and 2 have loaded, currPage is 2. A load-more requests page
		// 3, and if it fails currPage drops back to 2, so the next attempt asks for page 3 again.
		if(mode == 0){
			currPage=1;
		}else{
			currPage++;
		}
		StringBuilder url = new StringBuilder("http://api.service.example/index/my_charges_list?page="+currPage);
		RequestInformation request = new RequestInformation(url.toString(), "GET");
		request.setCallback(new JsonCallback<QiuZuListEntity>() {
			@Override
			public void onCallback(QiuZuListEntity callback) {
				stopProgressDialog();
				// A null parse result is handled like a failed request: the page step is undone
				// and the footer is disabled.
				if (callback == null) {
					currPage-- ;
					msgInfoTv.setText(R.string.get_info_fail);
					msgInfoTv.setVisibility(View.VISIBLE);
					home_listview.setVisibility(View.VISIBLE);
					home_listview.onRefreshComplete(mode, false);
					home_listview.enableFooter(false);
				} else {
					if (callback.getStat() == 200) {
						msgInfoTv.setVisibility(View.GONE);
						if (mode == 0) {
							// A reset clears the list before adding, so the first page replaces
							// the old rows instead of appending to them.
							entities.clear();
						}
						if (callback.getList() != null) {
							entities.addAll(callback.getList());
						}
						groupFragmentAdapter.setEntities(entities);
						groupFragmentAdapter.notifyDataSetChanged();
						home_listview.onRefreshComplete(mode, true);
						// After a reset the footer stays enabled even if the page was empty. On an
						// append, an empty page disables the footer and marks the end of the data.
						if (mode == 0 || (callback.getList() != null && callback.getList().size() > 0))
							home_listview.enableFooter(true);
						else
							home_listview.enableFooter(false);
					} else {
						// Stat 500 opens the login screen only the first time; later 500 replies
						// just show the message.
						if (callback.getStat() == 500&&!has_ask_login) {
							has_ask_login=true;
							Intent login_intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(login_intent);
						}
						stopProgressDialog();
						currPage-- ;
						msgInfoTv.setText(callback.getMsg());
						msgInfoTv.setVisibility(View.VISIBLE);
						home_listview.onRefreshComplete(mode, false);
						home_listview.enableFooter(false);
					}
				}
			}

			@Override
			public void onFailure(AppException e) {
				stopProgressDialog();
				currPage-- ;
				// A network failure empties the list only on a reset; loaded pages stay otherwise.
				if (mode == 0) {
					entities.clear();
				}
				groupFragmentAdapter.notifyDataSetChanged();
				home_listview.onRefreshComplete(mode, false);
				home_listview.enableFooter(false);
				msgInfoTv.setText(R.string.get_info_fail);
				msgInfoTv.setVisibility(View.VISIBLE);
			}
		}.setReturnType(QiuZuListEntity.class));
		request.execute();
	}
	// The dialog is created on demand because stopProgressDialog clears the field, so each start
	// after a stop builds a new one.
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void doDelete(final QiuZuEntity qiuZuEntity,final int position) {
		// Sends the record's id to the server. On stat 200 it closes the opened swipe item,
		// removes the record from the list and redraws the list. Any other stat shows the server's
		// message and closes the swipe item.
		RequestInformation request = new RequestInformation("http://api.service.example/index/my_charges_del?charges_id="+qiuZuEntity.getId(), "GET");
		request.setCallback(new JsonCallback<BaseEntity>() {
			@Override
			public void onCallback(BaseEntity callback) {
				if(callback!=null){
					if(callback.getStat() == 200){
						home_listview.closeOpenedItems();
						// remove(Object) deletes the first element equal to this record, whatever
						// its current position.
						entities.remove(qiuZuEntity);
						groupFragmentAdapter.notifyDataSetChanged();
						if (entities.size() > 0) {
							//强制刷新ListView
							int location[] = new int[2];
							home_listview.getLocationOnScreen(location);
							Trace.d("location.getY():"+location[1]);
							// The DOWN and MOVE events are both at (200, 200) and are fed only to
							// the list's interception method, not dispatched to its children. The
							// screen location is only logged.
							MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, //action
									200,//x
									200,//y
									0//metaState
									);
							home_listview.onInterceptTouchEvent(ev);
						
							MotionEvent ev2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, //action
									200,//x
									200,//y
									0//metaState
									);
							home_listview.onInterceptTouchEvent(ev2);
						}
					}else{
						// A null reply changes nothing, so the swiped row stays open.
						Utils.showMessage(callback.getMsg());
						home_listview.closeOpenedItems();
					}
				}
			}

			@Override
			public void onFailure(AppException e) {
				// On network failure the list and any opened swipe item are left as they were.
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(BaseEntity.class));
		request.execute();
	}

}
