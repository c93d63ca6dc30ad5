/*
 * A model record whose only own state is a string id, kept by the overridden accessors.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 应用版本记录。
 */
public class Version extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String theId) {
		this.id = theId;
	}
}
