package com.lantano.sns.im.entity.pubaccount;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.util.JUMPHelper;

import java.util.List;

/**
 * The pub accounts of the current user changed since ts, each with its tags and menu (REST,
 * fastjson bean).
 */
public class YYLoadPubaccounts {

	private long ts;
	private List<ListBean> list;

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean {
		private String jid;
		private String name;
		private String photo;
		private int type;
		private String businessId;
		private List<String> tag;
		private YYPubAccountMenu menu;

		/**
		 * The pubaccout_menu row of this account, or null when it has no menu. menu_info holds the
		 * menu's JSON, read back as a YYPubAccountMenu.
		 */
		public ContentValues toMenuContentValues() {
			if (menu == null) {
				return null;
			}
			ContentValues values = new ContentValues();
			values.put("account_id", JUMPHelper.getFullId(JUMPHelper.getBareId(jid)));
			values.put("menu_ts", menu.getTs());
			values.put("messageModel", menu.getMessageModel());
			values.put("menu_info", JSON.toJSONString(menu));
			return values;
		}

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getBusinessId() {
			return businessId;
		}

		public void setBusinessId(String businessId) {
			this.businessId = businessId;
		}

		public List<String> getTag() {
			return tag;
		}

		public void setTag(List<String> tag) {
			this.tag = tag;
		}

		public YYPubAccountMenu getMenu() {
			return menu;
		}

		public void setMenu(YYPubAccountMenu menu) {
			this.menu = menu;
		}
	}
}
