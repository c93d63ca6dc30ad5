/*
 * Receives server messages in the background, stores each one in the local database and tells the
 * UI about it through BroadcastManager. Each start command asks BroadcastManager.receiveMsg for
 * messages after the highest stored id. A "RECEIVE_MSGID" broadcast then starts a DealMsg thread
 * that fetches the full message through IFacade and dispatches it by type to one handler method.
 * Most handlers write a message row (MsgP2P for personal chats, MsgP2M for meetings), then replace
 * the conversation's title row with a new unread count. That count drops to zero when mApp reports
 * the matching chat window as open. The read of the old title must come before its delete, because
 * the new count and sometimes createms are taken from it.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.iface.model.MB_MSGSND;
import com.ixrera.mts.iface.model.MsgCall;
import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.dao.VoiceMailDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.VoiceMail;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm2.mobile.sms.SmsUtil;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Not bindable: onBind returns null, so this service is driven only by start commands and by the
 * three broadcast actions its receiver handles.
 */
public class ReceiveMsgService extends Service {

	/**
	 * Set once in onCreate. It is read by the receiver on the broadcast thread and by DealMsg
	 * worker threads, to learn which personal or meeting chat window is open.
	 */
	private MtsmApplication mApp;
	private Logger log = Logger.getLogger(getClass().getName());
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ReceiveMsgService regester");
		// The application context must be an MtsmApplication, or this cast throws and the service
		// fails to create.
		mApp = ((MtsmApplication) this.getApplicationContext());
		// onCreate runs once per service instance, so the receiver is registered once and stays
		// registered until onDestroy.
		registerReceiver();
	}
	/**
	 * ServiceUtil.invokeTimerService starts this service by an alarm every 5 minutes (即时消息轮询):
	 * each start fetches the messages after the last one received.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getMaxMsgId is passed as a string. Each start, whether from the alarm or any other
		// startService call, requests another fetch from that point.
		BroadcastManager.receiveMsg(String.valueOf(MtsmApplication.getSharePreferenceUtil().getMaxMsgId()));
		// Returns the stock Service start mode; this method does no special handling of a null
		// intent or of flags.
		return super.onStartCommand(intent, flags, startId);
	}
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The empty catch lets onDestroy still reach super.onDestroy.
			unregisterReceiver(receiver);
		}catch(Exception e){}
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three actions added in registerReceiver can be delivered here; any other
			// action matches no branch and is ignored.
			String action = intent.getAction();

			//上传聊天图片
			if(action.equals("UPLOAD_CHAT_IMG")) {
				int ttype = intent.getIntExtra("ttype", 0); // the key BroadcastManager.uploadChatImg puts
				String tid = intent.getStringExtra("tid");
				String img_path = intent.getStringExtra("img_path");
				String userid = intent.getStringExtra("userid");
				// Called directly inside onReceive, unlike RECEIVE_MSGID, which moves its work to
				// a new thread.
				Tools.uploadChatImage(ttype, tid, img_path, userid);
			}
			else if (action.equals("RECEIVE_MSGID")) {
				String msgid = intent.getStringExtra("MSGID");
				log.info("ReceiverMsgService receiver receive msg "+msgid+" need to invoke");
				// Each id gets its own thread, so several messages can be processed at the same
				// time and finish in any order.
				new Thread(new DealMsg(msgid)).start();
			}
			else if(action.equals("RECEIVE_WORDSIPMSG")){
				log.info("-----------receive sip text msg-----------------");
				// SIP text is always stored as a contact chat (ttype 1), with the "pid" extra as
				// tid and no contact lookup.
				int ttype = 1;
				String tid = intent.getStringExtra("pid");
				String msg = intent.getStringExtra("msg");
				MsgP2PDao dao = new MsgP2PDao();
				MsgTitleDao mtdao = new MsgTitleDao();
				com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
				newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
				newTitle.setTtype(ttype);
				newTitle.setTid(tid);
				newTitle.setRemark(msg);
				newTitle.setMid(-1);
				newTitle.setType(1050625);// 个人聊天文字信息
				newTitle.setUpdatetime(DateUtil.nowDateTime());
				newTitle.setRemark(msg);
				// The lookup includes the order type "-1", so it finds only the title row of this
				// list, not titles with other order types for the same tid.
				com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
				// Unread count grows from the stored row: an old count of 2 becomes 3, and with no
				// old row it becomes 1.
				newTitle.setNewcount(((oldTitle==null)?0:oldTitle.getNewcount())+1);
				// createms is copied from the existing title when there is one, so the
				// conversation keeps its first-seen time and only updatetime advances.
				newTitle.setCreatems((oldTitle==null)?System.currentTimeMillis():oldTitle.getCreatems());
				
				//如果是打开的聊天窗口
				if(mApp.getOpenChat()!=null&&
						mApp.getOpenChat().getTtype()==newTitle.getTtype()&&
						newTitle.getTid().equals(mApp.getOpenChat().getTid())){
					// An open window overrides the increment above, so a conversation on screen
					// never shows unread messages.
					newTitle.setNewcount(0);
				}
				// Each conversation keeps a single title row: the old row for this (tid, ttype) is
				// deleted before the new one is saved. newcount and createms are read from the old
				// row first, so that lookup must stay ahead of the delete.
				// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
				AddressUpdataUtils.updateMsgTitle(newTitle);
				
				// The stored message reuses the title's type and timestamp. It carries no server
				// msgid, since SIP text arrives without one.
				MsgP2P p2p = new MsgP2P();
				p2p.setRidx(0);
				p2p.setTtype(1);
				p2p.setTid(tid);
				p2p.setMid(-1);
				p2p.setMsgtype(newTitle.getType());
				p2p.setFlag(0);
				p2p.setStime(newTitle.getUpdatetime());
				p2p.setCreatems(System.currentTimeMillis());
				p2p.setMessage(msg);
				// Unlike the DealMsg path, this branch notifies the list and the open chat itself,
				// because no later step runs notifyMainUIHuihuaListChange for it.
				dao.saveOrUpdate(p2p);
				notifyMainUIHuihuaListChange();
				notifyChatUIReceiveMsg(p2p);
			}
		}
	};

	/**
	 * Runs off the main thread for one message id. It fetches, retries, dispatches and then asks
	 * the conversation list to reload.
	 */
	private class DealMsg implements Runnable {
		String msgid;

		DealMsg(String msgid) {
			this.msgid = msgid;
		}

		public void run() {

			log.info("dealmsg ---" + msgid);
			try {
				// A fresh facade per message; no connection or state is shared between DealMsg
				// threads.
				IFacade service = new FacadeImpl();
				MB_MSGSND msg = service.getMsg(msgid);
				// 取不到消息时每3秒重试，最多重试到下一次5分钟轮询
				int retries = 0;
				// retries++ < 100 passes for retries 0 through 99, so there are at most 100 extra
				// fetches spaced 3000 ms apart, about 300 s in total. A failed sleep or fetch is
				// logged and still counts as one attempt.
				while(msg == null && retries++ < 100){
					try {
						Thread.sleep(3000);
						msg = service.getMsg(msgid);
					} catch (Exception e) {
						log.error("getMsg "+msgid+" retry failed", e);
					}
				}
				// Still null when every retry failed; the guard keeps the dispatch below from
				// seeing a null message.
				if(msg!=null){
					// The type code picks the handler. Codes with no case fall to default, so
					// nothing is stored, but the list reload below still runs.
					switch (msg.getType()) {
					case 1050625:// 个人聊天文字信息
						personalChatText(msg);
						break;
					case 1050626:// 个人聊天图片信息
						// The image download is started before personalChatImg stores the record
						// and notifies the chat window.
						Tools.downloadChatImage(msg.getContent());
						personalChatImg(msg);
						break;
					case 1064968:// 个人留言信息
						personalVoiceMail(msg);
						break;
					case 1052680: // 个人通话记录信息
						personalCall(msg);
						break;
					case 2097168://创建会议
						meetingCreate(msg);
						break;
					case 2097424://发起会议
						meetingStart(msg);
						break;
					case 2097680://会议结束
						meetingEnd(msg);
						break;
					case 2099201:// 会议资料-文本聊天
						meetingChatText(msg);
						break;
					case 2099202:// 会议资料-图片聊天
						// param1 is parsed as an int meeting id. A NumberFormatException jumps to
						// the outer catch, which skips both meetingChatImg and the list reload.
						Tools.downloadMeetingImage(Integer.parseInt(msg.getParam1()), msg.getContent());
						meetingChatImg(msg);
						break;
					case 2098192://会议成员状态(在线，下线，上线等)改变
						meetingStateChange(msg);
						break;
					case 2101249:// 会议资料-共享会议白板
						sharedMeetingWhiteBoard(msg);
						break;
					case 67109920:// 头像同步
						Tools.downloadFace(msg.getUserid()+"");
						break;
					case 1049616:
						//普通短信提醒
						smsStateChanged(msg);
						break;
					case 8389648:// 定时呼叫状态
						timercallStateChanged(msg);
						break;
					case 67109889:// OA任务
						oaTask(msg);
						break;
					case 134218768:// 多方通话成员状态
						mulcallStateChange(msg);
						break;
					default:
						break;
					}//end of switch
				}//end of 	if(msg!=null)
				// Reached when the message was null or its type unknown, but not when a handler
				// throws; an exception goes straight to the catch.
				notifyMainUIHuihuaListChange();
				}catch(Exception e){
					log.error("dealMsg error",e.fillInStackTrace());
				}finally{
					// Logged on every path, including a null message and a thrown exception.
					log.info("dealMsg "+msgid+" finished");
				}
		}

	}
	
	
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RECEIVE_MSGID");
		myIntentFilter.addAction("RECEIVE_WORDSIPMSG");//sip即时聊天
		myIntentFilter.addAction("UPLOAD_CHAT_IMG");
		// From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
		// receiver; older releases take no export flag in this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
	}

	/***************************************************************************
	 * 处理共享会议电子白板消息方法
	 * 
	 * @param msg
	 */
	private void sharedMeetingWhiteBoard(MB_MSGSND msg) {
		log.info("sharedMeetingWhiteBoard");
		// Meeting messages keep param1 as the meeting id (mid) and param2 as the conference id;
		// both are parsed as ints and throw on non-numeric text.
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();

		// 根据userid查询联系人pid
		String pid = cdao.getPidByUserid(msg.getUserid() + "");

		MsgP2M p2m = new MsgP2M();
		p2m.msgid = msg.getMsgid();
		p2m.mid = Integer.parseInt(msg.getParam1());
		p2m.confid = Integer.parseInt(msg.getParam2());
		p2m.ttype = 3;
		// tid holds the sender's pid and is null when the userid maps to no contact; the row is
		// still saved.
		p2m.tid = pid;
		p2m.msgtype = msg.getType();
		p2m.flag = 0; // 未读
		p2m.stime = msg.getSendtime();
		p2m.message = msg.getContent();
		p2m.createms = System.currentTimeMillis();

		MsgTitle title = new MsgTitle();
		title.setMid(p2m.mid);
		title.setTtype(3);
		// Every message of a meeting shares one title row, keyed by ttype 3 and the meeting id as
		// a string, so white board, text and image messages all add to the same unread count.
		title.setTid(String.valueOf(p2m.mid));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[白板共享]");
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的会议聊天窗口
		if(mApp.getOpenMeetingChat()!=null&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
				&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())){
			title.setNewcount(0);
		}
		
		// Delete then save keeps one title per (tid, ttype). It must follow the getTitle read
		// above, or the old count would be lost and the count would restart at 1.
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);

		p2mdao.saveOrUpdate(p2m);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyMeetingUIReceiveMsg(p2m);
	}
	/***************************************************************************
	 * 处理oa-task消息方法
	 * 
	 * @param msg
	 */
	private void oaTask(MB_MSGSND msg) {
		// Stores only a title, not a message row, and sends no chat notification. The conversation
		// list still reloads from DealMsg.run.
		MsgTitleDao mtdao = new MsgTitleDao();

		MsgTitle title = new MsgTitle();
		title.setTtype(7);
		// A fixed tid means every OA task shares one title row, whose unread count keeps adding up
		// until a matching open chat resets it.
		title.setTid("");
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(msg.getContent());
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的oa-task聊天窗口
		if(mApp.getOpenChat() != null && mApp.getOpenChat().getTtype()==title.getTtype()
				&& title.getTid().equals(mApp.getOpenChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);
		
	}
	/***************************************************************************
	 * 处理会议结束消息方法
	 * 
	 * @param msg
	 */
	private void meetingEnd(MB_MSGSND msg) {
		log.info("meetingEnd");
		MsgP2MDao p2mdao = new MsgP2MDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		ConfDao confDao = new ConfDao();
		// param2 is the conference id. State 2 and the end time are written to the Conf row before
		// any message or title is built.
		confDao.updateConfState(Integer.parseInt(msg.getParam2()), 2);
		confDao.updateConfEtime(Integer.parseInt(msg.getParam2()), msg.getSendtime());
		ContactDao cdao = new ContactDao();
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		String name = null;
		if (pid != null) {
			name = cdao.getNameByPid(Integer.parseInt(pid));
		}
		if (name == null) {
			name = msg.getUserid()+"";
		}
		MsgP2M p2m = new MsgP2M();
		p2m.msgid = msg.getMsgid();
		p2m.mid = Integer.parseInt(msg.getParam1());
		p2m.confid = Integer.parseInt(msg.getParam2());
		p2m.ttype = 3;
		p2m.msgtype = msg.getType();
		p2m.flag = 0; // 未读
		p2m.stime = msg.getSendtime();
		p2m.message = "会议结束";
		p2m.createms = System.currentTimeMillis();

		MsgTitle title = new MsgTitle();
		title.setMid(p2m.mid);
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.mid));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(p2m.message);
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		// Keeps the stored unread count without adding one, so the end notice replaces the title
		// text without raising the badge; with no old row the count is 0.
		title.setNewcount(((mt == null ? 0 : mt.getNewcount())));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的会议聊天窗口
		if(this.mApp.getOpenChat()!=null&&this.mApp.getOpenChat().getTtype()==title.getTtype()
				&&title.getTid().equals(mApp.getOpenChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);

		p2mdao.saveOrUpdate(p2m);
		//设置会议结束信息
		IFacade service = new FacadeImpl();
		// The server is told of the end only after the local message and title are saved; a
		// failure here skips the meeting UI notification below.
		service.setConfEndInfo(p2m.confid);
		
		// 广播消息, 通知聊天窗口有新消息过来
		notifyMeetingUIReceiveMsg(p2m);
	}

	/***************************************************************************
	 * 处理会议成员状态(在线，下线，上线等)改变消息方法
	 * 
	 * @param msg
	 */
	private void meetingStateChange(MB_MSGSND msg) {
		log.info("meetingStateChange");
		int confid = Integer.parseInt(msg.getParam1());
		String tel = msg.getParam2();
		// Any participant number containing "Recorder" is ignored before the content is parsed.
		if(tel.indexOf("Recorder")!=-1) {
			return;
		}
		// Content must be a decimal state number; in this method 3 means online, 5 means offline,
		// and 0 is a placeholder that counts as not yet recorded.
		int state = Integer.parseInt(msg.getContent());
		log.info("meeting user state is "+state);
        
		ConfDao confDao = new ConfDao();
		ContactDao dao1 = new ContactDao();
		Conf conf = confDao.getByConfid(confid);
		
		if(conf==null) {
			log.info("not found conf return");
			return;
		}
		ConfUsersDao cuDao = new ConfUsersDao();
		ConfUsers chkUser = cuDao.getConfUser(confid, tel);
		// A repeated notice for the state already stored is dropped, so the same change arriving
		// twice adds no second chat line or SMS.
		if(chkUser!=null&&chkUser.getState()==state) {
			log.info("chkUser state is "+state+ " return");
			return;
		}
		// A new row is written only when the member is unknown or still at state 0. Every other
		// change goes only through updUserState below.
		if(chkUser==null||chkUser.getState()==0){
			// 成员状态的插入
			//创建会议时，创建了会议成员，因此不会插入新记录，直接改状态
			ConfUsers cu = new ConfUsers();
			cu.setConfid(confid);
			cu.setTel(tel);
			cu.setState(state);
			cuDao.saveOrUpdate(cu);
			if(state==5) {//掉线发短消息
				String content = null;
				SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
				content = "您的号码" + tel + "未能加入会议，请您呼叫号码";
				//判断是否绑定逻辑号码
				String bindLnumber = mSpUtil.getBindLnumber();
				// The SMS tells the member which number to call: the bound number when there is
				// one, else the first company number. If neither is set, content becomes null and
				// no SMS is sent.
				if(bindLnumber != null){
					content += (bindLnumber + "进入会议。");
				}else{
					//判断是否设置公司号码1
					if(!"".equals(mSpUtil.getCorpInfo1())){
						content += (mSpUtil.getCorpInfo1() + "进入会议。");
					}else{
						content = null;
					}
				}
				if(content != null){
					String mobile = tel;
					// Numbers shorter than 11 characters are treated as short numbers and replaced
					// with the long number stored for them, when SubnumberDao has a mapping.
					if(mobile.length() < 11) {
						SubnumberDao sdao = new SubnumberDao();
						Subnumber subnumber = sdao.getSubBySubS(mobile);
						if(subnumber != null) {
							mobile = subnumber.getSublnub();
						}
					}
					// Only numbers of 11 or more characters that start with "91", "1" or "901" get
					// the SMS. A short number without a mapping is skipped here.
					if(mobile.length() >= 11 && (mobile.indexOf("91")==0||mobile.indexOf("1")==0||mobile.indexOf("901")==0)) {
						// The text goes to SmsUtil.sendSm and is also sent through the platform
						// SmsManager, split into parts by divideMessage when too long for one SMS.
						SmsUtil.sendSm(mobile, content);
						SmsManager smsManager = SmsManager.getDefault();
				        // if message length is too long messages will be divided
				        ArrayList<String> texts = smsManager.divideMessage(content);
				        for (String text : texts) {
				        	smsManager.sendTextMessage(mobile, null, text, null, null);
				        }
				        System.out.println("send sm to "+mobile);
					}//end of if(mobile.length() >= 11)
				}
			}//end of if(state==5)
		}
		// Runs for every change that passed the duplicate check, including states that add no chat
		// line below.
		cuDao.updUserState(confid, tel, state);
		//3在线 5下线 显示会议聊天
		String act = null;
		if(state==3){
			act = "上线";
		}else if(state==5){
			act = "下线";
		}
		if(act!=null){
			MsgP2M p2m = new MsgP2M();
			p2m.setTtype(3);
			p2m.setTid(conf.getMid()+"");
			p2m.setConfid(confid);
			p2m.setCreatems(System.currentTimeMillis());
			p2m.setMid(conf.getMid());
			p2m.setMsgtype(2098192);
			//处理联系人tell和联系人不一至问题
			String name = null;
			// The display name is tried from app contacts by number, then from the phone's own
			// contacts, and falls back to the raw number.
			Contact contact = dao1.getContactByTel(tel);
			if(contact != null){
				name = dao1.getNameByPid(contact.getPid());
			}
			if(name == null){
				name = PhoneContactsDao.getContactNameByPhoneNumber(mApp.getApplicationContext(), tel);
			}
			// The "HH:mm " pattern ends with a space. A member going offline at 14:05 becomes
			// "14:05 " followed by the name and 下线.
			String time = DateUtil.convertDateToString("HH:mm ", new Date(System.currentTimeMillis()));
			if(name != null){
				p2m.setMessage(time+name+act);
			}else{
				p2m.setMessage(time+tel+act);
			}
			
			MsgP2MDao p2mdao = new MsgP2MDao();
			p2mdao.saveOrUpdate(p2m);
			notifyMeetingUIReceiveMsg(p2m);
			//更新成员列表
			ConfUsers user=new ConfUsers();
			user.setConfid(confid);
			user.setTel(tel);
			user.setState(state);
			// The member list gets its own broadcast with only confid, tel and state, separate
			// from the chat line sent just above.
			BroadcastManager.meetingStateChange(user);
		}
	}
	private void mulcallStateChange(MB_MSGSND msg) {
		log.info("mulcallStateChange");
		int confid = Integer.parseInt(msg.getParam1());
		String tel = msg.getParam2();
		if(tel.indexOf("Recorder")!=-1) {
			return;
		}
		// Nothing is stored for multi-party calls; the parsed state goes straight to
		// BroadcastManager, and a non-numeric content throws to the DealMsg catch.
		int state = Integer.parseInt(msg.getContent());
		log.info("mulcallStateChange user state is "+state);
        
		ConfUsers user = new ConfUsers();
		user.setConfid(confid);
		user.setTel(tel);
		user.setState(state);
		BroadcastManager.mulcallStateChange(user);
	}

	/***************************************************************************
	 * 处理会议聊天-图片聊天消息方法
	 * 
	 * @param msg
	 */
	private void meetingChatImg(MB_MSGSND msg) {
		log.info("meetingChatImg");
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();

		String pid = cdao.getPidByUserid(msg.getUserid()+"");

		MsgP2M p2m = new MsgP2M();
		p2m.msgid = msg.getMsgid();
		p2m.mid = Integer.parseInt(msg.getParam1());
		p2m.confid = Integer.parseInt(msg.getParam2());
		p2m.ttype = 3;
		// tid is the sender's pid, or null for a userid with no contact; the title still uses the
		// meeting id.
		p2m.tid = pid;
		p2m.msgtype = msg.getType();
		p2m.flag = 0; // 未读
		p2m.stime = msg.getSendtime();
		p2m.message = msg.getContent();
		p2m.createms = System.currentTimeMillis();

		MsgTitle title = new MsgTitle();
		title.setMid(p2m.mid);
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.mid));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		// The title shows a fixed image label; the image reference in content is kept only in the
		// message row.
		title.setRemark("[图片]");
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的会议聊天窗口
		if(mApp.getOpenMeetingChat()!=null&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
				&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);

		p2mdao.saveOrUpdate(p2m);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyMeetingUIReceiveMsg(p2m);

	}

	/***************************************************************************
	 * 处理会议聊天-文本聊天消息方法
	 * 
	 * @param msg
	 */
	private void meetingChatText(MB_MSGSND msg) {
		log.info("meetingChatText");
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();

		// 根据userid查询联系人pid
		String pid = cdao.getPidByUserid( msg.getUserid()+"");

		MsgP2M p2m = new MsgP2M();
		p2m.msgid = msg.getMsgid();
		p2m.mid = Integer.parseInt(msg.getParam1());
		p2m.confid = Integer.parseInt(msg.getParam2());
		p2m.ttype = 3;
		p2m.tid = pid;
		p2m.msgtype = msg.getType();
		p2m.flag = 0; // 未读
		p2m.stime = msg.getSendtime();
		p2m.message = msg.getContent();
		p2m.createms = System.currentTimeMillis();

		MsgTitle title = new MsgTitle();
		title.setMid(p2m.mid);
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.mid));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		// For text, the title preview is the full message content.
		title.setRemark(p2m.message);
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的会议聊天窗口
		if(mApp.getOpenMeetingChat()!=null&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
				&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);

		p2mdao.saveOrUpdate(p2m);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyMeetingUIReceiveMsg(p2m);

	}

	/***************************************************************************
	 * 处理创建会议消息方法
	 * 
	 * @param msg
	 */
	private void meetingCreate(MB_MSGSND msg) {
		log.info("meetingCreate");
		Conf conf = new Conf();
		// Creator and manager are both set to the sending user; the creator name stays unset when
		// the userid maps to no contact or name.
		conf.setMid(Integer.parseInt(msg.getParam1()));
		conf.setConfid(Integer.parseInt(msg.getParam2()));
		conf.setCreateuserid(msg.getUserid());
		conf.setManageuserid(msg.getUserid());
		conf.setName(msg.getContent());
		conf.setCtime(msg.getSendtime());
		ContactDao cdao = new ContactDao();
		String pid = cdao.getPidByUserid(conf.getCreateuserid()+"");
		if (pid != null) {
			String uname = cdao.getNameByPid(Integer.parseInt(pid));
			if(uname != null) {
				conf.setCreateusername(uname);
			}
		}
		ConfDao confDao = new ConfDao();
		confDao.saveOrUpdate(conf);
		log.info("conf "+conf.getConfid() + " inserted");
		IFacade service = new FacadeImpl();
		// Members are fetched from the server right after the Conf row is saved.
		// meetingStateChange later finds these rows and changes their state instead of inserting
		// new ones.
		List cUsers = service.getConfUsers(msg.getParam2());
		ConfUsersDao cuDao = new ConfUsersDao();
		for(int i=0;i<cUsers.size();i++) {
			ConfUsers cu = (ConfUsers)cUsers.get(i);
			cuDao.saveOrUpdate(cu);
		}
	}

	/***************************************************************************
	 * 处理发起会议消息方法
	 * 
	 * @param msg
	 */
	private void meetingStart(MB_MSGSND msg) {
		log.info("meetingStart");
		
		MsgP2MDao p2mdao = new MsgP2MDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		ConfDao confDao = new ConfDao();
		// param2 is the conference id; state 1 and the start time are written before the notice is
		// built.
		confDao.updateConfState(Integer.parseInt(msg.getParam2()), 1);
		confDao.updateConfCtime(Integer.parseInt(msg.getParam2()), msg.getSendtime());
		ContactDao cdao = new ContactDao();
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		String name = null;
		if (pid != null) {
			name = cdao.getNameByPid(Integer.parseInt(pid));
		}
		if (name == null) {
			// Without a contact name the notice uses the numeric userid, giving the digits
			// followed by 发起会议.
			name = msg.getUserid()+"";
		}
		MsgP2M p2m = new MsgP2M();
		p2m.msgid = msg.getMsgid();
		p2m.mid = Integer.parseInt(msg.getParam1());
		p2m.confid = Integer.parseInt(msg.getParam2());
		p2m.ttype = 3;
		p2m.msgtype = msg.getType();
		p2m.flag = 0; // 未读
		p2m.stime = msg.getSendtime();
		p2m.message = name+"发起会议";
		p2m.createms = System.currentTimeMillis();

		MsgTitle title = new MsgTitle();
		title.setMid(p2m.mid);
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.mid));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(p2m.message);
		// There is no open-window check here, so a start notice always raises the meeting's unread
		// count by one.
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);

		p2mdao.saveOrUpdate(p2m);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyMeetingUIReceiveMsg(p2m);
	}

	/***************************************************************************
	 * 处理个人留言(语音邮件)消息方法
	 * 
	 * @param msg
	 */
	private void personalVoiceMail(MB_MSGSND msg) {
		VoiceMailDao dao = new VoiceMailDao();
		VoiceMail vm = new VoiceMail();
		vm.setMsgid(msg.getMsgid());
		// param1 holds the caller number and param2 the message text; the VoiceMail row is saved
		// before the title.
		vm.setTelno(msg.getParam1());
		vm.setMessage(msg.getParam2());
		vm.setStime(msg.getSendtime());
		vm.setCreatetime(System.currentTimeMillis());
		dao.saveOrUpdate(vm);

		MsgTitleDao mtdao = new MsgTitleDao();
		MsgTitle title = new MsgTitle();
		title.setTtype(6);
		// All voice mails share one title row with this fixed tid. Its unread count grows by one
		// per message, and no type or remark is set on it.
		title.setTid("");
		title.setMid(-1);
		title.setUpdatetime(msg.getSendtime());
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);
	}

	/***************************************************************************
	 * 处理个人聊天-文本聊天消息方法
	 * 
	 * @param msg
	 */
	private void personalChatText(MB_MSGSND msg) {
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();

		MsgTitle title = new MsgTitle();

		// 处理message表
		MsgP2P p2p = new MsgP2P();
		p2p.setMsgid(new StringBuilder(String.valueOf(msg.getMsgid())).toString());
		p2p.setRidx(0);
		p2p.setMessage(msg.getContent());

		// 跟据userid查询pid，如果有返回值给pid赋值
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		// Known senders are filed under their contact pid (ttype 1). Unknown ones are filed as
		// strangers under param1 (ttype 2), so both paths give a non-null tid.
		if (pid != null) {
			p2p.setTtype(1);
			p2p.setTid(pid);
			p2p.setMid(-1);
			title.setTtype(1);
			title.setTid(pid);
		} else {
			p2p.setTtype(2);
			p2p.setTid(msg.getParam1());
			p2p.setMid(-1);
			title.setTtype(2);
			title.setTid(msg.getParam1());
		}
		// 处理最后消息表信息
		title.setMid(-1);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(msg.getContent());
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的聊天窗口
		if(mApp.getOpenChat()!=null&&mApp.getOpenChat().getTtype()==p2p.getTtype()
				&&p2p.getTid().equals(mApp.getOpenChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);
		// 处理最后消息表信息结束

		p2p.setMsgtype(msg.getType());
		p2p.setFlag(0); // 未读
		p2p.setStime(msg.getSendtime());
		p2p.setCreatems(System.currentTimeMillis());

		dao.saveOrUpdate(p2p);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyChatUIReceiveMsg(p2p);
		// 处理消息表信息结束
	}

	/**************************************************************************
	 * 处理个人聊天-图片聊天消息方法
	 * 
	 * @param msg
	 */
	private void personalChatImg(MB_MSGSND msg) {
		log.info("personalChatImg");
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();

		MsgTitle title = new MsgTitle();

		// 处理message表
		MsgP2P p2p = new MsgP2P();
		// Same flow as personalChatText, except the title preview is the fixed image label.
		p2p.setMsgid(new StringBuilder(String.valueOf(msg.getMsgid())).toString());
		p2p.setRidx(0);
		p2p.setMessage(msg.getContent());

		// 跟据userid查询pid，如果有返回值给pid赋值
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		if (pid != null) {
			p2p.setTtype(1);
			p2p.setTid(pid);
			p2p.setMid(-1);
			title.setTtype(1);
			title.setTid(pid);
		} else {
			p2p.setTtype(2);
			p2p.setTid(msg.getParam1());
			p2p.setMid(-1);
			title.setTtype(2);
			title.setTid(msg.getParam1());
		}
		// 处理最后消息表信息
		title.setMid(-1);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[图片]");
		MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
		title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
		title.setCreatems(System.currentTimeMillis());
		
		//如果是打开的聊天窗口
		if(mApp.getOpenChat()!=null&&mApp.getOpenChat().getTtype()==p2p.getTtype()
				&&p2p.getTid().equals(mApp.getOpenChat().getTid())){
			title.setNewcount(0);
		}
		
		mtdao.delByTid(title.getTid(), title.getTtype());
		mtdao.saveOrUpdate(title);
		// 处理最后消息表信息结束

		p2p.setMsgtype(msg.getType());
		p2p.setFlag(0); // 未读
		p2p.setStime(msg.getSendtime());
		p2p.setCreatems(System.currentTimeMillis());

		dao.saveOrUpdate(p2p);
		// 广播消息, 通知聊天窗口有新消息过来
		notifyChatUIReceiveMsg(p2p);
		// 处理消息表信息结束
	}

	/***************************************************************************
	 * 处理个人通话记录消息方法
	 * 
	 * @param msg
	 */
	private void personalCall(MB_MSGSND msg) {
		log.info("personalCall");
		IFacade service = new FacadeImpl();
		// A null list would throw at list.size() and go to the DealMsg catch. An empty list stores
		// and notifies nothing.
		List<MsgCall> list = service.getMsgCall(msg.getMsgid() + "");

		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		SubnumberDao sdao = new SubnumberDao();

		MsgTitle title = new MsgTitle();
		
		// One MsgP2P instance is reused for every call record, so ttype, tid and mid set on the
		// first pass stay for the later ones.
		MsgP2P p2p = new MsgP2P();
		String tel = null;
		for (int i = 0; i < list.size(); i++) {
			p2p.setMsgid(new StringBuilder(String.valueOf(msg.getMsgid())).toString());
			// Records are indexed in reverse: with three calls, i = 0, 1, 2 gives ridx 2, 1, 0.
			p2p.setRidx(list.size() - i - 1);// 用于记录这条消息在call表中的位置
			MsgCall call = list.get(i);
			if (i == 0) {
				// 计算出标题(呼入或呼出)
				String content;
				// Bit 4 of the flag picks the direction: clear means outgoing (partner is typeid),
				// set means incoming (partner is the caller).
				if((call.get_flag() & 4) == 0) {
					tel = call.getTypeid();
					content = "呼出";
				}else {
					tel = call.get_caller();
					content = "呼入";
					call.getResul();
				}
				Subnumber subn = sdao.getSubByTel2(tel);
				if (subn != null) {
					content = "内线" + content;
				} else {
					content = "外线" + content;
				}
				//判断电话号码是否是以9开头
				if (tel!= null && !"".equals(tel)){
					if(tel.charAt(0) == '9'){
						// The leading 9 is dropped, then a leading 0 is also dropped when the rest
						// starts "01" and is followed by a non-zero digit. "9013912345678" becomes
						// "013912345678" and then "13912345678".
						tel = tel.replaceFirst("9", "");
						//是电信短号
						if(tel.length()>3 && tel.charAt(0)=='0'&&tel.charAt(1) == '1' && tel.charAt(2) != '0'){
							tel = tel.replaceFirst("0", "");
						}
					}
				}

				// 通过电话号码查询联系人，查不到时通过别名再查一次
				// 如果该电话号码没有对应的好友，则在最近联系人里按陌生人(ttype=2, tid=电话号码)记录

				Contact c = cdao.getContactByTel(tel);

				if (c != null) {
					p2p.setTtype(1);
					p2p.setTid(c.getPid() + "");
					p2p.setMid(-1);
					title.setTtype(1);
					title.setTid(c.getPid() + "");
				} else {
					// 通过电话 号码查询别名
					SubnumberDao snDao = new SubnumberDao();
					// When the number matches no contact, it is looked up as a long number in
					// SubnumberDao, and the mapped short number is tried as a contact.
					Subnumber subnumber = snDao.getSubBySubL(tel);
					if (subnumber != null) {
						String sub = subnumber.getSubnub();
						// 通过别名电话查询联系人
						Contact subContact = cdao.getContactByTel(sub);
						if (subContact != null) {
							p2p.setTtype(1);
							p2p.setTid(subContact.getPid() + "");
							p2p.setMid(-1);
							title.setTtype(1);
							title.setTid(subContact.getPid() + "");
						} else {
							p2p.setTtype(2);
							p2p.setTid(tel);
							p2p.setMid(-1);
							title.setTtype(2);
							title.setTid(tel);
						}
					}else {
						p2p.setTtype(2);
						p2p.setTid(tel);
						p2p.setMid(-1);
						title.setTtype(2);
						title.setTid(tel);
					}
				}
				// 处理最后消息表信息
				title.setMid(-1);
				title.setType(msg.getType());
				title.setUpdatetime(msg.getSendtime());
				title.setRemark(content);
				MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid());
				// Only an incoming call with a non-zero result adds one unread. Outgoing or
				// answered calls keep the stored count.
				if((call.get_flag()&4)!=0&&call.getResul()!=0) {//如果不是呼出 并且呼叫未接通，则未读加1
					title.setNewcount(((mt == null ? 0 : mt.getNewcount()) + 1));
				}else {
					title.setNewcount(((mt == null ? 0 : mt.getNewcount()) ));
				}
				title.setCreatems(System.currentTimeMillis());
				//如果是打开的聊天窗口
				if(mApp.getOpenChat()!=null&&mApp.getOpenChat().getTtype()==p2p.getTtype()
						&&p2p.getTid().equals(mApp.getOpenChat().getTid())){
					title.setNewcount(0);
				}
				
				// The old title is deleted whatever the tid. The new one is saved only for a
				// non-empty tid, so a call with no partner number leaves no title.
				mtdao.delByTid(title.getTid(), title.getTtype());
				if(title.getTid() != null && !"".equals(title.getTid())){
					mtdao.saveOrUpdate(title);
				}
				// 处理最后消息表信息结束
			}// end of if (i == 0) {

			p2p.setMsgtype(title.getType());
			
			p2p.setCalltype(call.getType());
			p2p.setFlag(call.get_flag());
			// 插入calllog表中
			p2p.setCallid(call.getCallid());
			// For an outgoing call numberl is the partner number and tel then becomes the caller.
			// For an incoming call numberl is the raw caller and tel stays the cleaned number. The
			// value of tel carries into the next record.
			p2p.setNumberl((call.get_flag() & 4) == 0 ? tel : call.get_caller());
			tel = (call.get_flag() & 4) == 0 ? call.get_caller() : tel;
			// 这条call的业务伙伴tel
			p2p.setNumberr(tel);
			p2p.setStime(call.getStime());
			p2p.setDur(call.getDur());
			p2p.setFee(call.get_fee());

			p2p.setCreatems(System.currentTimeMillis());
			p2p.setFpath(call.get_fpath());

			// Records without a partner number are not saved, but the chat window is still
			// notified with them.
			if(p2p.getTid() != null && !"".equals(p2p.getTid())){
				dao.saveOrUpdate(p2p);
			}

			// 广播消息, 通知聊天窗口有新消息过来
			notifyChatUIReceiveMsg(p2p);
		}
	}
	
	/***************************************************************************
	 * 广播消息, 通知相应的会话窗口有新消息过来
	 * 
	 */
	private void notifyChatUIReceiveMsg(MsgP2P msg) {
		// Sent whenever any personal chat is open, whatever its tid; this method does not check
		// which conversation the message belongs to.
		if(mApp.getOpenChat()!=null) {
			BroadcastManager.msg2ChatUI(msg);
		}
	}

	/***************************************************************************
	 * 广播消息, 通知相应的会议会话窗口有新消息过来
	 * 
	 */
	private void notifyMeetingUIReceiveMsg(MsgP2M msg) {
		// Sent when any meeting chat is open, without matching the meeting id.
		if(mApp.getOpenMeetingChat()!=null) {
			BroadcastManager.msg2MeetingChatUI(msg);
		}
	}

	/***************************************************************************
	 * 广播消息, 通知最近联系人界面更新列表
	 * 
	 */
	private void notifyMainUIHuihuaListChange() {
		// Unconditional, unlike the two chat notifiers above.
		BroadcastManager.huihuaReload();
	}
	
	private void timercallStateChanged(MB_MSGSND msg) {
		// param1 is an int group id and content an int state; either failing to parse throws to
		// the DealMsg catch before any broadcast.
		int grpid = Integer.parseInt(msg.getParam1());
		String telno = msg.getParam2();
		int state = Integer.parseInt(msg.getContent());
		
		BroadcastManager.timercallStateChanged(grpid, telno, state);
	}
	
	private void smsStateChanged(MB_MSGSND msg) {
		// Same layout as the timed-call message: group id in param1, number in param2, numeric
		// state in content; nothing is stored locally.
		int grpid = Integer.parseInt(msg.getParam1());
		String telno = msg.getParam2();
		int state = Integer.parseInt(msg.getContent());
		
		BroadcastManager.smsStateChanged(grpid, telno, state);
	}
	
}
