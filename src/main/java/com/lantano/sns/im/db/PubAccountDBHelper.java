/*
 * Reads and writes the current user's public accounts, their tags and their menus through
 * YZIMDBHandler content URIs. Account and tag rows are scoped by the signed-in user's full id.
 * Single-account lookups check the entity cache first, then the database. Every account loaded
 * from the table gets its tag list filled by a second query. Bulk writes run in one transaction,
 * replace each account's tags, and then notify observers.
 */
package com.lantano.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.table.PubAccountDBTable;
import com.lantano.sns.im.db.table.PubAccountMenuDBTable;
import com.lantano.sns.im.db.table.PubAccountTagDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.entity.pubaccount.YYPubAccountMenu;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.YZDbUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 公众号数据库辅助类
 */
public class PubAccountDBHelper {

	private static final String TAG = PubAccountDBHelper.class.getSimpleName();
	/**
	 * Eagerly created singleton, reached only through the package-private getInstance.
	 */
	private static PubAccountDBHelper instance = new PubAccountDBHelper();

	private PubAccountDBHelper() {
	}

	static PubAccountDBHelper getInstance() {
		return instance;
	}

	/**
	 * Returns null for an empty id, or when neither the cache nor the table has a row for this
	 * user and account.
	 */
	public YYPubAccount queryPubAccount(String accountId) {
		if (TextUtils.isEmpty(accountId)) {
			return null;
		}
		// 查询缓存
		YYPubAccount result = YYIMEntityCacheManager.getInstance().safeGetPubAccountCache(accountId);
		if (result != null) {
			return result;
		}
		// Both ids go through getFullId, so the query matches the form in which rows are stored.
		String myUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		try {
			cursor = YZIMDBHandler
					.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS,
							"user_id =? and account_id =? ",
							new String[] { myUserId, JUMPHelper.getFullId(accountId) }, null);
			// Only the first matching row is read; its tags are then loaded before it is returned.
			if (cursor.moveToNext()) {
				result = new YYPubAccount(cursor);
				addPubAccountTag(result);
			}
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		return result;
	}

