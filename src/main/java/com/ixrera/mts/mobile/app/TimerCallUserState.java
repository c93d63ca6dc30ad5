/*
 * Mutable per-member status row filled by the facade and patched by broadcasts; type is read as
 * bits, and state starts invalid.
 */
package com.ixrera.mts.mobile.app;

/**
 * 群组通话管理，用户状态
 */
public class TimerCallUserState {
    public static final int TST_INVALID=0x100000;//无效值
    public static final int TYPE_SMS =0x1000000;
    public static final int TYPE_CALL = 0x801000;
    public int grpid;
    public int mem; //成员 
    public String telno;
    public int type; //按位匹配 TYPE_CALL 或 TYPE_SMS
    public int state=TST_INVALID;
}
