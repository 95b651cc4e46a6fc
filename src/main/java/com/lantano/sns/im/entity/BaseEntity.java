package com.lantano.sns.im.entity;

import java.io.Serializable;

/**
 * Base of the stored IM entities. Two entities of the same class are equal here, so subclasses
 * compare their own fields after calling super.equals().
 */
public abstract class BaseEntity implements Serializable {
	private static final long serialVersionUID = -3571305427128542631L;

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}
}
