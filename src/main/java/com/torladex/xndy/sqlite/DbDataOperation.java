/*
 * Reads and writes three local SQLite tables for a chat client: msg holds individual messages,
 * user holds the signed-in profile and its settings, and msglist caches each chat peer's name,
 * avatar and flags. Each method fetches a database from the shared helper, checks isOpen, runs one
 * query or write, and maps cursor rows to entities. Rows are read by column name as strings, and
 * the numeric columns are then parsed. Queries bind the local user id to from_id and the peer id
 * to to_id, so a conversation is the set of msg rows sharing that pair. The delete methods first
 * read the affected rows to remove the media files they name, and only then delete rows.
 */
package com.torladex.xndy.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torladex.xndy.android.Constant;
import com.torladex.xndy.entity.MsgEntity;
import com.torladex.xndy.entity.MsgListEntity;
import com.torladex.xndy.entity.MsgListInfoEntity;
import com.torladex.xndy.entity.UserEntity;
import com.torladex.xndy.util.FileUtils;

import java.util.ArrayList;

public class DbDataOperation {
	/**
	 * Source of database handles, held for the object's life. Each method calls
	 * getReadableDatabase or getWritableDatabase on it per call rather than keeping a database of
	 * its own.
	 */
	private OpenHelper dbHelper;

	public DbDataOperation(Context context) {
		// The helper comes from OpenHelper.getInstance with the given context; the constructor
		// runs no query of its own.
		dbHelper = OpenHelper.getInstance(context);
	}

	// 取指定字段的值
	public static String getFieldContent(Cursor mTurorsCursor, String fieldName) {
		// 取字段的列索引值
		int columnIndex = mTurorsCursor.getColumnIndex(fieldName);

		// 取指定字段的值

		return mTurorsCursor.getString(columnIndex);
	}
	
