/*
 * Models how many members have read one group message the current user sent, as a row of the
 * muc_read_state table. All three constructors end in the five-argument one, which stores the
 * group id in bare form and takes the user id from the session at construction time.
 * toContentValue turns both ids back into full form for the row, so the getters and the stored row
 * use different id forms.
 */
package com.lantano.sns.im.entity.message;

import android.content.ContentValues;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;

import java.util.Map;

/**
 * How many members have read one group message of the current user (muc_read_state table).
 */
public class YYMucMessageReadState {

	private String packetId;
	private String chatGroupId;
	private String userid;
	private int readCount;
	private int statRead;
	private int occupantCount;

	public YYMucMessageReadState(String packetId, String chatGroupId, int readCount, int statRead, int occupantCount) {
		this.packetId = packetId;
		this.chatGroupId = JUMPHelper.getBareId(chatGroupId);
		this.userid = YYIMSessionManager.getInstance().getUserId();
		this.readCount = readCount;
		this.statRead = statRead;
		this.occupantCount = occupantCount;
	}

	/**
	 * Fills the row from a REST list entry; the group id comes from the caller because the entry
	 * holds only the packet id and counts.
	 */
	public YYMucMessageReadState(String chatGroupId, YYMucMessageReadStateList.ListBean state) {
		this(state.getPacketId(), chatGroupId, state.getReadCount(), state.getStatRead(), state.getOccupantCount());
	}

	/**
	 * From a statRead push: the room is the sender, the attributes carry packetId, readCount,
	 * statRead and occupantCount.
	 */
	public YYMucMessageReadState(MucOnlineDeliverPacket packet) {
		this(JUMPHelper.safeParseString(packet.getAttributes().get("packetId")), packet.getFrom(),
				intValue(packet.getAttributes(), "readCount"), intValue(packet.getAttributes(), "statRead"),
				intValue(packet.getAttributes(), "occupantCount"));
	}

	/**
	 * A missing or non-numeric attribute yields 0, so a push that lacks readCount stores readCount
	 * 0 instead of failing.
	 */
	private static int intValue(Map<String, Object> attributes, String key) {
		Object value = attributes.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/** The row; ids are written in full form. */
	public ContentValues toContentValue() {
		ContentValues values = new ContentValues();
		values.put("packetId", packetId);
		values.put("chatGroupId", JUMPHelper.getFullId(chatGroupId));
		values.put("userid", JUMPHelper.getFullId(userid));
		// The column is spelled readcount, all lower case, unlike the other columns and the field.
		values.put("readcount", readCount);
		values.put("statRead", statRead);
		values.put("occupantCount", occupantCount);
		return values;
	}

	public String getPacketId() {
		return packetId;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public String getUserid() {
		return userid;
	}
}
