/*
 * Shows one rental-request record received through the intent and offers actions on it: playing
 * its video, sharing a link, opening a chat with the poster, and dialing the poster's phone.
 * setContentView inflates the layout and calls init, which reads the record. initializeViews then
 * fills the photo, name and avatar from that record, so it depends on init having run first. The
 * share dialog is created on first use and then reused, and each share reconfigures it before
 * showing it.
 */
package com.welvivel.piaoke.userinfo.myvideo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jack.utils.DateUtils;
import com.jack.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.msg.ChatMsgActivity;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.video.VideoPlayerActivity;
import com.welvivel.piaoke.wxapi.ShareEntity;
import com.welvivel.piaoke.wxapi.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class MyVideoDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private QiuZuEntity qiuZuEntity;
	private ShareHelper shareDialog;
	@Override
	protected void setContentView() {
		setContentView(R.layout.qiuzhu_list_detail);
		init();
	}

	private void init() {
		Button rl_back = (Button) findViewById(R.id.back);
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		title.setText("求租记录");
		// The key matches the one used when this record is forwarded to the video player in
		// onClick.
		qiuZuEntity=(QiuZuEntity) getIntent().getSerializableExtra("QIUZHU_ENTITY");
	}

	@Override
	protected void initializeViews() {
		LinearLayout share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(this);
		LinearLayout msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
		msg_layout.setOnClickListener(this);
		LinearLayout phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		phone_layout.setOnClickListener(this);
		RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.video_layout);
		video_layout.setOnClickListener(this);
		ImageView xiaoqu_photo = (ImageView) findViewById(R.id.xiaoqu_photo);
		xiaoqu_photo.setOnClickListener(this);
		// The same global image options are used for the photo and for the avatar below, so both
		// load and cache the same way.
		ImageLoader.getInstance().displayImage(qiuZuEntity.getImg(), xiaoqu_photo, PiaoKeApplication.getGlobalImgOptions());
		TextView name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setOnClickListener(this);
		name_tv.setText(qiuZuEntity.getUname());
		Button id_bt = (Button) findViewById(R.id.id_bt);
		id_bt.setOnClickListener(this);
		ImageView left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(qiuZuEntity.getFace(), left_image, PiaoKeApplication.getGlobalImgOptions());
		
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

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.xiaoqu_photo:
			Intent authorIntent = new Intent(this, VideoPlayerActivity.class);
			authorIntent.putExtra("QIUZHU_ENTITY", qiuZuEntity);
			startActivity(authorIntent);
			break;
		case R.id.share_layout:
			// The shared image address is fixed and does not come from the record.
			String share_url = "http://img.share.example/wife/20/1813298510924564.jpg";
			doUmeng(share_url);
			break;
		case R.id.msg_layout:
			createChat();
			break;
		case R.id.phone_layout:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+qiuZuEntity.getPhone()));
			startActivity(intent); 
		default:
			break;
		}
	}

	/**
	 * Builds the link by URL-encoding the image address into the download page's url parameter.
	 * For example, "a b/c" becomes "a+b%2Fc". It then sets the title, text, image and both
	 * entities on the shared dialog and shows the dialog unless it is already visible.
	 */
	private void doShare(String imgUrl,String shareContent,ShareEntity shareEntity,ShareEntity completeEntity){
		String target_url=null;
		try {
			String url = URLEncoder.encode(imgUrl, "utf-8");
			target_url="http://www.share.example/down/?url="+url;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The dialog is created once, so repeated taps reconfigure the same instance instead of
		// stacking new dialogs.
		if(shareDialog==null){
			shareDialog = new ShareHelper(MyVideoDetailActivity.this);
		}
		shareDialog.setShareUrl(target_url);
		shareDialog.setShareTitle(Utils.trans(R.string.app_name)+"-夫妻相");
		shareDialog.setShareContent(shareContent, imgUrl);
		shareDialog.setShareEntity(shareEntity);
		shareDialog.setCompleteEntity(completeEntity);
		if(!shareDialog.isShowing())
			shareDialog.show();
	}
	
	/**
	 * Works like doShare with a fixed title suffix and fixed text, and it sets no share or
	 * completion entities.
	 */
	private void doUmeng(String share_url){
		String target_url=null;
		try {
			String url = URLEncoder.encode(share_url, "utf-8");
			target_url="http://www.share.example/down/?url="+url;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(shareDialog==null){
			shareDialog = new ShareHelper(MyVideoDetailActivity.this);
		}
		shareDialog.setShareUrl(target_url); 
		shareDialog.setShareTitle(Utils.trans(R.string.app_name)+"租房");
		shareDialog.setShareContent("租房神器！", share_url);
		if(!shareDialog.isShowing())
			shareDialog.show();
	}

	/**
	 *<p>标题:createChat</p>
	 *<p>功能:加载会话</p>
	 */
	private void createChat() {
		// Builds the chat id from the poster's uid and the logged-in user's uid, so each pair of
		// users gets one conversation.
		String mid = Utils.getChatMid(qiuZuEntity.getUid()+"", PiaoKeApplication.getUserInfo().getUid());
		
		DBChatLstEntity chatUserEntity = new DBChatLstEntity();
		chatUserEntity.setMid(Utils.getChatMid(qiuZuEntity.getUid(), PiaoKeApplication.getUserInfo().getUid()));
		String desc=qiuZuEntity.getEstate_name()+" "+qiuZuEntity.getHouse_style();
		// The chat header shows the name and the listing, joined as "name|estate style".
		chatUserEntity.setNickname(qiuZuEntity.getUname()+"|"+desc);
		chatUserEntity.setFace(qiuZuEntity.getFace());
		chatUserEntity.setSex(qiuZuEntity.getSex());
		chatUserEntity.setAge(getAge(qiuZuEntity.getBirthday()));
		ChatMsgActivity.startChatMsgActivity(this,mid,chatUserEntity);
	}
	
	/**
	 * Parses the birthday string into a date, splits it into year, month and day, and returns the
	 * age from TextUtils as a string. Calendar.MONTH is zero-based, so January is passed as 0.
	 */
	public String getAge(String birthday){
    	Date mSelectDate = DateUtils.getDate(birthday);
    	Calendar mCalendar = Calendar.getInstance();
    	mCalendar.setTime(mSelectDate);
		int age = TextUtils.getAge(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DATE));
		return age+"";
	}

}
