package com.lantano.sns.im.entity.avatar;

import java.util.List;

/**
 * A group shown with its size and some of its members (for the group icon).
 */
public interface IGroupUser extends IUser {

	int getSize();

	List<IUser> getUsers();
}