	/**
	 * Replaces the account's tag list with every tag row for this user and account; with no rows
	 * it sets an empty list.
	 */
	public void addPubAccountTag(YYPubAccount result) {
		Cursor cursor = null;
		try {
			List<String> tags = new ArrayList<String>();
			cursor = YZIMDBHandler.getInstance().query(PubAccountTagDBTable.CONTENT_URI,
					PubAccountTagDBTable.REQUIRED_COLUMNS,
					"user_id =? and account_id =?",
					new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
							JUMPHelper.getFullId(result.getAccountId()) },
					null);
			while (cursor.moveToNext()) {
				tags.add(YZDbUtil.getString(cursor, "pubaccount_tag"));
			}
			result.setTags(tags);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Upserts each account inside one transaction, rewrites its tags, then records loadTs and
	 * notifies pubaccount observers.
	 */
	public void bulkUpdatePubAccounts(final List<YYPubAccount> pubAccounts, final long loadTs) {
		YZIMDBHandler.getInstance().executeTransaction(new Runnable() {

			@Override
			public void run() {
				String myUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
				for (YYPubAccount pubaccount : pubAccounts) {
					try {
						// The update runs first; zero affected rows means the account is new, so
						// the same values are then inserted.
						int affected = YZIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI,
								pubaccount.toContentValues(),
								"user_id =? and account_id =? ",
								new String[] { myUserId, JUMPHelper.getFullId(pubaccount.getAccountId()) });

						if (affected == 0) {
							YZIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI,
									pubaccount.toContentValues());
						}
						// tag
						delPubAccountTag(pubaccount.getAccountId());
						// Existing tags are deleted first, so tags dropped on the server do not
						// survive. For tags [a, b], two fresh rows are written.
						for (String tag : pubaccount.getTags()) {
							addPubAccountTag(pubaccount.getAccountId(), tag);
						}

						// If the manager is no longer initialised, run returns at once, which
						// skips the remaining accounts, the timestamp and the notification.
						if (!JUMPManager.isInited()) {
							return;
						}

					} catch (Exception e) {
						// A failure for one account is only logged, and the loop goes on with the
						// next account.
						YYIMLogger.d(TAG, e);
					}
				}
				// The timestamp is stored only if the user is unchanged since the start, so one
				// user's load time is not recorded after a switch to another.
				if (JUMPManager.isInited()
						&& myUserId.equals(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()))) {
					YZIMSettings.getInstance().setLoadPubaccountTs(loadTs);
				}

				YYIMDBNotifier.getInstance().notifyPubAccounts();
			}
		});
	}

	/**
	 * Removes all tag rows of the account for the current user only.
	 */
	public void delPubAccountTag(String accountId) {
		YZIMDBHandler
				.getInstance()
				.delete(PubAccountTagDBTable.CONTENT_URI,
						"account_id =? and user_id =?",
						new String[] { JUMPHelper.getFullId(accountId),
								JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
	}

	/**
	 * Inserts one tag row; duplicate handling is left to the table.
	 */
	public void addPubAccountTag(String accountId, String tag) {
		YZIMDBHandler.getInstance().insert(PubAccountTagDBTable.CONTENT_URI, buildPubAccountTagValue(accountId, tag));
	}

	/**
	 * Keys are stored as full ids, matching the form used by the queries in this class.
	 */
	private ContentValues buildPubAccountTagValue(String accountId, String tag) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("account_id", JUMPHelper.getFullId(accountId));
		contentValues.put("user_id",
				JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
		contentValues.put("pubaccount_tag", tag);
		return contentValues;
	}

	/**
	 * Returns null for an empty key; otherwise a list, possibly empty, ordered by name.
	 */
	public List<YYPubAccount> queryPubAccountByKey(String key, int limit) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		String myUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		List<YYPubAccount> pubaccounts = new ArrayList<YYPubAccount>();
		YYPubAccount pubAccount;
		// 关键字作为参数绑定，避免拼接进 SQL
		String likeKey = "%" + key + "%";
		try {
			// For limit 20, the sort argument becomes "name limit 0 , 20", which adds the paging
			// clause after the ORDER BY. A limit of zero or less returns every match.
			if (limit > 0) {
				cursor = YZIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
						PubAccountDBTable.ALL_COLUMNS,
						"user_id =? and (PUBACCOUNT_NAME_PINYIN like ? or name like ? )",
						new String[] { myUserId, likeKey, likeKey }, "name limit " + String.valueOf(0)
								+ " , " + String.valueOf(limit));
			} else {
				cursor = YZIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
						PubAccountDBTable.ALL_COLUMNS,
						"user_id =? and (PUBACCOUNT_NAME_PINYIN like ? or name like ? )",
						new String[] { myUserId, likeKey, likeKey }, "name");
			}
			// Each matched account also gets its tags, so the cost is one extra query per result.
			while (cursor.moveToNext()) {
				pubAccount = new YYPubAccount(cursor);
				addPubAccountTag(pubAccount);
				pubaccounts.add(pubAccount);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pubaccounts;
	}

	/**
	 * Loads every account of the current user with its tags, in no specified order.
	 */
	public List<YYPubAccount> queryPubAccounts() {
		String myUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		Cursor cursor = null;
		List<YYPubAccount> pubaccounts = new ArrayList<YYPubAccount>();
		YYPubAccount pubAccount;
		try {
			cursor = YZIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS,
					"user_id =? ", new String[] { myUserId }, null);
			while (cursor.moveToNext()) {
				pubAccount = new YYPubAccount(cursor);
				addPubAccountTag(pubAccount);
				pubaccounts.add(pubAccount);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pubaccounts;
	}

	/**
	 * 查询菜单记录
	 */
	public YYPubAccountMenu queryPubAccountMenu(String accountId) {
		Cursor cursor = null;
		try {
			cursor = YZIMDBHandler.getInstance().query(PubAccountMenuDBTable.CONTENT_URI,
					PubAccountMenuDBTable.All_COLUMNS, "account_id =?",
					new String[] { JUMPHelper.getFullId(accountId) }, null);
			// Only the first row is used; its stored JSON is parsed, then the raw text and
			// messageModel are copied onto the menu.
			while (cursor.moveToNext()) {
				String menuJsonInfo = YZDbUtil.getString(cursor, "menu_info");
				int messageModel = YZDbUtil.getInt(cursor, "messageModel");
				YYPubAccountMenu menu = JSON.parseObject(menuJsonInfo, YYPubAccountMenu.class);
				menu.setMenuInfo(menuJsonInfo);
				menu.setMessageModel(messageModel);
				return menu;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no stored menu, an empty menu is returned instead of null.
		return new YYPubAccountMenu();
	}

	/**
	 * 删除公众号信息
	 */
	public int deletePubAccount(String accountId) {
		// The row is matched by user and account, but the cache entry and tag rows are cleared
		// whatever the count.
		String myUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		int affected = YZIMDBHandler.getInstance()
				.delete(PubAccountDBTable.CONTENT_URI,
						"user_id =? and account_id =?",
						new String[] { myUserId, JUMPHelper.getFullId(accountId) });
		YYIMEntityCacheManager.getInstance().clear(YYIMEntityCacheManager.CacheType.pubaccount, accountId);
		delPubAccountTag(accountId);
		// Observers are notified only when a row was actually removed.
		if (affected > 0) {
			YYIMDBNotifier.getInstance().notifyPubAccounts();
		}
		return affected;
	}

	/**
	 * 通过标签获取公众号集合
	 */
	public List<YYPubAccount> getPubAccountsByTag(String tag) {
		// 需要去重复
		Set<YYPubAccount> pubAccounts = new HashSet<>();
		Cursor cursor = null;
		try {
			// Each tag row yields a bare account id, which queryPubAccount resolves through the
			// cache or the account table.
			cursor = YZIMDBHandler.getInstance().query(PubAccountTagDBTable.CONTENT_URI,
					PubAccountTagDBTable.REQUIRED_COLUMNS,
					"pubaccount_tag =? and user_id =?",
					new String[] { tag, JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) },
					"pubaccount_tag");
			while (cursor.moveToNext()) {
				// Merging relies on YYPubAccount's equals and hashCode; a null from
				// queryPubAccount can also enter the set.
				pubAccounts.add(queryPubAccount(
						JUMPHelper.getBareId(YZDbUtil.getString(cursor, "account_id"))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Copying from a HashSet gives no defined order.
		return new ArrayList<YYPubAccount>(pubAccounts);
	}
}
