package com.lantano.sns.im.entity.avatar;

/**
 * Anything shown with a name and an icon, e.g. a user or a group member.
 */
public interface IUser {

	String getId();

	String getName();

	String getIcon();
}
