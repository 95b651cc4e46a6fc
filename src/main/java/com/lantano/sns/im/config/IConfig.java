/*
 * Contract for a key-value settings store. Each supported type has a setter and getter, keyed
 * either by a string or by a resource id resolved through a Context. Getters take a default value
 * for keys that are absent. clear and remove delete entries, and getConfig and setConfig store or
 * read a whole object by its class.
 */
package com.lantano.sns.im.config;

import android.content.Context;

public interface IConfig {
	
	/**存储boolean*/
	public void setBoolean(String key, Boolean value);
	/**
	 * The Context and resId overloads name the entry by a resource id instead of a string key.
	 */
	public void setBoolean(Context context, int resId, Boolean value);
	
	/**获取boolean*/
	public boolean getBoolean(String key, Boolean defaultValue);
	/**
	 * The default is boxed while the result is primitive, so the interface leaves handling of a
	 * null default to the implementation.
	 */
	public boolean getBoolean(Context context, int resId, Boolean defaultValue);
	
	/**存储int*/
	public void setInt(String key, int value);
	public void setInt(Context context, int resId, int value);
	
	/**获取int*/
	public int getInt(String key, int defaultValue);
	public int getInt(Context context, int resId, int defaultValue);
	
	/**存储long*/
	public void setLong(String key, long value);
	public void setLong(Context context, int resId, long value);
	
	/**获取long*/
	public long getLong(String key, Long defaultValue);
	public long getLong(Context context, int resId, Long defaultValue);
	
	/**存储short*/
	public void setShort(String key, short value);
	public void setShort(Context context, int resId, short value);
	
	/**获取short*/
	public short getShort(String key, Short defaultValue);
	public short getShort(Context context, int resId, Short defaultValue);
	
	/**存储byte*/
	public void setByte(String key, byte[] value);
	public void setByte(Context context, int resId, byte[] value);
	
	/**获取byte*/
	public byte[] getByte(String key, byte[] defaultValue);
	public byte[] getByte(Context context, int resId, byte[] defaultValue);
	
	/**存储double*/
	public void setDouble(String key, double value);
	public void setDouble(Context context, int resId, double value);
	
	/**获取double*/
	public double getDouble(String key, Double defaultValue);
	public double getDouble(Context context, int resId, Double defaultValue);
	
	/**存储String*/
	public void setString(String key, String value);
	public void setString(Context context, int resId, String value);
	
	/**获取String*/
	public String getString(String key, String defaultValue);
	public String getString(Context context, int resId, String defaultValue);
	
	/**存储float*/
	public void setFloat(String key, float value);
	public void setFloat(Context context, int resId, float value);
	
	/**获取float*/
	public float getFloat(String key, Float defaultValue);
	public float getFloat(Context context, int resId, Float defaultValue);
	
	/**清除配置*/
	public void clear();
	public void remove(String key);
	/**
	 * Removes several keys in one call. A call with exactly one String argument resolves to
	 * remove(String) above, because Java prefers the non-varargs overload.
	 */
	public void remove(String... keys);
	
	/**获取配置对象*/
	public <T> T getConfig(Class<T> reultClass);
	public void setConfig(Object configObject);
	
}
