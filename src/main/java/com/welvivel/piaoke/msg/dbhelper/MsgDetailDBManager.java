/*
 * Keeps a local store of chat messages in the SQLite table piaoke_msg_detail_table. Rows are
 * grouped per conversation by mid and identified per message by lid, and the class offers inserts,
 * state updates, existence checks and paged reads over them. A single lazily built instance owns
 * one ChatMsgDatabaseDBHelper. Each database call runs inside synchronized on the static
 * LOCK_OBJECT and closes the helper when it is done, so the next call reopens the database. Send
 * state moves among SEND_ING, SEND_FAIL and SEND_SUCC: inserts set it, updateSendState marks
 * success, and getChatList turns a sending message older than a minute into a failure. Read
 * methods build DBChatMsgEntity objects from columns read by position.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.database.Cursor;

import com.jack.utils.Trace;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.entity.ChatMsgCompare;
import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;

import java.util.ArrayList;
import java.util.Collections;

public class MsgDetailDBManager {

	/**
	 * Opened on demand by getReadableDatabase or getWritableDatabase and closed at the end of
	 * every method here; a new method should open and close it the same way inside the lock.
	 */
	private ChatMsgDatabaseDBHelper dbHelper = null;
	
	/**
	 * 锁定对象
	 */
	private static final byte[] LOCK_OBJECT = new byte[0];
	
	/**
	 * 实例
	 */
	private static MsgDetailDBManager instance = null;
	
	/**
	 * 聊天记录分页数据量
	 */
	public static final int CHAT_MSG_PAGE_NUM = 10;
	
	private MsgDetailDBManager() {
		// Builds the helper from the application-wide context kept in PiaoKeApplication.mContext.
		dbHelper = new ChatMsgDatabaseDBHelper(PiaoKeApplication.mContext);
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static MsgDetailDBManager getInstance(){
		if (instance == null) {
			instance = new MsgDetailDBManager();
		}
		return instance;
	}
	
	/** 设置消息为已读
	 * @param lid
	 */
	public void updateReadState(String lid){
		// A null lid skips the update. The WHERE clause has no mid, so every row carrying this lid
		// is marked read, in any conversation.
		if(lid != null){
		    synchronized (LOCK_OBJECT) {
		    	
		    	StringBuffer sql = new StringBuffer();
		    	sql.append("UPDATE ");
		    	sql.append("piaoke_msg_detail_table");
		    	String where = " WHERE " + MsgDetailField.LID + "=?";
		    	// The SET part is appended after the WHERE text is built but before it is added,
		    	// giving "UPDATE piaoke_msg_detail_table set is_read=1 WHERE lid=?".
		    	sql.append(" set ");
		    	sql.append(MsgDetailField.IS_READ).append("=").append(MsgDetailDBManager.ALREADY_READ);
		    	sql.append(where);
		    	Object[] bingArgs = new Object[] { lid };	
				// Opening the writable database here reopens the helper that the previous call
				// closed.
				dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
				dbHelper.close();
		    }
		}
	}
	/**部分更新已读消息
	 * @param mid
	 */
	public void updatePartReadState(String mid){
		    synchronized (LOCK_OBJECT) {		    	
		    	StringBuffer sql = new StringBuffer();
		    	sql.append("UPDATE ");
		    	sql.append("piaoke_msg_detail_table");
		    	// Only rows of conversation mid that are unread (0, the NO_READ value) and sent
		    	// successfully (SEND_SUCC) become read; rows still sending or failed stay unread.
		    	String where = " WHERE " + MsgDetailField.IS_READ + "=0"+ " and "
		    			+ MsgDetailField.SEND_STATE+"="+MsgDetailDBManager.SEND_SUCC + " and " + MsgDetailField.MID_FIELD+"=?";
		    	sql.append(" set ");
		    	sql.append(MsgDetailField.IS_READ).append("=").append(MsgDetailDBManager.ALREADY_READ);
		    	sql.append(where);
		    	Trace.d("update partreadstate sql:"+sql.toString());
		    	Object[] bingArgs = new Object[] { mid };	
				dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
				dbHelper.close();
		    }
	}
	
	
	/** 更新发送消息的状态
	 * @param lid
	 * @param mid
	 */
	public void updateSendState(String lid,String mid){
		// Both ids must be non-null. checkIsChatMsg then confirms the row exists, taking and
		// releasing the lock itself before this method takes it again for the update.
		if(lid != null&&mid!=null ) {
			if(checkIsChatMsg(lid, mid)){
				   synchronized (LOCK_OBJECT) {
				    	
				    	StringBuffer sql = new StringBuffer();
				    	sql.append("UPDATE ");
				    	sql.append("piaoke_msg_detail_table");
				    	String where = " WHERE " +MsgDetailField.MID_FIELD+"= ? and "+MsgDetailField.LID+"=?";
				    	sql.append(" set ");
				    	// The current state is not checked, so a failed or still-sending row also
				    	// becomes SEND_SUCC.
				    	sql.append(MsgDetailField.SEND_STATE).append("=").append(MsgDetailDBManager.SEND_SUCC);
				    	sql.append(where);
				    	// Order follows the placeholders: mid first, then lid.
				    	Object[] bingArgs = new Object[] {mid,lid };				    	
						dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
						dbHelper.close();
				}
			}
		}
	}
	
	public void updateSendingState(String mid){
			   synchronized (LOCK_OBJECT) {				    	
				    	StringBuffer sql = new StringBuffer();
				    	sql.append("UPDATE ");
				    	sql.append("piaoke_msg_detail_table");
				    	// No lid filter: every SEND_ING row of conversation mid becomes SEND_FAIL
				    	// in one statement, while rows already failed or sent are untouched.
				    	String where = " WHERE " + MsgDetailField.SEND_STATE + "="+MsgDetailDBManager.SEND_ING + " and "
			    			+ MsgDetailField.MID_FIELD+"=?";
				    	sql.append(" set ");
				    	sql.append(MsgDetailField.SEND_STATE).append("=").append(MsgDetailDBManager.SEND_FAIL);
				    	sql.append(where);
				    	String[] argObjs = new String[]{mid};
						dbHelper.getWritableDatabase().execSQL(sql.toString(), argObjs);
						dbHelper.close();
			   }
		
	}
	
	/** 将发送中的消息标记为发送失败
	 * @param lid
	 * @param mid
	 */
	public void updateSendMsgState(String lid,String mid){
		 if(lid != null&&mid != null){
			    synchronized (LOCK_OBJECT) {				    	
				    	StringBuffer sql = new StringBuffer();
				    	sql.append("UPDATE ");
				    	sql.append("piaoke_msg_detail_table");
				    	// Same SEND_ING to SEND_FAIL step as updateSendingState, limited to the
				    	// single message matching both lid and mid. getChatList calls this while
				    	// it already holds the lock.
				    	String where = " WHERE " + MsgDetailField.SEND_STATE + "="+MsgDetailDBManager.SEND_ING + " and "
				    		+ MsgDetailField.LID + "="+"?" + " and "
			    			+ MsgDetailField.MID_FIELD+"=?";
				    	sql.append(" set ");
				    	sql.append(MsgDetailField.SEND_STATE).append("=").append(MsgDetailDBManager.SEND_FAIL);
				    	sql.append(where);
				    	String[] argObjs = new String[]{lid,mid};
						dbHelper.getWritableDatabase().execSQL(sql.toString(), argObjs);
						dbHelper.close();
			    }
		 }else{
			 // Also reached when lid is set but mid is null.
			 Trace.d("updateSendMsgState lid is null");
		 }
	}
	
	
	
	/** 获得最近的一次聊天时间
	 * @param mid 
	 * @return String
	 */
	public String getRecentTime(String mid){
		String recentTime = null;
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append(MsgDetailField.ADD_TIME_FIELD).append(" from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			sql.append(MsgDetailField.MID_FIELD + "=?");
			sql.append(" order by ");
			sql.append(MsgDetailField.ADD_TIME_FIELD + " desc");
			
			String[] args = new String[]{mid};
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), args);
			try{
				// Sorting add_time descending and reading only the first row gives the newest
				// add_time for mid. The result is null when mid has no rows or the query throws.
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						recentTime = cursor.getString(0);
					}
				}
			}catch (Exception e) {
				recentTime = null;
			}finally{
				cursor.close();
				dbHelper.close();
			}
		}
		return recentTime;
	}
	
	/** 获得最后一次聊天时间
	 * @return String
	 */
	public String getLastTime(){
		String lastTime = null;
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append(MsgDetailField.ADD_TIME_FIELD).append(" from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" order by ");
			// Descending order across every conversation, so this returns the largest add_time in
			// the table, or null when it is empty.
			sql.append(MsgDetailField.ADD_TIME_FIELD + " desc");
			
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), null);
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						lastTime = cursor.getString(0);
					}
				}
			}catch (Exception e) {
				lastTime = null;
			}finally{
				cursor.close();
				dbHelper.close();
			}
		}
		return lastTime;
	}
	
	/** 将消息列表插入到本地数据库
	 * @param objList
	 * @param mid 
	 */
	public void inserChatMsgListToDB(ArrayList<DBChatMsgEntity> objList, String mid){
		// A null or empty list inserts nothing. Each entity is set to SEND_SUCC in place before
		// insertion, so the caller's objects change too. Entities whose lid already exists in mid
		// are skipped by insertChatMsgToDb.
		if(objList!=null&&objList.size()>0){
	    	for(int i=0,len=objList.size(); i<len; i++){
	    		objList.get(i).setSendState(SEND_SUCC);
				insertChatMsgToDb(objList.get(i),mid);
	    	}
		}
	}
	
	/** 将最新的聊天记录插入到本地数据库
	 * @param obj
	 * @param mid 
	 */
	public void insertChatMsgToDb(DBChatMsgEntity obj, String mid){
			// 只保存这些类型的消息
			if(obj!=null&&(obj.getType() == 0||obj.getType() == 1
					||obj.getType() == 6||obj.getType() == 101
					||obj.getType() == 100 || obj.getType() == 3
					||obj.getType() == 4 || obj.getType() == 2
					||obj.getType() == 7)){
				
				// Null entities and types other than 0, 1, 2, 3, 4, 6, 7, 100 and 101 are dropped
				// without a write. The duplicate check and the insert share one hold of the lock,
				// so no other method here can add the same lid and mid between them.
				synchronized (LOCK_OBJECT) {
					if(!checkIsChatMsg(obj.getLid(), mid)){
						Trace.d("insert chat msg:"+obj.getMsg()+ " msg lid:"+obj.getLid()+ " mid:"+mid);
						StringBuffer sql = new StringBuffer();
						sql.append("INSERT INTO ");
						sql.append("piaoke_msg_detail_table");
						// Nine columns, listed in the same order as the nine placeholders and the
						// bind array below; msg_detail_id is not supplied.
						sql.append("(").append(MsgDetailField.MID_FIELD).append(", ").append(MsgDetailField.SEND_UID_FIELD).append(", ").append(MsgDetailField.MSG_FIELD)
						   .append(", ").append(MsgDetailField.ADD_TIME_FIELD).append(", ").append(MsgDetailField.TYPE_FIELD).append(", ")
						   .append(MsgDetailField.DISTANCE_FIELD).append(" ").append(", ").append(MsgDetailField.SEND_STATE).append(" ")
						   .append(", ").append(MsgDetailField.IS_READ).append(",").append(MsgDetailField.LID);
						sql.append(") VALUES (?, ?,?,?,?,?,?,?,?)");
						// Send state: a message whose send_uid equals the uid from
						// PiaoKeApplication.getUserInfo() keeps the entity's own state, for
						// example SEND_ING while it is being sent. A message from anyone else is
						// stored as SEND_SUCC.
						Object[] bingArgs = new Object[] { mid,
								obj.getSend_uid(),
								obj.getMsg(),
								obj.getAdd_time(),
								obj.getType(),
								obj.getDistance(),
								obj.getSend_uid().equals(PiaoKeApplication.getUserInfo().getUid())?obj.getSendState():SEND_SUCC,
								obj.getReadState(),
								obj.getLid()};				
						dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
						dbHelper.close();
					}
				}
			}
	}
	
	/** 更新多行文本聊天消息
	 * @param lid
	 * @param content
	 * @param mid
	 */
	public void updateSyncServerContent(String lid, String content, String mid){
		// Needs a non-null lid and content and a stored row for lid and mid; only the msg column
		// is then replaced. A null mid makes checkIsChatMsg return false, so nothing is written.
		if(lid != null&&content!=null ) {
			if(checkIsChatMsg(lid, mid)){
				   synchronized (LOCK_OBJECT) {
				    	
				    	StringBuffer sql = new StringBuffer();
				    	sql.append("UPDATE ");
				    	sql.append("piaoke_msg_detail_table");
				    	String where = " WHERE " +MsgDetailField.LID+"= ? and " + MsgDetailField.MID_FIELD + "=?";
				    	sql.append(" set ");
				    	sql.append(MsgDetailField.MSG_FIELD).append("= ? ");
				    	sql.append(where);
				    	// Bind order follows the placeholders: the new text for SET, then lid and
				    	// mid for WHERE.
				    	Object[] bingArgs = new Object[] { content, lid, mid };				    	
						dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
						dbHelper.close();
				}
			}
		}
	}
	
	/** 删除缓存的聊天内容
	 * @param mid 
	 */
	public void delCacheConversation(String mid){
		// Deletes every message of conversation mid; a null mid does nothing.
		if(mid != null){
		    synchronized (LOCK_OBJECT) {
		    	StringBuffer sql = new StringBuffer();
		    	sql.append("DELETE FROM ");
		    	sql.append("piaoke_msg_detail_table");
		    	String where = " WHERE " + MsgDetailField.MID_FIELD + "=?";
		    	sql.append(where);
		    	Object[] bingArgs = new Object[] { mid };
		    	
				dbHelper.getWritableDatabase().execSQL(sql.toString(), bingArgs);
				dbHelper.close();
		    }
		}
	}
	/**
	 * 获取聊天消息体的主键id
	 * @param mid
	 * @return
	 */
	public int getChatMsgPrimaryKey(String mid){
		int id = 0;
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			// The largest key stored for mid, that of its last inserted message. The helper is
			// closed after each insert, so last_insert_rowid() would read 0 on the new connection.
			// The method returns 0 when mid has no rows or the query fails.
			sql.append("select max(").append(MsgDetailField.ID).append(") from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ").append(MsgDetailField.MID_FIELD).append("=?");
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			try{
				// max() still yields one row when nothing matches, so this count check passes in
				// that case too.
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(0);
					}
				}
			}catch (Exception e) {
				// 出错时返回0
			}finally{
				cursor.close();
				dbHelper.close();
			}
		}
		Trace.d("聊天id："+id);
		return id;
	}
	/**
	 * Values stored in send_state. getSendFailEntity writes 0 and 1 as literals, so those literals
	 * must stay equal to SEND_FAIL and SEND_ING.
	 */
	public static final int SEND_FAIL = 0;//发送失败
	public static final int SEND_ING = 1;//发送中
	public static final int SEND_SUCC = 2;//发送成功
	
	/**
	 * Values stored in is_read. updatePartReadState writes 0 as a literal for NO_READ.
	 */
	public static final int NO_READ = 0;//未读
	public static final int ALREADY_READ = 1;//已读
	
	/**
	 * One minute in milliseconds; isMsgTimeOut compares it with the age of a sending message.
	 */
	private static final long SEND_TIME_OUT = 1000*60;
	/**是否存在与此lid相同的聊天消息
	 * @param lid
	 * @param mid 
	 * @return boolean
	 */
	public boolean checkIsChatMsg(String lid, String mid){
		boolean result = false;
		// A null lid or mid returns false without querying. A row counts only when both lid and
		// mid match, so the same lid under another conversation does not.
		if(lid != null && mid != null){
			synchronized (LOCK_OBJECT) {
				StringBuffer sql = new StringBuffer();
				sql.append("select * from ");
				sql.append("piaoke_msg_detail_table");
				String where = " where " + MsgDetailField.LID + "=? and "+MsgDetailField.MID_FIELD+"=?";
				sql.append(where);
				String[] bingArgs = new String[] { lid ,mid};
				
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), bingArgs);
				try{
					if (null != cursor && cursor.getCount() >= 1) {
						result = true;
						Trace.d("checkIsChatMsg  true mid:"+mid +" lid:"+lid);
					}else{
						result = false;
						Trace.d("checkIsChatMsg  no exist mid:"+mid +"lid:"+lid);
					}
				}catch (Exception e) {
					result = false;
				}finally{
					cursor.close();
					dbHelper.close();
				}
			}
		}
		return result;
	}
	/**根据lid判断消息是否存在
	 * @param lid
	 * @return boolean
	 */
	public boolean checkIsLIDChatMsg(String lid){
		boolean result = false;
		// Unlike checkIsChatMsg, this matches lid in any conversation; a null lid returns false.
		if(lid != null ){
			synchronized (LOCK_OBJECT) {
				StringBuffer sql = new StringBuffer();
				sql.append("select * from ");
				sql.append("piaoke_msg_detail_table");
				String where = " where " + MsgDetailField.LID + "=? ";
				sql.append(where);
				String[] bingArgs = new String[] { lid };
				
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), bingArgs);
				try{
					if (null != cursor && cursor.getCount() >= 1) {
						result = true;
					}
				}catch (Exception e) {
					result = false;
				}finally{
					cursor.close();
					dbHelper.close();
				}
			}
		}
		return result;
	}
	
	/** 删除所有的聊天记录
	 */
	public void clearChatMsgTable(){
		// Removes the rows of every conversation but keeps the table.
		synchronized (LOCK_OBJECT) {
				StringBuffer sql = new StringBuffer();
				sql.append("DELETE FROM ");
				sql.append("piaoke_msg_detail_table");
				
				dbHelper.getWritableDatabase().execSQL(sql.toString());
				dbHelper.close();
		}
	}
	
	//分页获取聊天记录(id 从大到小 )
	public ArrayList<DBChatMsgEntity> getChatList(String mid,int page){
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			sql.append(MsgDetailField.MID_FIELD).append("= ?");
			sql.append(" order by ");
			sql.append(MsgDetailField.ID + " desc");
			// SQLite reads "limit a,b" as offset a, row count b. Page 1 gives "limit 0,10" and
			// page 2 gives "limit 10,10". Page must be at least 1, or the offset goes negative.
			sql.append(" limit ").append((page-1) * CHAT_MSG_PAGE_NUM).append(",").append(CHAT_MSG_PAGE_NUM);
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			ArrayList<DBChatMsgEntity> tempLst= new ArrayList<DBChatMsgEntity>();
			try{
				if (null != cursor && cursor.getCount() >=1) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							DBChatMsgEntity entity = new DBChatMsgEntity();
							// Columns are read by position, so the table order must stay: 0 id, 2
							// send_uid, 3 msg, 4 add_time, 5 type, 6 distance, 7 send_state, 8
							// is_read, 9 lid. Index 1 holds mid and is passed to
							// updateSendMsgState below.
							entity.setId(cursor.getInt(0));
							entity.setSend_uid(cursor.getString(2));
							entity.setMsg(cursor.getString(3));
							entity.setAdd_time(cursor.getString(4));
							entity.setType(cursor.getInt(5));
							entity.setDistance(cursor.getString(6));
							// Only sending rows get a timeout check. A null lid leaves the
							// entity's send state at whatever DBChatMsgEntity starts with.
							if(cursor.getInt(7) == SEND_ING){//发送中的消息，判断是否超时
								if(cursor.getString(9)!=null){
									// The lid of a sending row is parsed as the send time in
									// milliseconds. Example: lid 1000 read at time 61000 is 60000
									// ms old, which reaches SEND_TIME_OUT, so the row becomes
									// SEND_FAIL both in the table and in the entity. Read at
									// 60999, it stays SEND_ING. A lid that is not a number throws,
									// which ends the loop with the rows read so far.
									if(isMsgTimeOut(Long.parseLong(cursor.getString(9)))){
										updateSendMsgState(cursor.getString(9),cursor.getString(1));
										entity.setSendState(SEND_FAIL);//更新状态发送失败
									}else{
										entity.setSendState(SEND_ING);
									}
								}
							}else{
								entity.setSendState(cursor.getInt(7));
							}
							entity.setReadState(cursor.getInt(8));
							entity.setLid(cursor.getString(9));
							tempLst.add(entity);
							cursor.moveToNext();
						}
					}
				}
			}catch (Exception e) {
				// 出错时返回已读取的部分
			}finally{
				cursor.close();
				dbHelper.close();
			}
			ArrayList<DBChatMsgEntity> entityList= new ArrayList<DBChatMsgEntity>();
			if(tempLst.size() > 0){
				// Rows were read newest first; copying them backwards returns the page with ids
				// ascending. Example: ids 30 down to 21 for page 1 come back as 21 to 30.
				for(int i =tempLst.size()-1; i>=0; i--){
					entityList.add(tempLst.get(i));
				}
			}
			return entityList;
		}
	}
	/** 检查消息是否超时
	 * @param sendTime
	 * @return boolean
	 */
	private boolean isMsgTimeOut(long sendTime){ 
		Trace.d("msg time:"+sendTime);
		boolean result = false;
		long currTime =  System.currentTimeMillis();
		// True once the age reaches SEND_TIME_OUT exactly. A sendTime in the future gives a
		// negative age and false.
		if(currTime - sendTime >= SEND_TIME_OUT){
			Trace.d("消息超时");
			result = true;
		}
		return result;
	}
	
	/**  获取当前的聊天实体
	 * @param lid
	 * @param mid
	 * @return DBChatMsgEntity
	 */
	public DBChatMsgEntity getCurrChatEntity(String lid, String mid){
		Trace.d(" getChatList lid:"+lid);
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			sql.append(MsgDetailField.LID).append("= ? ").append(" and ").append(MsgDetailField.MID_FIELD).append("=?");
			Trace.d("select lid:"+ lid+" mid="+mid);
			String[] selectionArgs = new String[] { lid, mid};
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			// Stays null when no row matches both lid and mid. Unlike getChatList, a SEND_ING row
			// is returned as stored, with no timeout check. An exception during the read can leave
			// a partly filled entity.
			DBChatMsgEntity entity = null;
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						entity = new DBChatMsgEntity();
						entity.setId(cursor.getInt(0));
						entity.setSend_uid(cursor.getString(2));
						entity.setMsg(cursor.getString(3));
						entity.setAdd_time(cursor.getString(4));
						entity.setType(cursor.getInt(5));
						entity.setDistance(cursor.getString(6));
						entity.setSendState(cursor.getInt(7));
						entity.setReadState(cursor.getInt(8));
						entity.setLid(cursor.getString(9));
					}
				}
			}catch (Exception e) {
				// 出错时返回已读取的部分
			}finally{
				cursor.close();
				dbHelper.close();
			}
			return entity;
		}
	}
	
	//获取最新纪录(id 从小到大 )
	public ArrayList<DBChatMsgEntity> getNewChatList(String mid){
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			sql.append(MsgDetailField.MID_FIELD).append("= ?");
			sql.append(" order by ");
			sql.append(MsgDetailField.ID + " desc");
			// Same rows as page 1 of getChatList, but without the SEND_ING timeout handling.
			sql.append(" limit ").append(CHAT_MSG_PAGE_NUM);					
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			ArrayList<DBChatMsgEntity> entityList= new ArrayList<DBChatMsgEntity>();
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							DBChatMsgEntity entity = new DBChatMsgEntity();
							entity.setId(cursor.getInt(0));
							entity.setSend_uid(cursor.getString(2));
							entity.setMsg(cursor.getString(3));
							entity.setAdd_time(cursor.getString(4));
							entity.setType(cursor.getInt(5));
							entity.setDistance(cursor.getString(6));
							entity.setSendState(cursor.getInt(7));
							entity.setReadState(cursor.getInt(8));
							entity.setLid(cursor.getString(9));
							entityList.add(entity);
							cursor.moveToNext();
						}
					}
					// Returns null when mid has no rows, an empty or partial list on an exception,
					// and otherwise the newest rows, read newest first and turned to ids ascending.
					// The finally block closes the cursor first.
					Collections.reverse(entityList);
					return entityList;
				}
			}catch (Exception e) {
				return entityList;
			}finally{
				cursor.close();
				dbHelper.close();
			}
			return null;
		}
	}
	
	//获取所有纪录
	public ArrayList<DBChatMsgEntity> getChatAllList(String mid){
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			// No ORDER BY, so rows come in the order SQLite returns them. The method gives null
			// when mid has no rows, and the list read so far when reading throws.
			sql.append(MsgDetailField.MID_FIELD).append("= ?");		
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			ArrayList<DBChatMsgEntity> entityList= new ArrayList<DBChatMsgEntity>();
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							DBChatMsgEntity entity = new DBChatMsgEntity();
							entity.setId(cursor.getInt(0));
							entity.setSend_uid(cursor.getString(2));
							entity.setMsg(cursor.getString(3));
							entity.setAdd_time(cursor.getString(4));
							entity.setType(cursor.getInt(5));
							entity.setDistance(cursor.getString(6));
							entity.setSendState(cursor.getInt(7));
							entity.setReadState(cursor.getInt(8));
							entity.setLid(cursor.getString(9));
							entityList.add(entity);
							cursor.moveToNext();
						}
					}
					return entityList;
				}
			}catch (Exception e) {
				return entityList;
			}finally{
				cursor.close();
				dbHelper.close();
			}
			return null;
		}
	}
	
	//获取发送失败或发送中的记录
	public ArrayList<DBChatMsgEntity> getSendFailEntity(String mid){
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			// Selects rows of mid in state 0 (SEND_FAIL) or 1 (SEND_ING); sending rows are
			// returned as stored, however old. Null when none match.
			sql.append(MsgDetailField.MID_FIELD).append("= ?").append(" and (").append(MsgDetailField.SEND_STATE).append("=0 or ").append(MsgDetailField.SEND_STATE).append("=1)");		
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			ArrayList<DBChatMsgEntity> entityList= new ArrayList<DBChatMsgEntity>();
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							DBChatMsgEntity entity = new DBChatMsgEntity();
							entity.setId(cursor.getInt(0));
							entity.setSend_uid(cursor.getString(2));
							entity.setMsg(cursor.getString(3));
							entity.setAdd_time(cursor.getString(4));
							entity.setType(cursor.getInt(5));
							entity.setDistance(cursor.getString(6));
							entity.setSendState(cursor.getInt(7));
							entity.setReadState(cursor.getInt(8));
							entity.setLid(cursor.getString(9));
							entityList.add(entity);
							cursor.moveToNext();
						}
					}
					return entityList;
				}
			}catch (Exception e) {
				return entityList;
			}finally{
				cursor.close();
				dbHelper.close();
			}
			return null;
		}
	}
	
	//获取所有图片路径
	public ArrayList<String> getChatPhotoList(String mid){
		synchronized (LOCK_OBJECT) {
			StringBuffer sql = new StringBuffer();
			sql.append("select msg from ");
			sql.append("piaoke_msg_detail_table");
			sql.append(" where ");
			// Collects only the msg column of type 1 rows, with no ORDER BY. The method returns
			// null when there are none.
			sql.append(MsgDetailField.MID_FIELD).append("= ?").append(" and ").append(MsgDetailField.TYPE_FIELD).append("=1");		
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql.toString(), selectionArgs);
			ArrayList<String> photoLst= new ArrayList<String>();
			try{
				if (null != cursor && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							photoLst.add(cursor.getString(0));
							cursor.moveToNext();
						}
					}
					return photoLst;
				}
			}catch (Exception e) {
				return photoLst;
			}finally{
				cursor.close();
				dbHelper.close();
			}
			return null;
		}
	}
	/** 对聊天记录排序
	 * @param mChatMsgs 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortChatList(ArrayList<DBChatMsgEntity> mChatMsgs) {
		// Setting this property before sorting asks the JDK sort for its legacy merge sort, which
		// does not throw when a comparator is inconsistent. The list is sorted in place, in the
		// order ChatMsgCompare defines.
		System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
		Collections.sort(mChatMsgs, new ChatMsgCompare());
	}
}
