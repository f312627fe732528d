/*
 * Shows one listing received as the "QIUZHU_ENTITY" extra and pages through its comments.
 * setContentView reads the listing in init, then initListViews wires the pull-to-refresh list and
 * starts the first load; initializeViews fills the header from the same listing, so it needs init
 * to have run first. Tapping the photo opens WebViewActivity, after a confirm dialog when off
 * wifi; the share, message and phone rows open a share dialog, a chat or the dialer. onRefresh
 * keeps paging state in currPage and entities, and its callbacks close the progress dialog that
 * the first load opened.
 */
package com.welvivel.piaoke.qiuzu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.DateUtils;
import com.jack.utils.JsonParser;
import com.jack.utils.NetWorkUtils;
import com.jack.utils.TextUtils;
import com.jack.utils.Trace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.msg.ChatMsgActivity;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.video.WebViewActivity;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;
import com.welvivel.piaoke.views.CustomProgressDialog;
import com.welvivel.piaoke.wxapi.ShareEntity;
import com.welvivel.piaoke.wxapi.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QiuZuDetailActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Set once in init from the intent; every click handler, the share text, the chat setup and
     * each comment request read it.
     */
    private QiuZuEntity qiuZuEntity;
    private ShareHelper shareDialog;
    private PullToRefreshView home_listview; // 下拉刷新列表
    private CustomProgressDialog progressDialog = null;
    private TextView msgInfoTv;
    private View listFooterView;// 加载更多的脚部
    private ArrayList<QiuZuReplyItemEntity> entities; // 评论列表数据
    private QiuZuPinglunListAdapter homeListAdapter; // 列表数据适配器
    private View listHeadView;// 列表头部
    /**
     * Last page requested; onRefresh moves it before sending and undoes a load-more step when that
     * request fails.
     */
    private int currPage = 1;
    private CustomDialog userBlackDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.qiuzhu_list_detail);
        // 初始化
        init();
        initListViews(this);


    }

    private void init() {
        Button rl_back = (Button) findViewById(R.id.back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(this);
        title.setText("求租记录");
        // Callers must supply this extra as a serialized QiuZuEntity; the code below reads it
        // directly.
        qiuZuEntity = (QiuZuEntity) getIntent().getSerializableExtra("QIUZHU_ENTITY");
    }

    @Override
    protected void initializeViews() {
        LinearLayout share_layout = (LinearLayout) findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);
        LinearLayout msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
        msg_layout.setOnClickListener(this);
        LinearLayout phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(this);
        //小区图片
        RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
        video_layout.setOnClickListener(this);
        ImageView xiaoqu_photo = (ImageView) findViewById(R.id.xiaoqu_photo);
        xiaoqu_photo.setOnClickListener(this);
        // The image and face URLs go to the shared ImageLoader with the app-wide display options,
        // which loads them asynchronously into the views.
        ImageLoader.getInstance().displayImage(qiuZuEntity.getImg(), xiaoqu_photo, PiaoKeApplication.getGlobalImgOptions());
        //发布者名字
        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        name_tv.setOnClickListener(this);
        name_tv.setText(qiuZuEntity.getUname());
        //id
        Button id_bt = (Button) findViewById(R.id.id_bt);
        id_bt.setOnClickListener(this);
        ImageView left_image = (ImageView) findViewById(R.id.left_image);
        left_image.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(qiuZuEntity.getFace(), left_image,PiaoKeApplication.getGlobalImgOptions());


    }

    @Override
    protected void initializeData() {

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xiaoqu_photo:  //小区相应点击
                // With no network a message is shown and nothing opens; on a mobile connection the
                // user confirms first; on wifi the web view starts at once.
                if (!NetWorkUtils.isConnected(QiuZuDetailActivity.this)) {
                    Utils.showCenterMessage("目前没有网络链接");
                    return;
                }
                if (!NetWorkUtils.isWIFI(QiuZuDetailActivity.this)) {
                    videoInWifi();
                } else {
                    Intent authorIntent = new Intent(QiuZuDetailActivity.this, WebViewActivity.class);
                    authorIntent.putExtra("QIUZHU_ENTITY", qiuZuEntity);
                    startActivity(authorIntent);
                }
                break;
            case R.id.share_layout:
                doUmeng(qiuZuEntity.getImg());
                break;
            case R.id.msg_layout:
                createChat();
                break;
            case R.id.phone_layout:
                // ACTION_DIAL only fills the dialer with the listing's number; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + qiuZuEntity.getPhone()));
                startActivity(intent);
                break;
        }

    }

    /**
     * 视屏播放提示框
     */
    private void videoInWifi() {
        // The dialog is built on first use and kept in the field, so later taps reuse the same
        // listener and message; only the positive button starts the web view, and other close
        // types do nothing.
        if (userBlackDialog == null) {
            userBlackDialog = new CustomDialog(QiuZuDetailActivity.this, new CustomDialogListener() {
                @Override
                public void onDialogClosed(int closeType) {
                    switch (closeType) {
                        case CustomDialogListener.BUTTON_POSITIVE:
                            //继续播放
                            Intent authorIntent = new Intent(QiuZuDetailActivity.this, WebViewActivity.class);
                            authorIntent.putExtra("QIUZHU_ENTITY", qiuZuEntity);
                            startActivity(authorIntent);
                            break;
                    }
                }
            });
            userBlackDialog.setCustomMessage("当前不是wifi状态下，是否继续观看视频");
            userBlackDialog.setCancelable(true);

            userBlackDialog.setType(CustomDialog.DOUBLE_BTN);
        }
        if (userBlackDialog != null) {
            userBlackDialog.show();
        }

    }


    /**
     * Wraps the UTF-8 URL-encoded image URL into a download link used as the share target; if
     * encoding fails the target stays null and the dialog is still shown. The helper is created
     * once and reused, and show is skipped while it is already open.
     */
    private void doShare(String imgUrl, String shareContent, ShareEntity shareEntity, ShareEntity completeEntity) {
        String target_url = null;
        try {
            target_url = "http://www.vendor-b.example/down/?url=" + URLEncoder.encode(imgUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (shareDialog == null) {
            shareDialog = new ShareHelper(this);
        }
        shareDialog.setShareUrl(target_url);
        shareDialog.setShareTitle(Utils.trans(R.string.app_name) + "-夫妻相");
        shareDialog.setShareContent(shareContent, imgUrl);
        shareDialog.setShareEntity(shareEntity);
        shareDialog.setCompleteEntity(completeEntity);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * 微信分享功能
     */
    private void doUmeng(String share_url) {
        String target_url = null;
        try {
            // The url and the title are URL-encoded. The phone is appended as it is. Any
            // exception, including a null url, leaves target_url null, and the dialog still opens.
            String youku_id = URLEncoder.encode(qiuZuEntity.getUrl(), "utf-8");
            target_url = "http://www.vendor-a.example/android_wx.php?youku_id=" + youku_id + "&mobile=" + qiuZuEntity.getPhone() +
                    "&title=" + URLEncoder.encode(qiuZuEntity.getEstate_name() + "|" + qiuZuEntity.getHouse_style(), "utf-8");
            // The encoded title already carries its separator as %7C; any other "|" is escaped too.
            target_url = target_url.replace("|", "%7C");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shareDialog == null) {
            shareDialog = new ShareHelper(this);
        }
        shareDialog.setShareUrl(target_url);
        shareDialog.setShareTitle(Utils.trans(R.string.app_name));
        // The text joins estate and house style with "|", then adds the monthly price in yuan and
        // the move-in time; share_url, the listing image passed from onClick, is handed over with
        // it.
        shareDialog.setShareContent(qiuZuEntity.getEstate_name() + "|" + qiuZuEntity.getHouse_style() + "        月租:" + qiuZuEntity.getMonthly_price() + "元" + "      " + qiuZuEntity.getEnd_time() + "可入住", share_url);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    private void createChat() {
        // Refuses to chat with oneself by comparing the listing's uid with the logged-in user's
        // uid; this needs getUserInfo to return a user.
        if (qiuZuEntity.getUid().equals(PiaoKeApplication.getUserInfo().getUid())) {
            com.jack.utils.Utils.showCenterMessage("不能跟自己聊天");
        } else {
            // Utils.getChatMid derives mid from both uids; the listing's JSON is saved in shared
            // preferences under "qixi" plus that mid before the chat screen opens with the same
            // mid.
            String mid = Utils.getChatMid(qiuZuEntity.getUid() + "", PiaoKeApplication.getUserInfo().getUid());
            DBChatLstEntity chatUserEntity = new DBChatLstEntity();
            chatUserEntity.setMid(Utils.getChatMid(qiuZuEntity.getUid(), PiaoKeApplication.getUserInfo().getUid()));
            String desc = qiuZuEntity.getEstate_name() + " " + qiuZuEntity.getHouse_style();
            // Packs the poster's name and the listing description into one nickname, as
            // uname|estate_name house_style.
            chatUserEntity.setNickname(qiuZuEntity.getUname() + "|" + desc);
            chatUserEntity.setFace(qiuZuEntity.getFace());
            chatUserEntity.setSex(qiuZuEntity.getSex());
            chatUserEntity.setAge(getAge(qiuZuEntity.getBirthday()));
            SharedPreferenceTool.getInstance().saveString("qixi" + mid, JsonParser.serializeToJson(qiuZuEntity));


            ChatMsgActivity.startChatMsgActivity(this, mid, chatUserEntity);
        }
    }

    /**
     * Parses the birthday with DateUtils, passes its year, zero-based Calendar month and day of
     * month to TextUtils.getAge, and returns the result as a string.
     */
    public String getAge(String birthday) {
        Date mSelectDate = DateUtils.getDate(birthday);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mSelectDate);
        int age = TextUtils.getAge(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        return age + "";
    }


    /**
     * 初始化列表参数
     *
     * @param root 初始化
     */
    private void initListViews(Activity root) {
        msgInfoTv = (TextView) root.findViewById(R.id.msgInfoTv);
        home_listview = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh_listview);
        home_listview.setOnRefreshListener(this);
        home_listview.setOnItemClickListener(this);
        listHeadView = LayoutInflater.from(this).inflate(R.layout.qiuzhu_list_detail_header, null);
        home_listview.addHeaderView(listHeadView);
        home_listview.setHeaderDividersEnabled(false);
        // After the inflated header is attached, the field is reassigned to whatever the activity
        // finds under viewpager_ly, so it no longer refers to the inflated layout.
        listHeadView = root.findViewById(R.id.viewpager_ly);
        // 上拉加载, 没有更多的时候显示footview
        listFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        home_listview.addFooterView(listFooterView);
        homeListAdapter = new QiuZuPinglunListAdapter(this);
        // entities is the single list handed to the adapter on every load; initRefresh(0) starts
        // the first load in refresh mode while the progress dialog is showing.
        entities = new ArrayList<QiuZuReplyItemEntity>();
        home_listview.setAdapter(homeListAdapter);
        startProgressDialog();
        home_listview.initRefresh(0);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(final int mode) {
        // Mode 0 restarts at page 1, and any other mode asks for the next page; e.g. after pages 1
        // and 2 a load-more requests page 3, and if that fails currPage returns to 2.
        if (mode == 0) { // 刷新的时候从1开始加载
            currPage = 1;
        } else {
            currPage += 1;
        }
        RequestInformation request = null;
        try {
            // A listing without a video sends an empty youku_id.
            String youku_id = URLEncoder.encode(qiuZuEntity.getUrl() == null ? "" : qiuZuEntity.getUrl(), "utf-8");
            // The URL carries the page, the listing id as charges_id and the encoded video id.
            StringBuilder sb = new StringBuilder("http://phone.vendor-a.example/comment/comment_list?page=" + currPage + "&charges_id=" + qiuZuEntity.getId() + "&youku_id=" + youku_id);
            Trace.d("url:" + sb.toString());
            request = new RequestInformation(sb.toString(), "GET");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setCallback(new JsonCallback<QiuZuReplyListEntity>() {
            @Override
            public void onCallback(QiuZuReplyListEntity response) {
                // A null response counts as a failure: the list is hidden and the failure text is
                // shown.
                if (response == null) {
                    if (mode != 0) {
                        currPage--;
                    }
                    msgInfoTv.setText(R.string.get_info_fail);
                    msgInfoTv.setVisibility(View.VISIBLE);
                    home_listview.setVisibility(View.GONE);
                    home_listview.onRefreshComplete(mode, false);
                    stopProgressDialog();
                } else {
                    if (response.getStat() == 200) { // 返回正确
                        msgInfoTv.setVisibility(View.GONE);
                        home_listview.setVisibility(View.VISIBLE);
                        // A refresh replaces the list and a load-more appends to it; a null list
                        // adds nothing but the adapter is still rebound.
                        if (mode == 0) {
                            entities.clear();
                        }
                        if (response.getList() != null) {
                            if (response.getList().size() == 0) {
                                // 如果没有数据就把分隔线干掉
                                home_listview.setDividerHeight(0);
                            }
                            entities.addAll(response.getList());
                        }
                        homeListAdapter.setEntities(entities);
                        homeListAdapter.notifyDataSetChanged();
                        if (mode != 0) {
                            if (response.getList() != null && response.getList().size() > 0) {
                            }
                        }
                        home_listview.onRefreshComplete(mode, true);

                    } else { // 返回错误
                        // A non-200 stat shows the server's msg; unlike the null case, the list
                        // stays visible with its earlier rows.
                        if (mode != 0) {
                            currPage--;
                        }
                        msgInfoTv.setText(response.getMsg());
                        msgInfoTv.setVisibility(View.VISIBLE);
                        home_listview.onRefreshComplete(mode, false);
                    }
                    stopProgressDialog();
                }
            }

            @Override
            public void onFailure(AppException error) {
                // On a request failure a load-more rolls the page back, while a refresh clears the
                // comments already shown.
                if (mode != 0) {
                    currPage--;
                } else {
                    entities.clear();
                }
                homeListAdapter.notifyDataSetChanged();
                home_listview.onRefreshComplete(mode, false);
                msgInfoTv.setText(R.string.get_info_fail);
                msgInfoTv.setVisibility(View.VISIBLE);
                stopProgressDialog();
            }
        }.setReturnType(QiuZuReplyListEntity.class));
        request.execute();
    }


    /**
     * 开启加载窗口
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 停止加载窗口
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            // Dismissing and then nulling means each startProgressDialog after a stop builds a
            // fresh dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
