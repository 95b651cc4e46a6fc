/*
 * Builds a face-to-face group from either the notice of people who entered the same code or the
 * group's detail reply. Both keep the group's bare id and the code, and turn each protocol member
 * into a YYChatGroupMember tagged with that group id. Only the detail reply carries a name.
 */
package com.lantano.sns.im.entity.chatgroup;

import com.lantano.sns.im.entity.YYChatGroupMember;
import com.lantano.sns.im.util.JUMPHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.yonyou.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A face-to-face group: the people who entered the same code nearby, and the group they join.
 */
public class YYFaceToFaceChatGroup {

	private String chatGroupId;
	private String chatGroupName;
	private String cipher;
	/**
	 * Starts empty and is only added to, so getMembers never returns null.
	 */
	private List<YYChatGroupMember> members = new ArrayList<YYChatGroupMember>();

	/**
	 * The notice carries no group name, so chatGroupName stays null for groups built here.
	 */
	public YYFaceToFaceChatGroup(MUCFaceNotifyPacket packet) {
		this.chatGroupId = JUMPHelper.getBareId(packet.getFrom());
		this.cipher = packet.getCipher();
		addMembers(packet.getMembers());
	}

	public YYFaceToFaceChatGroup(MUCDetailInfoResultPacket packet) {
		this.chatGroupId = JUMPHelper.getBareId(packet.getFrom());
		this.chatGroupName = packet.getNaturalLanguageName();
		this.cipher = packet.getCipher();
		addMembers(packet.getMembers());
	}

	/**
	 * Skips a null member list; each member is built with chatGroupId, so the id must be set
	 * before this is called.
	 */
	private void addMembers(List<MucMemberItem> items) {
		if (items != null) {
			for (MucMemberItem item : items) {
				members.add(new YYChatGroupMember(item, chatGroupId));
			}
		}
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public String getCipher() {
		return cipher;
	}

	public List<YYChatGroupMember> getMembers() {
		return members;
	}
}
