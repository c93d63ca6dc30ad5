/*
 * Collects the app's integer message-type codes in one class. Every member is a public static
 * final int, so callers read the codes through the class name without an instance and compare them
 * by value. The Chinese comments beside some codes group them into meeting, task, contact,
 * directory and account kinds.
 */
package com.ixrera.mtsm2.mobile;

public class MsgType {
	
	/**
	 * The first codes carry no labels of their own and are listed only as hexadecimal values.
	 */
	public static final int SMS_TEXT		= 0x01000001;
	public static final int TIMER_CALL_TEXT	= 0x00800001;
	public static final int TIMER_CALL_VOICE= 0x00801000;
	public static final int MULCAL_STATE_CHANGE = 0x08000410;
	
	public static final int TIMER_CALL_STATE = 0x00800410;
	public static final int	SMS_STATE 		= 0x00100410;
	public static final int	PERSONAL_IMAGE = 0x00100802;
	public static final int	PERSONAL_TEXT = 0x00100801;
	public static final int PERSONAL_CALL_RECORD = 0x00101008;
	public static final int	MS_NEWS = 0x00100804;
	public static final int VOICE_MAIL = 0x00104008;
	/**
	 * The codes from here to MEETING_WHITE_BOARD form the labelled meeting group.
	 */
	public static final int MEETING_NEW = 0x00200010;		// 创建会议
	public static final int MEETING_STATE_CHANGE = 0x00200410;		// 会议状态修改
	public static final int MEETING_START = 0x00200110;
	public static final int MEETING_END = 0x00200210;
	public static final int MEETING_ADD_USER = 0x00200420;	// 增加与会人员状态
	public static final int MEETING_TEXT_MSG = 0x00200801;	// 会议文本消息
	public static final int METTING_IMAGE_MSG = 0x00200802;	// 会议图片消息
	public static final int MEETING_FILE_MSG = 0x00200804;	// 会议文件消息
	public static final int MEETING_WHITE_BOARD = 0x00201001;	// 会议白板功能
	/**
	 * From here to EGT_CORPBOOKCHG the labelled codes cover edits, requests and directory changes.
	 */
	public static final int OA_TASK = 0x04000401; //OA编辑
	public static final int	EGT_CUSTOMER = 0x04000402;//CRM编辑
	public static final int	EGT_ORDER = 0x04000403;//OMS编辑 
	public static final int	FRIENDASK_MSG = 0x04004041;//好友请求
	public static final int	SUBNUMSER_ASK = 0x04004040;//分机号请求
	public static final int	SUBNUMBER_ASK_ANSWER = 0x04004080;//分机号请求
	public static final int	FACE_CHANGED = 0x04000420;//头像修改
	public static final int PERSON_CHANGED = 0x04000421;//个人修改
	public static final int	PERSON_DELETED	= 0x04000422;//个人删除
	public static final int	DEPT_CHANGED	= 0x04000423;//部门修改
	public static final int	DEPT_DELETED	= 0x04000424;//部门删除
	public static final int	CQUN_CHANGED	= 0x04000425;//群修改
	public static final int	CQUN_DELETED	= 0x04000426;//群删除
	public static final int	DIRLOGO_CHANGED	= 0x04000440;//目录logo修改
	public static final int EGT_NEWCORPGUEST = 0x04000410;//新公司帐户
	public static final int EGT_MONEY = 0x04000411;//账单消息
	public static final int EGT_CORPBOOKCHG = 0x04000413;//企业通讯录改变
	/**
	 * UNKNOW is -1, the only negative value in the class, so it can never equal any other code
	 * here.
	 */
	public static final int UNKNOW = -1;
	/**
	 * The last two codes sit beside the meeting codes in value but have no label.
	 */
	public static final int ORDER_IMAGE_MSG = 0x00200808;
	public static final int ORDER_VIDEO_MSG = 0x00200809;
}
