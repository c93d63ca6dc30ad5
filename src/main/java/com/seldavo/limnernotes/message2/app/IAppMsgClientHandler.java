/*
 * Callbacks that the app reply and notify messages invoke from OnReceive. Each gets the document
 * ID plus a file path, a result code or a user ID.
 */
package com.seldavo.limnernotes.message2.app;

/**
 * 应用程序消息处理程序接口 
 * 应用服务器消息回应 创建/加入/释放/离开
 */
public interface IAppMsgClientHandler {

    public void appCreateReply(int ID,String FilePath);

    public void appJoinReply(int ID,int result);

    public void appReleaseReply(int ID,int result);

    public void appLeaveReply(int ID, int result);

    public void appReleaseNotify(int ID, int userID);

    public void appLeaveNotify(int ID, int userID);
}
