/*
 * Drives the meeting chat screen: it loads a conference chosen by the intent's tid, polls the
 * server for its participants, keeps the local conference tables in step, builds the participant
 * grid and the message list, and sends messages and participant changes through DataFromSoap and
 * FacadeImpl. analysisIntent has to run first, since the other methods read thisConf.
 * findMsgListViewItems creates chatList, which sendMsg and insertItemForMsglist then append to.
 * Slow work runs on new threads, and several results are posted back to the OnFinishedListener
 * with UIUtils.runOnUiThread. The users list, refreshed by findPersonPhotoInMeetingItems, is what
 * the add methods check for numbers already present.
 */
package com.ixrera.mtsm.mvp.meetingchat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatContract.Manager;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatContract.OnFinishedListener;
import com.ixrera.mtsm.protocol.ControlMeeting;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.FreshConfUsersResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.meeting.MeetingChat;
import com.ixrera.util.DateUtil;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MeetingChatManager implements Manager {

    /**
     * Loaded by analysisIntent from the intent's tid; other methods read its confid, mid, state
     * and name from it.
     */
    private Conf thisConf;
    /**
     * Message list built by findMsgListViewItems and handed to the listener; sendMsg and
     * insertItemForMsglist append to this same list, so it must exist before they run.
     */
    private ArrayList<MeetingChat> chatList;
    /**
     * Participant entries last shown; null until the first refresh finishes, which
     * ifPersonInMeeting treats as nobody being in the meeting.
     */
    private ArrayList<New_Address_Bean> users;
    /**
     * Polls freshConfUsers, upserts each returned user into the stored rows, rebuilds the grid
     * entries from those rows, closes the local conf when the server reports the meeting over,
     * then swaps the entries into users on the UI thread. The synchronized modifier holds the lock
     * only while the thread is started; the work itself runs outside it.
     */
    @Override
    public synchronized void findPersonPhotoInMeetingItems(final OnFinishedListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ControlMeeting soap = new DataFromSoap();
                ConfUsersDao cuDao =new ConfUsersDao();
                MuchInfoDao muchInfoDao=new MuchInfoDao();
                final int confid = thisConf.getConfid();
                // The poll result is used even when the call failed: its corp is copied into every
                // entry and its result code picks the closing entry below.
                FreshConfUsersResult freshConfUsersResult = soap.freshConfUsers(confid);
                // users is shared with ifPersonInMeeting and handed to the listener, so the new
                // entries are collected here and users is cleared and refilled in place on the UI thread.
                final ArrayList<New_Address_Bean> freshUsers = new ArrayList<New_Address_Bean>();
                // Only a zero result that carries a user list updates the stored rows; otherwise
                // the grid is built from what is already stored.
                if(freshConfUsersResult.result == 0 && freshConfUsersResult.users!=null){
                    PersonDao personDao=new PersonDao();
                    for(int i=0;i<freshConfUsersResult.users.size();i++){
                        FreshConfUsersResult.GetConfUser user= freshConfUsersResult.users.get(i);
                        // The contact name may be null or empty; the label below then falls back
                        // to the number.
                        String content=personDao.getNamebyPhoneNum(user.number);
                        ConfUsers confUsers=new ConfUsers();
                        confUsers.setConfid(confid);
                        confUsers.setTel(user.number);
                        confUsers.setState(user.stat);
                        confUsers.setName(content);
                        // A number not yet stored for this conf gets a full row, while a known one
                        // only has its state updated, so its stored name stays as first saved.
                        if(cuDao.getConfUser(confid, user.number)==null){
                            cuDao.saveOrUpdate(confUsers);
                        }else{
                            cuDao.updUserState(confid, user.number, user.stat);
                        }
                    }
                }

                // Read back after the upserts, so a failed poll still shows the last stored
                // participants.
                List<ConfUsers> confUsers=cuDao.getConfUsers(confid);

                for(int i=0;i<confUsers.size();i++){
                    ConfUsers cu=confUsers.get(i);
                    New_Address_Bean bean = new New_Address_Bean();
                    // Show type 1 marks a participant entry; the trailing entry added below uses
                    // 3.
                    bean.setShow_type(1);
                    bean.setPhoneNum(cu.getTel());
                    bean.setCorpid(freshConfUsersResult.corp);
                    bean.setMeetingState(cu.getState());
                    // The label is the name, or the number when the name is empty, then a newline
                    // and a status word picked by state 0 to 5, any other state getting the last
                    // word; for example, number 12345 with no name and state 3 gives "12345\n会议中".
                    String content=(TextUtils.isEmpty(cu.getName()) ? cu.getTel() : cu.getName())+"\n";
                    switch (cu.getState()){
                    case 0:
                        content=content.concat("等待呼叫");
                        break;
                    case 1:
                        content=content.concat("正在呼叫");
                        break;
                    case 2:
                        content=content.concat("振铃中");
                        break;
                    case 3:
                        content=content.concat("会议中");
                        break;
                    case 4:
                        content=content.concat("已挂机");
                        break;
                    case 5:
                        content=content.concat("已散会");
                        break;
                    default:
                        content=content.concat("未知");
                        break;
                    }
                    bean.setName(content);
                    // A stored pid for the number gives the entry's id; the number-based fallback
                    // is used only without one.
                    String pid = muchInfoDao.getPidByNumber(cu.getTel());
                    if(pid !=null &&  ! pid.isEmpty()){
                        bean.setA_id(Integer.parseInt(pid));
                    }else{
                        // 没有pid时，号码超过9位则取后9位作为id
                        try {
                        if(9 < cu.getTel().length()){
                        	
                            // Example: "12345678901" has length 11, so substring(2, 11) gives
                            // "345678901". Nine digits stay below Integer.MAX_VALUE, so the parse
                            // cannot overflow.
                            String id = cu.getTel().substring(cu.getTel().length()-9, cu.getTel().length());
                            bean.setA_id(Integer.parseInt(id));
                        }else{
                            // Numbers of 9 digits or fewer are parsed whole; a number holding
                            // non-digits, or an empty one, leaves the id unset.
                            bean.setA_id(Integer.parseInt(cu.getTel()));
                        }
                        } catch (NumberFormatException e) {
                            // no id for a number that does not parse
                        }
                    }
                    freshUsers.add(bean);
                }
                // A non-zero result from freshConfUsers is taken as the meeting having ended on
                // the server, so the local conf is closed once and the list gets a final "已结束"
                // entry instead of "添加". -1 is DataFromSoap's answer to a failed call, not the
                // server's: one failed poll does not end the meeting.
                if(freshConfUsersResult.result !=0 && freshConfUsersResult.result != -1){
                    // 结果非0时以结果为准，把本地的会议状态更新为2 结束的状态
                    if(2 != thisConf.getState()){
                        // The in-memory state is set first, so later polls through this manager
                        // skip the close and only add the closing entry.
                        thisConf.setState(2);
                        ConfDao confDao = new ConfDao();
                        // The stored state and end time are updated, a meeting-end message is
                        // saved to the conf's history, the facade is told, and every stored
                        // participant is set to state 5, the last status word in the switch above.
                        confDao.updateConfState(confid, 2);
                        confDao.updateConfEtime(confid, DateUtil.nowDateTime());
                        // ttype 3 matches the meeting type used for the other messages built in
                        // this class.
                        MsgP2M p2m = new MsgP2M();
                        p2m.mid = thisConf.getMid();
                        p2m.confid = confid;
                        p2m.ttype = 3;
                        p2m.msgtype = 2097680;
                        p2m.flag = 0;
                        p2m.message = "会议结束";
                        p2m.createms = System.currentTimeMillis();
                        MsgP2MDao p2mDao = new MsgP2MDao();
                        p2mDao.saveOrUpdate(p2m);
                        IFacade service = new FacadeImpl();
                        service.setConfEndInfo(confid);
                        ConfUsersDao confUsersDao =new ConfUsersDao();
                        confUsersDao.updUserState(confid, 5);
                        // findMsgListViewItems starts its own thread, so the reloaded messages,
                        // including the end message just saved, reach the listener separately from
                        // onFinishMeeting and the grid.
                        findMsgListViewItems(listener);
                        UIUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinishMeeting();
                            }
                        });
                    }
                    New_Address_Bean bean = new New_Address_Bean();
                    bean.setShow_type(3);
                    bean.setName("已结束");
                    freshUsers.add(bean);
                }else{
                    // 末尾加一个“添加”条目
                    New_Address_Bean bean = new New_Address_Bean();
                    bean.setShow_type(3);
                    bean.setName("添加");
                    freshUsers.add(bean);
                }
                UIUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (MeetingChatManager.this) {
                            if(users==null){
                                users=new  ArrayList<New_Address_Bean>();
                            }
                            users.clear();
                            users.addAll(freshUsers);
                        }
                        // Called after the lock is released, with the refilled shared list rather
                        // than the local copy.
                        listener.onFindPersonPhotoInMeetingItemsFinished(users);
                    }
                });
            }
        }).start();
    }

    /**
     * On a new thread, builds a new chatList from the conf's stored messages, naming each by
     * sender pid, and posts it to the listener on the UI thread. The field is replaced at the
     * start of the run, so a list the listener got earlier is no longer the one later appends go
     * to.
     */
    @Override
    public void findMsgListViewItems(final OnFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatList = new ArrayList<MeetingChat>();
                MsgP2MDao dao = new MsgP2MDao();
                List<MsgP2M> chats = dao.getList(thisConf.getMid());
                PersonDao personDao = new PersonDao();
                int size = chats.size();
                // 倒序存入到容器当中去
                for(int i = size-1;i>=0;i--){
                	MsgP2M p2m = chats.get(i);
                    MeetingChat msg =new MeetingChat(p2m);
                    // tid holds the sender's pid; sendMsg stores the local user's pid there.
                    msg.name = personDao.getPersonNameByPid(msg.tid);
                    chatList.add(msg);
                }
                UIUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onFindMsgListViewItemsFinished(chatList);
                    }
                });
            }
        }).start();

    }

    /**
     * Loads thisConf by the intent's tid, parsed as the conf's mid; a missing or empty tid returns
     * false and leaves thisConf as it was, and a tid that is not a number throws
     * NumberFormatException.
     */
    @Override
    public boolean analysisIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String tid = extras.getString("tid","");
        if (!tid.isEmpty()) {
            ConfDao confDao = new ConfDao();
            thisConf = confDao.getByMid(Integer.parseInt(tid));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the server to call the saved mobile number back into this conf. With no number saved,
     * nothing is sent and the listener is not called; otherwise the callback runs on the worker
     * thread, not the UI thread.
     */
    @Override
    public void comingCall(final OnFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mobilePhone = MtsmApplication.getSharePreferenceUtil().getMobilePhone();
                if (!TextUtils.isEmpty(mobilePhone)) {
                    OnlyResult result = incomingCall(mobilePhone);

                    listener.onComingCallFinished(result);
                } 
            }
        }).start();
    }

    /**
     * Runs the recall request on the calling thread and returns the server's result as is.
     */
    private OnlyResult incomingCall(String num){
        ControlMeeting soap = new DataFromSoap();
        OnlyResult result = soap.reCallConfUser(thisConf.getConfid(),num);
        return result;
    }

    /**
     * Uploads on the calling thread and passes the returned photo name straight to the listener;
     * the conf id and mid tie the photo to this meeting.
     */
    @Override
    public void upLoadPhoto(Bitmap bitmap,OnFinishedListener listener) {
        ControlMeeting soap = new DataFromSoap();
        String photoName = soap.uploadMeetingPhoto(bitmap,thisConf.getConfid(),thisConf.getMid());
        listener.onupLoadPhotoFinished(photoName);
    }

    /**
     * Stores a message of the given type, replaces the conf's title row in the message list with
     * smallTitle as its remark, and appends the same message to chatList for display before
     * signalling the listener.
     */
    @Override
    public void insertItemForMsglist(String content, int type,String smallTitle, OnFinishedListener listener) {
        MsgP2M p2m = MsgP2M.p2mMsg(thisConf.getMid(),type, content);
        MsgP2MDao p2mDao=new MsgP2MDao();
        p2mDao.saveOrUpdate(p2m);
        MsgTitle newTitle = new MsgTitle();
        newTitle.setTtype(3);
        newTitle.setTid(String.valueOf(thisConf.getMid()));
        newTitle.setMid(thisConf.getMid());
        newTitle.setType(type);
        newTitle.setUpdatetime(p2m.stime);
        newTitle.setRemark(smallTitle);
        newTitle.setOrderType("-1");
        MsgTitleDao mtdao = new MsgTitleDao();
        // The old row is read before the delete below so its createms carries over; only
        // updatetime, type and remark change on each update.
        MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
        newTitle.setCreatems(oldTitle == null ? System.currentTimeMillis() : oldTitle.getCreatems());
        // Deleting every row with this tid, ttype and ordertype before inserting leaves a single
        // title row for that key.
        LiteOrmDBUtil.getLiteOrm().delete(new WhereBuilder(MsgTitle.class)
        .where("TID=?", newTitle.getTid())
        .and("TTYPE=?", newTitle.getTtype())
        .and("ORDERTYPE=?", newTitle.getOrderType()));
        LiteOrmDBUtil.insert(newTitle);
        
        MeetingChat chat = new MeetingChat();
        chat.ttype = 3;// 会议的接收类型都是3
        chat.mid = thisConf.getMid();
        chat.tid = MtsmApplication.getSharePreferenceUtil().getpId();
        chat.text = content;
        chat.isLocal=false;
        chat.chat_type=type;
        chat.msgtype=type;
        chat.stime=DateUtil.nowDateTime();
        chat.name=MtsmApplication.getSharePreferenceUtil().getUserName();
        // Appended in place rather than reloaded; the listener gets only a signal, not the list.
        chatList.add(chat);
        
        listener.oninsertItemForMsglistFinished();
    }

    @Override
    public String getTitle() {
        // Empty before analysisIntent has loaded a conf.
        return thisConf == null ? "" : thisConf.getName();
    }

    /**
     * Asks the server to release this conf on a new thread and posts the result to the UI thread.
     * The local conf state is not touched here; it changes only when a participant poll gets a
     * non-zero result.
     */
    @Override
    public void releaseMeeting(final OnFinishedListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ControlMeeting soap = new DataFromSoap();
                final OnlyResult result = soap.releaseConf(thisConf.getConfid());
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReleaseMeetingFinished(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Removes by phone number on the calling thread; users is not changed here and follows the
     * next refresh.
     */
    @Override
    public void removePersonFromMeeting(
            New_Address_Bean removePerson, final OnFinishedListener listener) {
        String phoneNum = removePerson.getPhoneNum();
        ControlMeeting soap = new DataFromSoap();
        final OnlyResult result =soap.delConfUser(thisConf.getConfid(),phoneNum);
        listener.onRemovePersonFromMeetingFinished(result);
    }

    /**
     * Numbers already in users are skipped with a toast. Otherwise "number:name" is sent, using
     * the stored contact name when there is one and the number itself when not, e.g. 12345 with no
     * contact sends "12345:12345".
     */
    @Override
    public void addNewPersonWithPhoneNum(String phoneNum,OnFinishedListener listener) {
        boolean isInMeeting = ifPersonInMeeting(phoneNum);
        if(!isInMeeting){
            PersonDao personDao=new PersonDao();
            String name=phoneNum;
            String namebyPhoneNum = personDao.getNamebyPhoneNum(phoneNum);
            if(namebyPhoneNum!=null&&!namebyPhoneNum.isEmpty()){
                name = namebyPhoneNum;
            }
            ControlMeeting soap = new DataFromSoap();
            final OnlyResult result = soap.addConfUser(thisConf.getConfid(), phoneNum+":"+name);
            listener.onaddNewPersonInToMeetingFinished(result);
        }else{
            UIUtils.makeToakt("号码"+"已经在会议中,请勿重复添加");
        }
    }

    /**
     * Sends one add request per selected number not already in users, on the calling thread, then
     * toasts the number selected and the number the server accepted with result 0. Skipped numbers
     * count in the total but not as successes: 3 selected, 1 already present and 2 accepted gives
     * "共3人，成功2人". users is not updated during the loop, so a number listed twice in datas is sent
     * twice.
     */
    @Override
    public void addNewPersonsIntoMeeting(ArrayList<New_Address_Bean> datas) {
        int successNum =0;
        PersonDao personDao=new PersonDao();
        for(int i=0;i<datas.size();i++){
            New_Address_Bean data = datas.get(i);
            boolean isInMeeting = ifPersonInMeeting(data.getPhoneNum());
            if(!isInMeeting){
                String name=data.getPhoneNum();
                String namebyPhoneNum = personDao.getNamebyPhoneNum(data.getPhoneNum());
                if(namebyPhoneNum!=null&&!namebyPhoneNum.isEmpty()){
                    name = namebyPhoneNum;
                }
                ControlMeeting soap = new DataFromSoap();
                OnlyResult result =  soap.addConfUser(thisConf.getConfid(), data.getPhoneNum()+":"+name);
                if(result.result == 0 ){
                    successNum ++;
                }
            }
        }
        UIUtils.makeToakt("共"+datas.size()+"人，成功"+successNum+"人");
    }

    /**
     * Matches by exact phone-number string under the same lock as the UI-thread swap, so it never
     * sees a half-refilled list.
     */
    private synchronized boolean ifPersonInMeeting(String phoneNum) {
        if(users==null||users.size()==0){
            return false;
        }else{
            for(int i=0;i<users.size();i++){
                New_Address_Bean new_Address_Bean = users.get(i);
                if(phoneNum.equals(new_Address_Bean.getPhoneNum())){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Appends the text to chatList at once, saves it with the local user's pid as tid, replaces
     * the conf's title row with the text as remark, then hands it to the facade. The listener
     * always gets result 0, whatever sendMeetingMsg does.
     */
    @Override
    public void sendMsg(String content, OnFinishedListener listener) {
        MeetingChat chat = new MeetingChat();
        chat.ttype = 3;
        chat.tid = MtsmApplication.getSharePreferenceUtil().getpId();
        chat.text = content;
        chat.isLocal = false;
        chat.chat_type = 2099201;
        chat.stime = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        chat.name = MtsmApplication.getSharePreferenceUtil().getUserName();
        chatList.add(chat);
        
        MsgP2M p2m = MsgP2M.p2mMsg(thisConf.getMid(),2099201, content);
        // Set after p2mMsg so the stored row carries the sender pid that findMsgListViewItems uses
        // to look up the name.
        p2m.tid=chat.tid;
        MsgP2MDao p2mDao=new MsgP2MDao();
        p2mDao.saveOrUpdate(p2m);
        // 更新会议在消息列表中的标题条目
        MsgTitle newTitle = new MsgTitle();
        newTitle.setTtype(3);
        newTitle.setTid(String.valueOf(thisConf.getMid()));
        newTitle.setMid(thisConf.getMid());
        newTitle.setType(2099201);
        newTitle.setUpdatetime(p2m.getStime());
        newTitle.setRemark(content);
        newTitle.setOrderType("-1");
        MsgTitleDao mtdao = new MsgTitleDao();
        // As in insertItemForMsglist, createms is read before the delete so it survives the
        // replacement.
        MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
        newTitle.setCreatems(oldTitle == null ? System.currentTimeMillis() : oldTitle.getCreatems());
        LiteOrmDBUtil.getLiteOrm().delete(new WhereBuilder(MsgTitle.class)
        .where("TID=?", newTitle.getTid())
        .and("TTYPE=?", newTitle.getTtype())
        .and("ORDERTYPE=?", newTitle.getOrderType()));
        LiteOrmDBUtil.insert(newTitle);
        
        IFacade service = new FacadeImpl();
        // The facade takes the conf id as a string.
        service.sendMeetingMsg(""+thisConf.getConfid(), content);
        
        OnlyResult result = new OnlyResult();
        result.result = 0;
        // the presenter shows the sent text in the list here
        listener.onSendMsgFinished(result);
    }

	@Override
	public Conf getthisConf() {
		return thisConf;
	}

	/**
	 * Returns a new list of the conf's stored participant rows, read on the calling thread; it
	 * shows what the last stored poll left, not the users grid.
	 */
	@Override
	public ArrayList<ConfUsers> getMeetingNumbers() {
		ArrayList<ConfUsers> list =new  ArrayList<ConfUsers>();
		 ConfUsersDao dao = new ConfUsersDao();
		 List<ConfUsers> confUsers = dao.getConfUsers(thisConf.getConfid());
		 list.addAll(confUsers);
		return list;
	}

}
