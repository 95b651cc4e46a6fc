package com.lantano.sns.im.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.thread.ThreadPoolManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * Routes content-URI database calls to per-table handlers keyed by the URI's authority, and passes
 * the schema create and upgrade callbacks to every registered table. The single instance is built
 * when the class loads. Its constructor creates a worker pool and registers the tables, so lookups
 * work from the first call. insert, update and delete return null or -1 without touching a table
 * until JUMPManager reports it is initialised. query is not gated. Transactions run on the shared
 * writable database, either on the pool or on the caller's thread.
 */
public class YZIMDBHandler {
	private static final String TAG = YZIMDBHandler.class.getSimpleName();

	/**
	 * Each Hashtable call is synchronized; adding a table under an authority that is already
	 * registered replaces the earlier table.
	 */
	private Hashtable<String, BaseDBTable> providers = new Hashtable<String, BaseDBTable>();

	private ExecutorService pool;

	/**
	 * Created eagerly, so registerProviders runs once when the class initialises; getInstance only
	 * returns this object.
	 */
	private static YZIMDBHandler instance = new YZIMDBHandler();

	private YZIMDBHandler() {
		pool = ThreadPoolManager.newThreadPool(YZIMDBHandler.class
				.getSimpleName(), 0, 1);
		registerProviders();
	}

	public synchronized static YZIMDBHandler getInstance() {

		return instance;
	}

	private void registerProviders() {

		// Each key must equal the authority of that table's URIs, because insert, update, query
		// and delete look tables up by url.getAuthority().
		addTable("com.lantano.sns.im.provider.Chats", new MessageDBTable());
		addTable("com.lantano.sns.im.provider.File", new FileDBTable());
		addTable("com.lantano.sns.im.provider.Member",
				new ChatGroupMemberDBTable());
		addTable("com.lantano.sns.im.provider.chatgroup", new ChatGroupDBTable());
		addTable("com.lantano.sns.im.provider.Roster", new RosterDBTable());
		addTable(UserDBTable.AUTHORITY, new UserDBTable());
		addTable("com.lantano.sns.im.provider.RosterInvite", new RosterInviteDBTable());
		addTable("com.lantano.sns.im.provider.ChatExtra", new ChatExtraDBTable());
		addTable("com.lantano.sns.im.provider.ChatGroupExtra", new ChatGroupExtraDBTable());
		addTable("com.lantano.sns.im.provider.PubAccount", new PubAccountDBTable());
		addTable("com.lantano.sns.im.provider.FileHttp", new FileHttpDBTable());
		addTable("com.lantano.sns.im.provider.recentChats", new RecentMessageDBTable());
		addTable(UserTagDBTable.AUTHORITY, new UserTagDBTable());
		addTable(RosterTagDBTable.AUTHORITY, new RosterTagDBTable());
		addTable("com.lantano.sns.im.provider.chatgroup.tag", new ChatGroupTagDBTable());
		addTable("com.lantano.sns.im.provider.pubaccount.tag", new PubAccountTagDBTable());
		addTable("com.lantano.sns.im.provider.pubaccount.menu", new PubAccountMenuDBTable());
		addTable("com.lantano.sns.im.provider.muc.readstate",
				new MucMessageReadStateDBTable());
		addTable("com.lantano.sns.im.provider.combinemessage",
				new CombineMessageDBTable());

	}

	public void addTable(String authority, BaseDBTable table) {

		providers.put(authority, table);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Hashtable gives no defined iteration order, so no table's upgrade may rely on another
		// table having run first.
		Iterator<BaseDBTable> iterator = providers.values().iterator();
		while (iterator.hasNext()) {

			BaseDBTable provider = iterator.next();
			provider.onUpgrade(db, oldVersion, newVersion);
		}
	}

	public void onCreate(SQLiteDatabase db) {

		// Every table creates its own schema on the same database, in the Hashtable's iteration
		// order.
		Iterator<BaseDBTable> iterator = providers.values().iterator();
		while (iterator.hasNext()) {

			BaseDBTable provider = iterator.next();
			provider.onCreate(db);
		}
	}

	public int getMaxDbVersion() {

		// Starts at 0, so the result is 0 when no table reports a higher version.
		int max = 0;
		Iterator<BaseDBTable> iterator = providers.values().iterator();
		while (iterator.hasNext()) {

			BaseDBTable provider = iterator.next();
			if (provider.getDbVersion() > max) {

				max = provider.getDbVersion();
			}
		}

		return max;
	}

	public Uri insert(Uri url, ContentValues values) {
		try {
			if (JUMPManager.isInited()) {

				// For an unregistered authority get returns null; the resulting
				// NullPointerException is caught below, so the caller gets null.
				return providers.get(url.getAuthority()).insert(url, values);
			} else {
				return null;
			}

		} catch (Exception e) {
			// Any failure, including the SQLException a table throws on a rejected row, is logged
			// and returned as null instead of propagating.
			YYIMLogger.d(TAG, url.getAuthority(), e);
			return null;
		}

	}

	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		if (JUMPManager.isInited()) {

			// Unlike insert this is not wrapped in try, so a table's exception or an unregistered
			// authority reaches the caller.
			return providers.get(url.getAuthority()).update(url, values, where,
					whereArgs);
		} else {
			return -1;
		}
	}

	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// No initialisation check or catch here, so query runs even before JUMPManager is
		// initialised.
		return providers.get(url.getAuthority()).query(url, projection,
				selection, selectionArgs, sortOrder);
	}

	public int delete(Uri url, String where, String[] whereArgs) {

		if (JUMPManager.isInited()) {

			return providers.get(url.getAuthority()).delete(url, where,
					whereArgs);
		} else {
			return -1;
		}
	}

	public void executeTransaction(final Runnable runnable) {

		// Runs later on the pool; the caller gets no result and no exception from the work.
		pool.execute(new Runnable() {

			@Override
			public void run() {

				executeTransactionSync(runnable);
			}
		});
	}

	public void executeTransactionSync(Runnable runnable) {

		SQLiteDatabase db = BaseSqLiteOpenHelper
				.getInstance(YYIMChat.getInstance().getAppContext())
				.getWritableDatabase();
		// Non-exclusive mode starts an immediate transaction, so other connections can still read
		// while it is open.
		db.beginTransactionNonExclusive();
		try {

			// When not initialised the runnable is skipped, yet the empty transaction is still
			// marked successful.
			if (JUMPManager.isInited()) {

				runnable.run();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		} finally {

			// Runs in finally, so the transaction is closed on both the success path and the
			// failure path.
			db.endTransaction();
		}
	}
}
