package com.ixrera.mtsm.protocol;

/**
 * 预约电话
 */
public interface ControlOrder {
	// 预约来电
	public  boolean ohcheck(final int mtsId);

	// 删除预约
	public boolean deleteOrder(final int mtsId);
}
