/*
 * Resolves user records by id from an in-memory map first, then the local database, then the app
 * server. getUser returns whatever it finds synchronously and reports it to the callback. On a
 * full miss it returns null and passes the callback to a server request run on a shared thread
 * pool, without adding that result to the map. loadUserBuffer looks up a whole list on the pool
 * and reports the gathered users once every id is resolved or a three-second wait ends.
 */
package com.lantano.chat.cache;

import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class YZUserCache {
	
	private static YZUserCache instance = new YZUserCache();
	
	private Map<Long,YZUser> cache = new HashMap<Long,YZUser>();
	
	private YZUserCache(){}
	
	public static YZUserCache getInstance(){
		return instance;
	}
	
	public YZUser getUser(long userId){
		return getUser(userId,null);
	}
	
	/**
	 * Example for id 42: on a map hit the user is returned and the callback runs at once on the
	 * caller's thread. On a database hit the user is also cached first. On a miss null is
	 * returned, and the callback, possibly null, only hears from getUserInfo.
	 */
	public YZUser getUser(final long userId,final YZAppCallback<YZUser> callback){
		YZUser user = getCache(userId);
		if (user == null){
			user = YZDBHandler.queryUser(userId);
			if(user == null){
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						YZAppServer.getUserInfo(String.valueOf(userId), 1, callback);
					}
				});
			}else{
				cache(userId,user);
				if(callback != null)
					callback.onSuccess(user);
			}
		}else{
			if(callback != null)
				callback.onSuccess(user);
		}
		return user;
	}
	
	/**
	 * The attachment flag is not read. With null ids nothing runs and the callback is never
	 * called.
	 */
	public void loadUserBuffer(List<Long> ids,boolean attachment,YZAppCallback<List<YZUser>> callback){
		if(ids == null)
			return;
		UserBuffer buffer = new UserBuffer(ids,callback);
		CommonThreadPoolExecutor.getInstance().execute(buffer);
	}
	
	/**
	 * Sorts each id into result (database hit or server success) or failIds (server error), then
	 * reports result through the callback.
	 */
	private class UserBuffer implements Runnable{

		private List<Long> ids;
		private List<YZUser> result;
		private List<Long> failIds;
		private YZAppCallback<List<YZUser>> callback;
		private int maxSize = 100;
		private long timeout = 3*1000l;
		private ArrayBlockingQueue<Long> userQueue;

		public UserBuffer(List<Long> ids,YZAppCallback<List<YZUser>> callback){
			this.ids = ids;
			this.userQueue = new ArrayBlockingQueue<Long>(maxSize);
			this.failIds = new ArrayList<>();
			this.result = new ArrayList<YZUser>();
			this.callback = callback;
		}
		
		/** 等待全部用户加载完成或超时后回调结果 */
		private void next(){
			// Busy-polls isFinish until every id is accounted for or 3000 ms pass, then reports
			// whatever has arrived. Example: with 5 ids, 3 database hits and 2 server requests, if
			// only one reply arrives in time the callback gets 4 users.
			boolean finish = false;
			long timeouted = timeout;
			long start = System.currentTimeMillis();
			while(finish==false && timeouted > 0){
				finish = isFinish();
				timeouted = timeout - (System.currentTimeMillis() - start);
			}
			if(callback != null)
				callback.onSuccess(result);
		}
		
		/**
		 * Finished when each id has either a user or a failure. Duplicate ids are counted once per
		 * occurrence.
		 */
		private boolean isFinish(){
			return result.size() + failIds.size() == ids.size() ? true : false;
		}
		
		private boolean isSuccess(){
			if(isFinish() && failIds.size() <=0)
				return true;
			return false;
		}

		@Override
		public void run() {
			// Ids are looked up one by one. Database hits go straight into result and are never
			// put into the map cache.
			for (final long id : ids) {
				YZUser user = null;
				user = YZDBHandler.queryUser(id);
				if(user == null){
					YZAppServer.getUserInfo(String.valueOf(id), 1, new YZAppCallback<YZUser>() {
						@Override
						public void onSuccess(YZUser user) {
							result.add(user);
						}
						@Override
						public void onError(int status_code, String msg) {
							failIds.add(id);
						}
					});
				}else{
					result.add(user);
				}
			}
			next();
		}
		
	}
	
	/**
	 * Ignores ids of zero or below and null users. After release it rebuilds the map.
	 */
	public void cache(long userId,YZUser user){
		if(userId <= 0 || user == null)
			return;
		if(cache == null)
			cache = new HashMap<Long,YZUser>();
		cache.put(userId, user);
	}
	
	private YZUser getCache(long userId){
		return cache == null ? null : cache.get(userId);
	}
	
	public void clear(long id){
		if(cache == null)
			return;
		cache.remove(id);
	}
	
	/**
	 * Between this call and the next cache call, every getCache call returns null, so lookups fall
	 * through to the database.
	 */
	public void release(){
		if(cache != null)
			cache = null;
	}
}
