/*
 * Pairs a user with the uppercase initial used to group friends by first letter, derived from the
 * pinyin of the user's name; the no-argument constructor leaves both fields null until the setters
 * are called.
 */
package com.lantano.chat.entity;

import android.text.TextUtils;

import com.lantano.sns.im.util.common.PinYinUtil;

import java.util.Locale;

/** 
 * 对好友以首字母的方式进行分类
 */
public class WordEntity extends YZBaseEntity {
	private Character firstWord;
	private YZUser user;
	
	public WordEntity() {
	}

	public WordEntity(YZUser user) {
		this.user = user;

		String name = user == null ? "" : user.getName();
		// 汉字转换成拼音
		String pinyin = PinYinUtil.converterFromPinYinSpell(name);
		String firstWord = "";
		if (!TextUtils.isEmpty(pinyin)) {
			firstWord = pinyin.substring(0, 1);
		}

		// A null user gives an empty name, and an empty pinyin or a first character that is not an
		// ASCII letter falls into the "#" bucket, so "zhang" ends as 'Z' while a leading "3" ends
		// as '#'.
		if (TextUtils.isEmpty(firstWord) || !firstWord.matches("^[a-zA-Z]*")) {
			firstWord = "#";
		}
		// 转换为大写
		firstWord = firstWord.toUpperCase(Locale.getDefault());
		this.firstWord = firstWord.charAt(0);
	}

	public Character getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(Character firstWord) {
		this.firstWord = firstWord;
	}
	
	public YZUser getUser() {
		return user;
	}
	
	public void setUser(YZUser user) {
		this.user = user;
	}
}
