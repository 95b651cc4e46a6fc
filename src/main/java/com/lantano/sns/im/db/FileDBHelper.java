/*
 * Keeps two kinds of records: file transfer rows and HTTP upload rows. File rows are read by
 * direction and by the owning jid, which is the session user's full id or a fixed value for
 * anonymous sessions, newest first. Inserting or deleting a file row sends notifyFile. HTTP rows
 * are keyed by an ID column holding the uuid: insertOrUpdateFileHttp looks the row up first and
 * then updates or inserts it. Changes to HTTP rows send no notification.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.FileDBTable;
import com.lantano.sns.im.db.table.FileHttpDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYFile;
import com.lantano.sns.im.entity.YYFileHttpEntity;
import com.lantano.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

public class FileDBHelper {

	private static final String TAG = "FileDBHelper";

	private static FileDBHelper instance = new FileDBHelper();

	private FileDBHelper() {

	}

	static FileDBHelper getInstance() {

		return instance;
	}

	/**
	 * 获得文件
	 * 
	 * @param direction
	 *            文件方向
	 * @return
	 */
	public List<YYFile> queryFileByType(int direction) {

		List<YYFile> files = new ArrayList<YYFile>();
		Cursor cursor = null;
		String value = JUMPHelper.getFullId(YYIMSessionManager.getInstance()
				.getUserId());
		// In anonymous sessions the jid filter is a fixed string instead of the user id, so all
		// anonymous records share one key.
		if (YYIMSessionManager.getInstance().isAnonymous()) {
			value = "anonymousUserId/ANONYMOUS";
		}
		// direction is an int concatenated into the clause, while the jid is passed as a bound
		// argument.
		String where = "direction=" + direction + " and jid=?";
		try {
			cursor = YZIMDBHandler.getInstance().query(
					FileDBTable.CONTENT_URI,
					FileDBTable.ALL_COLUMNS, where, new String[] { value },
					"date desc");
			while (cursor.moveToNext()) {
				files.add(new YYFile(cursor));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return files;
	}

	/**
	 * 插入文件记录
	 * 
	 * @param uploadItem
	 * @return
	 */
	public Uri insertFile(YYFile uploadItem) {
		Uri ret = YZIMDBHandler.getInstance().insert(FileDBTable.CONTENT_URI,
				uploadItem.toContentValues());
		YYIMDBNotifier.getInstance().notifyFile();
		return ret;
	}

	/**
	 * 按ID删除文件记录
	 * 
	 * @param Id
	 * @return
	 */
	public int deleteFileById(int Id) {
		// notifyFile runs even when no row matched and ret is 0.
		int ret = YZIMDBHandler.getInstance().delete(FileDBTable.CONTENT_URI,
				"_id=" + Id, null);
		YYIMDBNotifier.getInstance().notifyFile();
		return ret;
	}

	/**
	 * 
	 * 根据UUID获取文件存储的HTTP信息
	 * 
	 * @param uuid
	 * @return
	 */
	public YYFileHttpEntity queryFileHttp(String uuid) {
		Cursor cursor = null;
		YYFileHttpEntity uploadInfo = null;
		try {
			cursor = YZIMDBHandler.getInstance().query(
					FileHttpDBTable.CONTENT_URI,
					FileHttpDBTable.ALL_COLUMNS,
					"ID=?",
					new String[] { uuid }, null);
			// Only the first matching row is read; returns null when the uuid has no row.
			if (cursor.moveToNext()) {
				uploadInfo = new YYFileHttpEntity(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return uploadInfo;
	}

	/**
	 * 更新
	 * 
	 * @param values
	 * @return
	 */
	public int updateFileHttp(ContentValues values) {

		// The key comes from the values themselves, so values must hold a String under "ID"; any
		// other type fails the cast.
		int ret = YZIMDBHandler.getInstance().update(
				FileHttpDBTable.CONTENT_URI,
				values,
				"ID=?\t",
				new String[] { (String) values.get("ID") });
		return ret;

	}

	/**
	 * HTTP上传文件数据库记录存储
	 * 
	 * @param uploadInfo
	 */
	public void insertOrUpdateFileHttp(YYFileHttpEntity uploadInfo) {
		// The lookup decides between the two writes: an existing uuid is updated in place,
		// otherwise a new row is inserted.
		YYFileHttpEntity info = queryFileHttp(uploadInfo.getUuid());
		if (info != null) {
			YZIMDBHandler.getInstance().update(
					FileHttpDBTable.CONTENT_URI,
					uploadInfo.toContentValues(),
					"ID=?\t",
					new String[] { uploadInfo.getUuid() });
		} else {
			YZIMDBHandler.getInstance().insert(FileHttpDBTable.CONTENT_URI,
					uploadInfo.toContentValues());
		}
	}

}
