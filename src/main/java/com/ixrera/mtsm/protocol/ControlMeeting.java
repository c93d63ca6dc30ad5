/*
 * Declares the telephone-conference operations: creating a conference, adding, calling, helping to
 * pick up or removing its members by phone number, refreshing member status, releasing it and
 * uploading a photo. Most take an int conference id, and six return an OnlyResult.
 */
package com.ixrera.mtsm.protocol;

import android.graphics.Bitmap;

import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.protocol.bean.AddConfResult;
import com.ixrera.mtsm.protocol.bean.FreshConfUsersResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;

import java.util.ArrayList;

/**
 * 电话会议
 */
public interface ControlMeeting {
	// 呼叫未呼叫的全体代表
	public OnlyResult callConf(final int confId);

	// 获取未呼叫的名单
	public ArrayList<New_Address_Bean> getConfUsers(final int confId);

	// 辅助接机
	public OnlyResult offHookConfUser(final int confId, String phoneNum);

	// 呼叫某号码
	public OnlyResult reCallConfUser(final int confId, String phoneNum);

	//更新会议状态
	public FreshConfUsersResult freshConfUsers(final int confId) ;
	
	// 释放会议
	public OnlyResult releaseConf(final int confId);

	// 添加会议人员
	public OnlyResult addConfUser(int mMeetingId, String phoneNum);

	// 添加会议
	public AddConfResult addConf(String name, String phoneNumber, String time);

	// 删除单个会议人员
	public OnlyResult delConfUser(int mid, String phoneNum);

	// 获取会议信息
	public String getConfEndInfo(int mtsId);
	
	/**
	 * The image is passed as a Bitmap, together with both an MTS id and a conference id, and the
	 * reply comes back as a String.
	 */
	public String uploadMeetingPhoto(Bitmap bitmapPath,int mtsId,int confId);
}