	/*
	 * 是否已经存在该列表
	 */
	public boolean isExist(ArrayList<MsgEntity> List, String mid) {
		// Linear scan by server message id that stops at the first match, so duplicates in the
		// list don't change the answer and an empty list gives false. equals is called on mid, so
		// mid must be non-null, while list entries may hold a null msg_id.
		boolean isExist;
		int i = 0;
		isExist = false;
		for (i = 0; i < List.size(); i++) {
			if (mid.equals(List.get(i).getmsg_id())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	/*
	 * 是否已经存在该列表
	 */
	public static boolean isExistid(ArrayList<MsgEntity> List, long id) {
		// Same scan, but keyed on the local row id compared with ==. For example, id 42 matches an
		// entry whose get_id() is 42 even if its msg_id differs.
		boolean isExist;
		int i = 0;
		isExist = false;
		for (i = 0; i < List.size(); i++) {
			if (id==List.get(i).get_id()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/***************************** MSG消息 ***********************************************/
	/*
	 * 第一次获取MSG数据
	 */
	public ArrayList<MsgEntity> getMsg() {
		// Returns the whole msg table mapped row by row, with three outcomes. A filled list comes
		// back on success, an empty list if the database is not open, and null if any step throws.
		// Integer.parseInt throws on a NULL or non-numeric column, because getString returns null
		// for SQL NULL and parseInt(null) throws NumberFormatException.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<MsgEntity> List = new ArrayList<MsgEntity>();
		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				String Sql = "select * from msg desc";
				cursor = db.rawQuery(Sql, null);
				while (cursor.moveToNext()) {
					MsgEntity info = new MsgEntity();
					// The columns read here mirror the keys insertToMsg writes. A column added
					// there must also be read here and in the three other msg row mappers below,
					// or the entity field keeps its default.
					info.set_id(Integer.parseInt(getFieldContent(cursor, "id")));
					info.setmsg_id(getFieldContent(cursor, "msg_id"));
					info.setto_id(getFieldContent(cursor, "to_id"));
					info.setfrom_id(getFieldContent(cursor, "from_id"));
					info.setadd_time(getFieldContent(cursor, "add_time"));
					info.setsmall_img(getFieldContent(cursor, "small_img"));
					info.setmsg_content(getFieldContent(cursor, "msg_content"));
					info.setLocalImage(getFieldContent(cursor, "LocalImage"));
					info.setlocalvideo(getFieldContent(cursor, "localvideo"));
					info.setneed_mg(Integer.parseInt(getFieldContent(cursor, "need_mg")));
					info.setto_paied(Integer.parseInt(getFieldContent(cursor, "to_paied")));
					info.setmsg_type(Integer.parseInt(getFieldContent(cursor, "msg_type")));
					info.setIstomsg(Integer.parseInt(getFieldContent(cursor, "is_tomsg")));
					info.setis_readed(Integer.parseInt(getFieldContent(cursor, "is_readed")));
					info.setis_sendok(Integer.parseInt(getFieldContent(cursor, "is_sendok")));
					info.setis_Listened(Integer.parseInt(getFieldContent(cursor, "is_Listened")));
					info.setfileLength(Integer.parseInt(getFieldContent(cursor, "fileLength")));
					info.setsound_length(Integer.parseInt(getFieldContent(cursor, "sound_length")));
					info.setfrom_type(Integer.parseInt(getFieldContent(cursor, "from_type")));
					info.setvideo_delete_auto(Integer.parseInt(getFieldContent(cursor, "video_delete_auto")));
					List.add(info);
				}

			} catch (Exception e) {
				// On failure the partly filled list is dropped, so callers can tell a failed read
				// (null) from an empty result.
				List = null;
			} finally {
				// Closing in finally releases the cursor whether the loop ends normally or by an
				// exception.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}

	/*
	 * 获取更多MSG数据
	 */

	public ArrayList<MsgEntity> loadMoreMsgFromDB(long msgid, String puid, String uid, int pagesize) {
		// Pages backwards through one conversation: only rows whose local id is below msgid,
		// newest first, at most pagesize of them. For example, msgid 120 with pagesize 20 returns
		// ids 119 downward, up to 20 rows. Passing the smallest id of that page as the next msgid
		// fetches the next older page.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<MsgEntity> List = new ArrayList<MsgEntity>();
		Cursor cursor = null;
		// msgid and pagesize are concatenated into the SQL text rather than bound, but both are
		// numeric types, so only digits and a minus sign can appear there. Only the two user ids
		// use placeholders.
		String Sql = "select * from msg  where  from_id=?  and to_id=? and  id<" + msgid + " ORDER by id desc limit 0,"+ pagesize;
		if (db.isOpen()) {
			try {
				// Binding order matters: uid fills from_id and puid fills to_id, matching the
				// order of the placeholders in Sql.
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(uid), String.valueOf(puid) });
				// The count check only skips the loop on an empty result; an empty cursor would
				// leave the list empty anyway.
				int row = cursor.getCount();
				if (row > 0) {
					while (cursor.moveToNext()) {
						MsgEntity info = new MsgEntity();
						info.set_id(Integer.parseInt(getFieldContent(cursor, "id")));
						info.setmsg_id(getFieldContent(cursor, "msg_id"));
						info.setto_id(getFieldContent(cursor, "to_id"));
						info.setfrom_id(getFieldContent(cursor, "from_id"));
						info.setadd_time(getFieldContent(cursor, "add_time"));
						info.setsmall_img(getFieldContent(cursor, "small_img"));
						info.setmsg_content(getFieldContent(cursor, "msg_content"));
						info.setLocalImage(getFieldContent(cursor, "LocalImage"));
						info.setlocalvideo(getFieldContent(cursor, "localvideo"));
						info.setneed_mg(Integer.parseInt(getFieldContent(cursor, "need_mg")));
						info.setto_paied(Integer.parseInt(getFieldContent(cursor, "to_paied")));
						info.setmsg_type(Integer.parseInt(getFieldContent(cursor, "msg_type")));
						info.setIstomsg(Integer.parseInt(getFieldContent(cursor, "is_tomsg")));						
						info.setis_readed(Integer.parseInt(getFieldContent(cursor, "is_readed")));
						info.setis_sendok(Integer.parseInt(getFieldContent(cursor, "is_sendok")));
						info.setis_Listened(Integer.parseInt(getFieldContent(cursor, "is_Listened")));
						info.setfileLength(Integer.parseInt(getFieldContent(cursor, "fileLength")));
						info.setsound_length(Integer.parseInt(getFieldContent(cursor, "sound_length")));
						info.setfrom_type(Integer.parseInt(getFieldContent(cursor, "from_type")));
						info.setvideo_delete_auto(Integer.parseInt(getFieldContent(cursor, "video_delete_auto")));
						List.add(info);
					}
				}
			} catch (Exception e) {
				List = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}
	
	/*
	 * 获取消息列表
	 */
	public ArrayList<MsgListEntity> getMsgList(String uid) {
		// Builds the conversation overview: one entry per peer the user has messages with, holding
		// that peer's latest message and the number of unread rows.
		ArrayList<MsgListEntity> List = new ArrayList<MsgListEntity>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 搜索并筛选出最新一条
		String Sql = "select a.*,(select count(*)  from msg as d WHERE d.from_id=? AND d.to_id = a.to_id AND d.is_readed = 0 ) as unreadcount from msg as a,(select c.to_id, Max(c.id) as msg_id from msg as c where c.from_id = ?"
				+ " group by c.to_id) as b where b.msg_id = a.id AND a.from_id = ?    ORDER by a.is_readed asc,  a.msg_id desc";

		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				// All three placeholders get uid. Subquery b groups the user's rows by to_id and
				// keeps Max(id) per peer, the join on a.id = b.msg_id picks that latest row
				// itself, and the correlated count gives that peer's unread rows. Example: rows to
				// peer P with ids 5 (read) and 9 (unread) and one read row to Q with id 7 give two
				// entries. P comes first with row 9 and unreadcount 1, since is_readed ascending
				// puts unread latest rows ahead; Q follows with unreadcount 0.
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(uid), String.valueOf(uid), String.valueOf(uid) });
				int row = cursor.getCount();
				if (row > 0) {
					while (cursor.moveToNext()) {
						MsgListEntity info = new MsgListEntity();

						info.setPuid(getFieldContent(cursor, "to_id"));
						info.setMsg(getFieldContent(cursor, "msg_content"));
						info.setTime(getFieldContent(cursor, "add_time"));
						// unreadcount is the alias of the correlated count, never NULL, so it
						// parses to zero or more.
						info.setMsgNum(Integer.parseInt(getFieldContent(cursor, "unreadcount")));
						// Here "msg_id" resolves to a.msg_id, the stored server id of the latest
						// message. It is not the Max(id) alias inside subquery b, which is not
						// selected.
						info.setmid(getFieldContent(cursor, "msg_id"));
						info.setMsgType(Integer.parseInt(getFieldContent(cursor, "msg_type")));
						List.add(info);
					}
				}
			} catch (Exception e) {
				List = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}
	
	/*
	 * reset MSG 消息未读数为0
	 */
	public void resetUnsetMsgCount(String id) {
		// Marks a single row as read by its local id, passed as a string bind argument. Nothing
		// changes if the id matches no row or the database is not open.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_readed", 1);
		if (db.isOpen())
			db.update("msg", values, "id = ?", new String[] { String.valueOf(id) });
	}

	/*
	 * reset MSG 消息未读数为0
	 */
	public void resetUnsetMsgAll(String from_id, String to_id) {
		// Marks one conversation as read, but only rows with is_tomsg = 0 that are still unread.
		// Rows with any other is_tomsg value keep their is_readed, and rows already read are not
		// rewritten.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_readed", 1);
		if (db.isOpen())
			db.update("msg", values, "from_id=? and to_id  =? and is_readed=0 and is_tomsg=0", new String[] { String.valueOf(from_id), String.valueOf(to_id) });
	}

	public void resetUnsetMsgListAll() {
		// Same filter as resetUnsetMsgAll, applied across every conversation; with a null
		// where-args array, the fixed clause alone selects the rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_readed", 1);
		if (db.isOpen())
			db.update("msg", values, "is_readed=0 and is_tomsg=0", null);
	}
	
	/*
	 * 获取更多消息聊天记录
	 */

	public ArrayList<MsgEntity> getChatList(String puid, String uid, int pagesize) {
		// First page of a conversation, newest first by add_time, at most pagesize rows; it opens
		// a writable handle though it only reads. loadMoreMsgFromDB pages by id instead, so the
		// two orderings agree only while add_time rises with id.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<MsgEntity> List = new ArrayList<MsgEntity>();
		// pagesize is concatenated into the SQL; a value of 0 gives "limit 0,0" and therefore an
		// empty list.
		String Sql = "select * from msg  where  from_id=?  and to_id=?  ORDER by add_time desc  limit 0," + pagesize;
		Cursor cursor = null;
		if (db.isOpen()) {
			try {

				cursor = db.rawQuery(Sql, new String[] { String.valueOf(uid), String.valueOf(puid) });

				int row = cursor.getCount();
				if (row > 0) {
					while (cursor.moveToNext()) {
						MsgEntity info = new MsgEntity();
						info.set_id(Integer.parseInt(getFieldContent(cursor, "id")));
						info.setmsg_id(getFieldContent(cursor, "msg_id"));
						info.setto_id(getFieldContent(cursor, "to_id"));
						info.setfrom_id(getFieldContent(cursor, "from_id"));
						info.setadd_time(getFieldContent(cursor, "add_time"));
						info.setsmall_img(getFieldContent(cursor, "small_img"));
						info.setmsg_content(getFieldContent(cursor, "msg_content"));
						info.setLocalImage(getFieldContent(cursor, "LocalImage"));
						info.setlocalvideo(getFieldContent(cursor, "localvideo"));
						info.setneed_mg(Integer.parseInt(getFieldContent(cursor, "need_mg")));
						info.setto_paied(Integer.parseInt(getFieldContent(cursor, "to_paied")));
						info.setmsg_type(Integer.parseInt(getFieldContent(cursor, "msg_type")));
						info.setIstomsg(Integer.parseInt(getFieldContent(cursor, "is_tomsg")));						
						info.setis_readed(Integer.parseInt(getFieldContent(cursor, "is_readed")));
						info.setis_sendok(Integer.parseInt(getFieldContent(cursor, "is_sendok")));
						info.setis_Listened(Integer.parseInt(getFieldContent(cursor, "is_Listened")));
						info.setfileLength(Integer.parseInt(getFieldContent(cursor, "fileLength")));
						info.setsound_length(Integer.parseInt(getFieldContent(cursor, "sound_length")));
						info.setfrom_type(Integer.parseInt(getFieldContent(cursor, "from_type")));
						info.setvideo_delete_auto(Integer.parseInt(getFieldContent(cursor, "video_delete_auto")));
						List.add(info);
					}
				}
			} catch (Exception e) {
				List = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}
	
	/*
	 * 返回新的消息
	 */
	public ArrayList<MsgEntity> getNewChatList(String puid, String uid) {
		// Returns every unread row with is_tomsg = 0 in one conversation, newest first, with no
		// page limit. It does not mark them read. resetUnsetMsgAll, given the same ids in from/to
		// order, clears exactly this set, because its filter uses the same four conditions.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<MsgEntity> List = new ArrayList<MsgEntity>();
		String Sql = "select * from msg  where  from_id=?  and to_id=? and is_tomsg=0 and is_readed=0 ORDER by add_time desc";
		Cursor cursor = null;
		if (db.isOpen()) {
			try {

				cursor = db.rawQuery(Sql, new String[] { String.valueOf(uid), String.valueOf(puid) });
				int row = cursor.getCount();
				if (row > 0) {
					while (cursor.moveToNext()) {
						MsgEntity info = new MsgEntity();
						info.set_id(Integer.parseInt(getFieldContent(cursor, "id")));
						info.setmsg_id(getFieldContent(cursor, "msg_id"));
						info.setto_id(getFieldContent(cursor, "to_id"));
						info.setfrom_id(getFieldContent(cursor, "from_id"));
						info.setadd_time(getFieldContent(cursor, "add_time"));
						info.setsmall_img(getFieldContent(cursor, "small_img"));
						info.setmsg_content(getFieldContent(cursor, "msg_content"));
						info.setLocalImage(getFieldContent(cursor, "LocalImage"));
						info.setlocalvideo(getFieldContent(cursor, "localvideo"));
						info.setneed_mg(Integer.parseInt(getFieldContent(cursor, "need_mg")));
						info.setto_paied(Integer.parseInt(getFieldContent(cursor, "to_paied")));
						info.setmsg_type(Integer.parseInt(getFieldContent(cursor, "msg_type")));
						info.setIstomsg(Integer.parseInt(getFieldContent(cursor, "is_tomsg")));						
						info.setis_readed(Integer.parseInt(getFieldContent(cursor, "is_readed")));
						info.setis_sendok(Integer.parseInt(getFieldContent(cursor, "is_sendok")));
						info.setis_Listened(Integer.parseInt(getFieldContent(cursor, "is_Listened")));
						info.setfileLength(Integer.parseInt(getFieldContent(cursor, "fileLength")));
						info.setsound_length(Integer.parseInt(getFieldContent(cursor, "sound_length")));
						info.setfrom_type(Integer.parseInt(getFieldContent(cursor, "from_type")));
						info.setvideo_delete_auto(Integer.parseInt(getFieldContent(cursor, "video_delete_auto")));
						List.add(info);
					}
				}
			} catch (Exception e) {
				List = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}
	/*
	 * 插入数据到MSG表
	 */
	public MsgEntity insertToMsg(String msg_id, String to_id, String from_id, int msg_type, int is_readed, String add_time, int istomsg, String small_img, int need_mg, String msg_content, int to_paied,
			int is_sendok, int is_Listened, long fileLength, String LocalImage, String localvideo, int sound_length, int video_delete_auto, int from_type) {
		// Writes one msg row and echoes the given fields back in an entity whose _id is the new
		// row id. db.insert returns -1 on failure, and that case returns null. If the database is
		// not open, the insert is skipped and the blank entity created below is returned with none
		// of its fields set.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("msg_id", msg_id);
		values.put("to_id", to_id);
		values.put("from_id", from_id);
		values.put("msg_type", msg_type);
		values.put("is_readed", is_readed);
		values.put("add_time", add_time);
		values.put("is_tomsg", istomsg);
		values.put("small_img", small_img);
		values.put("need_mg", need_mg);
		values.put("msg_content", msg_content);
		values.put("to_paied", to_paied);
		values.put("is_sendok", is_sendok);
		values.put("is_Listened", is_Listened);
		// fileLength is stored as a long, but the row mappers read it back through
		// Integer.parseInt, so the stored value must stay within int range to be read.
		values.put("fileLength", fileLength);
		values.put("LocalImage", LocalImage);
		values.put("localvideo", localvideo);
		values.put("sound_length", sound_length);
		values.put("video_delete_auto", video_delete_auto);
		values.put("from_type", from_type);

		// 把记录存到表中
		MsgEntity newMsg = new MsgEntity();
		if (db.isOpen()) {
			long contact_id = db.insert("msg", null, values);
			// A successful insert returns a positive row id, so > 0 separates success from the -1
			// failure code.
			if (contact_id > 0) {
				newMsg.set_id(contact_id);
				newMsg.setmsg_id(msg_id);
				newMsg.setto_id(to_id);
				newMsg.setfrom_id(from_id);
				newMsg.setadd_time(add_time);
				newMsg.setsmall_img(small_img);
				newMsg.setmsg_content(msg_content);
				newMsg.setLocalImage(LocalImage);
				newMsg.setlocalvideo(localvideo);
				newMsg.setneed_mg(need_mg);
				newMsg.setto_paied(to_paied);
				newMsg.setfrom_type(from_type);
				
				newMsg.setmsg_type(msg_type);
				newMsg.setIstomsg(istomsg);
				newMsg.setis_readed(is_readed);
				newMsg.setis_sendok(is_sendok);
				newMsg.setis_Listened(is_Listened);
				newMsg.setfileLength(fileLength);
				newMsg.setsound_length(sound_length);
				newMsg.setvideo_delete_auto(video_delete_auto);
			} else {
				newMsg = null;
			}
		}
		return newMsg;
	}

	/*
	 * 更新文件数据库,ID
	 */
	public void updateMsg(long id, String msg_id, String to_id, String from_id, int msg_type, int is_readed, String add_time, int istomsg, String small_img, int need_mg, String msg_content, int to_paied, int is_sendok,
			int is_Listened, long fileLength, String LocalImage, String localvideo, int sound_length, int video_delete_auto) {
		// Partial update in which a null string or a -1 number means "leave this column
		// unchanged", so -1 itself can never be written through this method. from_type is not a
		// parameter, so that column keeps its inserted value.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (msg_id != null)
			values.put("msg_id", msg_id);
		if (to_id != null)
			values.put("to_id", to_id);
		if (from_id != null)
			values.put("from_id", from_id);
		if (msg_type != -1)
			values.put("msg_type", msg_type);
		if (sound_length != -1)
			values.put("sound_length", sound_length);
		if (video_delete_auto != -1)
			values.put("video_delete_auto", video_delete_auto);
		if (is_readed != -1)
			values.put("is_readed", is_readed);
		if (add_time != null)
			values.put("add_time", add_time);
		if (istomsg != -1)
			values.put("is_tomsg", istomsg);
		if (small_img != null)
			values.put("small_img", small_img);
		if (need_mg != -1)
			values.put("need_mg", need_mg);
		if (msg_content != null)
			values.put("msg_content", msg_content);
		if (LocalImage != null)
			values.put("LocalImage", LocalImage);
		if (localvideo != null)
			values.put("localvideo", localvideo);
		if (to_paied != -1)
			values.put("to_paied", to_paied);
		if (is_sendok != -1)
			values.put("is_sendok", is_sendok);
		if (is_Listened != -1)
			values.put("is_Listened", is_Listened);
		if (fileLength != -1)
			values.put("fileLength", fileLength);
		// 更新数据到表
		if (db.isOpen()) {
			// Both updates can run: with a real id and a non-null msg_id, the same values are
			// applied first by local id, then by server id. With id -1 and msg_id null, nothing is
			// written. With a real id, a null msg_id and every other argument a sentinel, values
			// is empty, and Android's update rejects empty values with IllegalArgumentException.
			if (id != -1)
				db.update("msg", values, "id=?", new String[] { String.valueOf(id) });
			if (msg_id != null)
				db.update("msg", values, "msg_id=?", new String[] { String.valueOf(msg_id) });
		}
	}

	/*
	 * 更新消息已读状态，msg_id
	 */
	public void updateMsgreaded(String msg_id, int is_readed) {
		// Writes whatever is_readed value is given, not only 1, to all rows sharing the server id
		// msg_id.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 添加要更新的数据
		ContentValues values = new ContentValues();
		values.put("is_readed", is_readed);
		// 更新数据到表
		if (db.isOpen())
			db.update("msg", values, "msg_id=?", new String[] { String.valueOf(msg_id) });
	}

	/*
	 * 删除 MsgData信息
	 */
	public void delMsg(String from_id, String to_id) {
		// Clears one conversation. It first removes local media files for the pair's rows with
		// is_tomsg = 0, then deletes every row of the pair whatever its is_tomsg, so files named
		// only by rows with other is_tomsg values are not touched.
		String msg_content, small_img;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;
		if (db.isOpen()) {
			// The exception is swallowed, so the row delete after this try block still runs even
			// when reading a row or removing a file threw.
			try {
				String Sql = "select * from msg  where  from_id=?  and to_id=? and is_tomsg=0";
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(from_id), String.valueOf(to_id) });
				while (cursor.moveToNext()) {
					msg_content = getFieldContent(cursor, "msg_content");
					small_img = getFieldContent(cursor, "small_img");
					// Type codes as handled here: 3 names one file in msg_content under
					// VOICEFOLDER_PATH. 6 names a thumbnail in small_img under IMAGESFOLDER_PATH
					// and a main file in msg_content under VIDEOFOLDER_PATH. 2 keeps both names
					// under IMAGESFOLDER_PATH. Other types get no file cleanup.
					if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 3) {
						// Only the last path segment is kept. For "chat/files/abc.amr",
						// lastIndexOf returns 10 and substring(11) yields "abc.amr", which is then
						// joined to the folder constant. With no slash the index is -1 and the
						// whole string is used. A NULL column throws here and ends the loop early.
						int index = msg_content.trim().lastIndexOf("/");
						String fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VOICEFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 6) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VIDEOFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 2) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 删除聊天缓存
			db.delete("msg", "from_id=?  and to_id=?", new String[] { from_id, to_id });
		}
	}

	/*
	 * 删除 MsgData信息
	 */
	public void delOneMsg(String id) {
		// Deletes one row by local id. The query already limits cleanup to types 3, 6 and 2 with
		// is_tomsg = 0, so for any other row the loop body never runs and only the row delete
		// happens.
		String msg_content, small_img;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				String Sql = "select * from msg  where  id=? and is_tomsg=0  and (msg_type=3 or msg_type=6 or msg_type=2)";
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(id) });
				while (cursor.moveToNext()) {
					msg_content = getFieldContent(cursor, "msg_content");
					small_img = getFieldContent(cursor, "small_img");
					if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 3) {
						int index = msg_content.trim().lastIndexOf("/");
						String fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VOICEFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 6) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VIDEOFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 2) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 删除聊天缓存
			db.delete("msg", "id=? ", new String[] { id });
		}
	}

	/*
	 * 删除 MsgData信息
	 */
	public void delMsgList() {
		// Wipes all chat data: media files for every row, whatever its is_tomsg, then all msg rows
		// with id > 0 and every msglist row.
		String msg_content, small_img;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				String Sql = "select * from msg";
				cursor = db.rawQuery(Sql, null);
				while (cursor.moveToNext()) {
					msg_content = getFieldContent(cursor, "msg_content");
					small_img = getFieldContent(cursor, "small_img");
					if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 3) {
						int index = msg_content.trim().lastIndexOf("/");
						String fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VOICEFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 6) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VIDEOFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 2) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);
					}
					// Runs once per row, with the voice folder path itself rather than a single
					// file, so whatever FileUtils.delAllFile does to that folder is repeated for
					// each message; with an empty table it never runs.
					FileUtils.delAllFile(Constant.VOICEFOLDER_PATH);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 删除聊天缓存
			db.delete("msg", "id > 0 ", null);
			// msglist is cleared with a null where clause. The count of removed rows that delete
			// returns is ignored.
			db.delete("msglist", null, null);
		}
	}

	/*
	 * 删除上传缓存
	 */
	public void delMsgListUpload() {
		// Same media cleanup as delMsgList over every msg row, but no rows are deleted, so the
		// rows remain and still hold their file names.
		String msg_content, small_img;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				String Sql = "select * from msg";
				cursor = db.rawQuery(Sql, null);
				while (cursor.moveToNext()) {
					msg_content = getFieldContent(cursor, "msg_content");
					small_img = getFieldContent(cursor, "small_img");
					if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 3) {
						int index = msg_content.trim().lastIndexOf("/");
						String fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VOICEFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 6) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.VIDEOFOLDER_PATH + fileName);
					} else if (Integer.parseInt(getFieldContent(cursor, "msg_type")) == 2) {
						int index = small_img.trim().lastIndexOf("/");
						String fileName = small_img.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);

						index = msg_content.trim().lastIndexOf("/");
						fileName = msg_content.substring(index + 1);
						FileUtils.delAllFile(Constant.IMAGESFOLDER_PATH + fileName);
					}
					FileUtils.delAllFile(Constant.VOICEFOLDER_PATH);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/***************************** user用户个人信息 ****************************/

	/*
	 * 读出信息
	 */
	public ArrayList<UserEntity> getUser() {
		// Maps every user row to a UserEntity. The numeric columns go through parseInt, so a
		// single NULL among sex, user_type, shake, sound, ispush, speaker, beiyong1 and the others
		// makes the whole result null. Text columns such as beiyong2 are copied as read.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<UserEntity> cList = new ArrayList<UserEntity>();
		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				String Sql = "select * from user";
				cursor = db.rawQuery(Sql, null);
				while (cursor.moveToNext()) {
					UserEntity info = new UserEntity();
					info.setUid(getFieldContent(cursor, "yh_id"));
					info.setNickname(getFieldContent(cursor, "niki_name"));
					info.setAvatarUrl(getFieldContent(cursor, "avatar"));
					info.setAvatarSmallUrl(getFieldContent(cursor, "avatar_small"));
					info.setPhoneNumber(getFieldContent(cursor, "phonenum"));
					info.setpassword(getFieldContent(cursor, "password"));
					info.setSex(Integer.parseInt(getFieldContent(cursor, "sex")));
					info.setUserType(Integer.parseInt(getFieldContent(cursor, "user_type")));
					info.setShake(Integer.parseInt(getFieldContent(cursor, "shake")));
					info.setSound(Integer.parseInt(getFieldContent(cursor, "sound")));
					info.setIspush(Integer.parseInt(getFieldContent(cursor, "ispush")));
					info.setchat_rose_switch_count(Integer.parseInt(getFieldContent(cursor, "chat_rose_switch_count")));
					info.setset_price_when_sendvideo(Integer.parseInt(getFieldContent(cursor, "set_price_when_sendvideo")));

					info.setlogin_option(Integer.parseInt(getFieldContent(cursor, "login_option")));
					info.setSpeaker(Integer.parseInt(getFieldContent(cursor, "speaker")));
					info.setbeiyong1(Integer.parseInt(getFieldContent(cursor, "beiyong1")));
					info.setbeiyong2(getFieldContent(cursor, "beiyong2"));
					cList.add(info);
				}
			} catch (Exception e) {
				cList = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return cList;
	}

	/*
	 * 更新数据库，ID
	 */
	public void updateUser(int id, String yh_id, String niki_name, String user_phone, String password, String avatar, String avatar_small, int sex, int user_type, int login_option, int chat_rose_switch_count,
			int set_price_when_sendvideo, String beiyong2) {
		// Same sentinel scheme as updateMsg: null or -1 leaves a column alone. The row is matched
		// by the local key column id, not by yh_id, and user_phone is stored in the column
		// phonenum.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (yh_id != null)
			values.put("yh_id", yh_id);
		if (niki_name != null)
			values.put("niki_name", niki_name);
		if (user_phone != null)
			values.put("phonenum", user_phone);
		if (password != null)
			values.put("password", password);
		if (avatar != null)
			values.put("avatar", avatar);
		if (avatar_small != null)
			values.put("avatar_small", avatar_small);
		if (sex != -1)
			values.put("sex", sex);
		if (user_type != -1)
			values.put("user_type", user_type);
		if (login_option != -1)
			values.put("login_option", login_option);
		if (chat_rose_switch_count != -1)
			values.put("chat_rose_switch_count", chat_rose_switch_count);
		if (set_price_when_sendvideo != -1)
			values.put("set_price_when_sendvideo", set_price_when_sendvideo);
		if (beiyong2 != null)
			values.put("beiyong2", beiyong2);
		// 更新数据到表
		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库，ID
	 */
	public void updateUserSpeaker(int id, int speaker) {
		// When speaker is -1, values stays empty, and Android's update throws
		// IllegalArgumentException for empty values.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (speaker != -1)
			values.put("speaker", speaker);

		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库，VIP
	 */
	public void updateUserVip(String id, String vip) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// user_type gets the string exactly as passed, and the row is matched by the user id
		// (yh_id), which is what the callers pass.
		if (vip != null)
			values.put("user_type", vip);

		// This is the only user update that matches rows by yh_id; the others match the local id
		// column.
		if (db.isOpen())
			db.update("user", values, "yh_id=?", new String[] { String.valueOf(id) });
	}

	// 把聊天的背景更新到本地
	public void updateUserChatBg(int id, String Bg) {
		// The chat background goes into beiyong2, the same column updateUser writes from its
		// beiyong2 argument, so each of the two methods overwrites the other's value.
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 添加要更新的数据
		if (Bg != null)
			values.put("beiyong2", Bg);
		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库，ID
	 */
	public void updateUserMessageRemind(int id, int sound, int shake, int ispush) {
		// Each of sound, shake and ispush is written only when it is not -1, so one call can
		// change any subset of them. With all three at -1, values is empty and update throws.
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 添加要更新的数据
		if (sound != -1)
			values.put("sound", sound);
		if (shake != -1)
			values.put("shake", shake);
		if (ispush != -1)
			values.put("ispush", ispush);
		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库，ID
	 */
	public void updateUserAvatar(int id, String avatar, String avatar_small) {
		// Either avatar can be changed alone by passing null for the other; with both null, values
		// is empty and update throws.
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 添加要更新的数据
		if (avatar != null)
			values.put("avatar", avatar);
		if (avatar_small != null)
			values.put("avatar_small", avatar_small);

		// 更新数据到表
		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });
	}

	/*
	 * 更新数据库，ID
	 */
	public void updateUserTableOrRow(int id, int state) {
		// state goes into the integer column beiyong1, which getUser reads back through
		// setbeiyong1.
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 添加要更新的数据
		if (state != -1)
			values.put("beiyong1", state);
		// 更新数据到表
		if (db.isOpen())
			db.update("user", values, "id=?", new String[] { String.valueOf(id) });

	}

	/***************************** MsgList消息列表信息 *******************************/

	// 把聊天ID插入到本地
	public void insertMsglist(String to_id, String to_name, String to_small_img) {
		// Plain insert with no duplicate check, so two calls for one to_id give two rows;
		// isExistMsglist updates an existing row instead. to_vip and to_ismsg are not set and take
		// whatever default the table defines, NULL if none. getMsgInfolist parses both, and a NULL
		// there makes it return null.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// 把数据填充进去
		values.put("to_id", to_id);
		values.put("to_name", to_name);
		values.put("to_small_img", to_small_img);
		// 插入数据
		if (db.isOpen())
			db.insert("msglist", null, values);
	}

	public ArrayList<MsgListInfoEntity> getMsgInfolist(String Puid) {
		// Returns the cached rows for one peer. Unlike the msg readers, a query with no match
		// gives null rather than an empty list, as does any exception; only a database that is not
		// open gives an empty list.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<MsgListInfoEntity> List = new ArrayList<MsgListInfoEntity>();
		String Sql = "select * from msglist  where  to_id=?";
		Cursor cursor = null;
		if (db.isOpen()) {
			try {
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(Puid) });
				int row = cursor.getCount();
				if (row > 0) {
					while (cursor.moveToNext()) {
						MsgListInfoEntity info = new MsgListInfoEntity();
						info.setName(getFieldContent(cursor, "to_name"));
						info.setPuid(getFieldContent(cursor, "to_id"));
						info.setAvatar(getFieldContent(cursor, "to_small_img"));
						info.setVip(Integer.parseInt(getFieldContent(cursor, "to_vip")));
						info.setIsmsg(Integer.parseInt(getFieldContent(cursor, "to_ismsg")));
						List.add(info);
					}
				} else
					List = null;
			} catch (Exception e) {
				List = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return List;
	}

	/**
	 * 通过Puid判断某用户是否存在，存在则更新，不存在则创建新的聊天列表
	 */
	public void isExistMsglist(String Puid, String Pname, String Psmall, int vip, int ismsg) {
		// Insert-or-update keyed on to_id. An empty Puid returns before any query, though the
		// database handle has already been fetched.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if("".equals(Puid)){
			return;
		}
		String Sql = "select * from msglist  where  to_id=?";
		Cursor cursor = null;
		if (db.isOpen()) {
			// Any failure is swallowed, so the caller gets no sign of whether the row was written.
			try {
				cursor = db.rawQuery(Sql, new String[] { String.valueOf(Puid) });
				// With matching rows, the loop repeats the same update once per row. Each update
				// already covers every row with that to_id, so the first pass gives the final
				// state. With no match, a new row gets all five columns; "to_small_img" is the
				// null-column hack that insert needs only for empty values, which never occur
				// here.
				int row = cursor.getCount();
				ContentValues values = new ContentValues();
				if (row != 0) {
					while (cursor.moveToNext()) {
						values.put("to_small_img", Psmall);
						values.put("to_name", Pname);
						values.put("to_vip", vip);
						values.put("to_ismsg", ismsg);
						db.update("msglist", values, " to_id =?", new String[] { Puid });
					}
				} else {
					values.put("to_id", Puid);
					values.put("to_name", Pname);
					values.put("to_small_img", Psmall);
					values.put("to_vip", vip);
					values.put("to_ismsg", ismsg);
					db.insert("msglist", "to_small_img", values);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	}
}
