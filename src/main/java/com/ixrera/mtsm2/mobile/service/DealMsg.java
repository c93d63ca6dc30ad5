/*
 * Fetches every pending server message newer than the stored maximum message id and applies each
 * one to local state: the local tables (chat rows, conference rows, orders, unread-count titles),
 * conference member states, and UI broadcasts. run() resets the shared orderid field and calls
 * firshInitData, which loops over the fetched batch and dispatches on each message's numeric type
 * to one handler per kind. Most handlers follow one sequence: resolve the sender to a contact pid,
 * build a message row and a title row, derive the title's unread count from the stored one, then
 * notify an open chat screen. After the loop, the last message's flag and push text decide whether
 * one notification is shown, and processNewOrder's orderid feeds that decision.
 */
package com.ixrera.mtsm2.mobile.service;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.iface.model.MB_MSGSND;
import com.ixrera.mts.iface.model.MsgCall;
import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.CallRecordDao;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberAskAnswerDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.dao.VoiceMailDao;
import com.ixrera.mts.mobile.persistence.model.CallRecord;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.SubnumberAskAnswer;
import com.ixrera.mts.mobile.persistence.model.VoiceMail;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm.protocol.ControlMeeting;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.sms.SmsUtil;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.ui.MtsmApplication;

public class DealMsg implements Runnable{
	/**
	 * Shared by every handler below; the handlers log their own entry and chosen branches here.
	 */
	private Logger log = Logger.getLogger(getClass().getName()); 
	/**
	 * Set from the constructor argument, then overwritten in firshInitData with the stored maximum
	 * id before the fetch, so the fetch never uses the constructor value.
	 */
	String msgid;
	/**
	 * Application singleton, read for the open chat screens, the open meeting chat and the message
	 * tag that the handlers use to zero unread counts.
	 */
	private MtsmApplication mApp;
	/**
	 * Order id of the latest order message in the current batch; run() resets it to "" and
	 * processNewOrder sets it, and firshInitData reads it after the loop to suppress the
	 * notification and log order history.
	 */
	private String orderid;

	public DealMsg(String msgid) {
		super();
		this.msgid = msgid;
		mApp=MtsmApplication.getInstance();
	}
	
	public void run() {
		// Cleared first so an order id left from an earlier run on this instance cannot suppress
		// this batch's notification.
		orderid = "";
		firshInitData();
	}
	
	/*** 拉取新消息并按类型逐条处理 */
    private synchronized void firshInitData() {
    	try {
			IFacade service = new FacadeImpl();
			boolean showNotifi = true; // 是否显示通知栏
			// The fetch always starts from the persisted maximum id, which is advanced per message
			// below, so a later run continues after the last message already handled.
			msgid = String.valueOf(MtsmApplication.getSharePreferenceUtil().getMaxMsgId());
			
			ArrayList<MB_MSGSND> MB_MSGSNDs = service.getMsgRange(msgid);
			// A null or empty batch skips everything, including the notification and order-history
			// broadcasts.
			if (MB_MSGSNDs!=null&&MB_MSGSNDs.size() != 0) {
				String pushMsg = "";
				for(int i=0;i<MB_MSGSNDs.size();i++) {
					MB_MSGSND msg = MB_MSGSNDs.get(i);
					pushMsg = msg.getPushMsg();
					// The flag is reset on every iteration, so only the last message's case
					// decides whether a notification is shown; a silent case earlier in the batch
					// has no lasting effect.
					showNotifi = true;
					// The maximum id is saved before the handler runs, so the next fetch starts
					// after this message whatever the handler does; if a handler throws, the outer
					// catch ends the loop and the remaining messages of this batch wait for a
					// later fetch.
					MtsmApplication.getSharePreferenceUtil().setMaxMsgId(msg.getMsgid());
					 switch (msg.getType()) {
					case 67109952:
						showNotifi = false;
						Tools.downloadDirLogo(msg.getParam1());
						break;
					case 8389648:
						timercallStateChanged(msg);
						break;
					case 67109904:
						//机构申请消息通知
						BroadcastManager.egtNewcorpguest(Integer.parseInt(msg.getParam2()));
						break;
					case 67109905:
						BroadcastManager.alrentDialogForEgtMoney(pushMsg);
						break;
					case 67109907:
					case 67109921:
						showNotifi = false;
						AddressUpdataUtils.upNewPersonData(msg.getParam2());
						break;
					case 67109890: // 新客户
						processNewCustomer(msg);
						break;
					case 67109922:
						showNotifi = false;
						break;
					case 1050626: // p2p chat image
						showNotifi = false;
						// The image is downloaded before the chat row is saved, using the content
						// field as the image reference, and this case keeps its own notification
						// off.
						Tools.downloadChatImage(msg.getContent());
						personalChatImg(msg);
						break;
					case 1052680:  // p2p call
						personalCall(msg);
						break;
					case 1064968: // voice mail
						personalVoiceMail(msg);
						break;
					case 1050625:
						personalChatText(msg);
						break;
					case 2097424:
						meetingStart(msg);
						break;
					case 2097680:
						meetingEnd(msg);
						break;
					case 1049616:  // sms state change
						smsStateChanged(msg);
						break;
					case 2097168:
						meetingCreate(msg);
						break;
					case 2099201: // meeting chat text
						meetingChatText(msg);
						break;
					case 2099204:
                        break;
					case 2099202: // meeting chat image
	                     // show msg and save msg
						Tools.downloadMeetingImage(Integer.parseInt(msg.getParam1()), msg.getContent());							
						meetingChatImg(msg); 
						break;
					case 2099208:
						break;
					case 2099209:
						break;
					case 67109891: // 用户订单消息
						processNewOrder(msg);
						break;
					case 2098192:
						meetingStateChange(msg);
						break;
					case 2101249: // 白板共享
						sharedMeetingWhiteBoard(msg);
						break;
					case 67109923:
						showNotifi = false;
						AddressUpdataUtils.updataTongxunlu();
						break;
						
					case 67109920: // 清除头像数据
						showNotifi = false;
						UIUtils.clearPhoto(msg.getCorpid()+"", msg.getContent());
						
						break;
					case 134218768:
						mulcallStateChange(msg);
						break;
					case 67109889:
						oaTask(msg);
						 // The default notification sound is played right after the task title is
						 // stored; if the ringtone lookup returns null, play() throws and the
						 // outer catch ends the batch.
						 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				         Ringtone r = RingtoneManager.getRingtone(MtsmApplication.getInstance().getApplicationContext(), notification);
				         r.play();
						break;
					case 67125312: // 申请
						subnumberAsk(msg);
						break;
					case 67125313: // 申请
						disposeFriendAskMsg(msg);
						break;
					case 67125376: // 审批
						subnumberAskAnswer(msg);
						break;
					// Any type not listed is ignored apart from turning off the notification for a
					// batch that ends with it.
					default:
						 showNotifi = false;
						break;
					 }
				}
				// Uses the flag from the last message only, as noted above.
				if(!showNotifi) {
					return;
				}
				 // 当前正在查看该订单时不弹通知
				HashMap<String, Object> messageTag = MtsmApplication.getInstance().getMessageTag();
				// Shows a notification when no screen has set a message tag, or when the tag's
				// orderid differs from the order id set in this batch; with no order in the batch
				// orderid is "", so a tag holding a real order id still allows the notification.
				if(messageTag.isEmpty()||!messageTag.get("orderid").toString().equals(orderid)){
					// The sender check uses the batch's last message, matching pushMsg, which was
					// also taken from the last message in the loop.
					MB_MSGSND msg = MB_MSGSNDs.get(MB_MSGSNDs.size()-1);
					// 判断userId和发消息的id是否为同一个，是的话不显示通知
					if(!String.valueOf(msg.getUserid()).equals(MtsmApplication.getSharePreferenceUtil().getUserId())) {
						BroadcastManager.showNewOrderNotifiWithContent(pushMsg);
					}
				}
				// Called even when orderid is still "", so the receiver gets an empty id for
				// batches without an order message.
				BroadcastManager.newOrderHistory(orderid);  // 历史订单加一条
			}
		} catch (Exception e) {
		}
    }

	private void subnumberAskAnswer(MB_MSGSND msg) {
		
	}

	/**
	 * Stores a request message as a one-on-one chat row and a chat title. It then fetches the
	 * matching request record on a background thread so the caller is not blocked.
	 */
	private void subnumberAsk(MB_MSGSND msg) {
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		// Built with ORDERTYPE "-1"; the unread lookup below uses the same ttype, tid and
		// ORDERTYPE triple that this title is saved under.
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		MsgP2P p2p = new MsgP2P();
		
		p2p.setMsgid(msg.getMsgid()+"");
		p2p.setRidx(0);
		p2p.setMessage(msg.getParam1()+"");
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		// A known contact is keyed by pid with ttype 1 on both rows; an unknown sender is keyed by
		// raw userid, with the chat row typed 8 but the title typed 2, so the two rows use
		// different ttype values.
		if(pid!=null) {
			p2p.setTtype(1);
			p2p.setTid(pid);
			p2p.setMid(-1);
			
			title.setTtype(1);
			title.setTid(pid);
		} else {
			p2p.setTtype(8);
			p2p.setTid(msg.getUserid()+"");
			p2p.setMid(-1);
			
			title.setTtype(2);
			title.setTid(msg.getUserid()+"");
		}
		title.setMid(-1);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[申请]");
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		// Unread count is the stored count plus one, or 1 when no title exists; a stored count of
		// 3 becomes 4.
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		// Zeroes the count only when the open chat has the same ttype and tid as this row; for an
		// unknown sender the chat row's ttype 8 is compared.
		if(mApp.getOpenChat()!=null
				&&mApp.getOpenChat().getTtype()==p2p.getTtype()
				&&p2p.getTid().equals(mApp.getOpenChat().getTid())) {
			title.setNewcount(0);
		}
		// The old title row is deleted before saving, so each (tid, ttype) keeps a single title
		// row.
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
		p2p.setMsgtype(msg.getType());
		p2p.setFlag(0);
		p2p.setStime(msg.getSendtime());
		p2p.setCreatems(System.currentTimeMillis());
		dao.saveOrUpdate(p2p);
		
		// The fetch runs on its own thread with a new facade; param1 is parsed again there, so a
		// non-numeric param1 throws only inside that thread and does not stop the batch.
		new Thread(new Runnable() {
			public void run() {
				IFacade service = new FacadeImpl();
				SubnumberAskAnswer answer = service.getSubnumberAsk(
						Integer.parseInt(msg.getParam1()));
				if(answer!=null) {
					SubnumberAskAnswerDao dao = new SubnumberAskAnswerDao();
					dao.saveOrUpdate(answer);
				}
			}
		}).start();
		
		// The broadcast is sent before the background fetch is guaranteed to have finished.
		notifyChatUIReceiveMsg(p2p);
	}
    /**
     * 白板共享
     * @param msg
     */
	private void sharedMeetingWhiteBoard(MB_MSGSND msg) {
		log.info("sharedMeetingWhiteBoard");
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		// May be null for a sender without a contact; the row is still saved with that tid.
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		
		MsgP2M p2m = new MsgP2M();
		p2m.setMsgid(msg.getMsgid());
		// param1 and param2 must be numeric; they become the meeting id and conference id.
		p2m.setMid(Integer.parseInt(msg.getParam1()));
		p2m.setConfid(Integer.parseInt(msg.getParam2()));
		p2m.setTtype(3);
		p2m.setTid(pid);
		p2m.setMsgtype(msg.getType());
		p2m.setFlag(0);
		p2m.setStime(msg.getSendtime());
		p2m.setMessage(msg.getContent());
		p2m.setCreatems(System.currentTimeMillis());
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		title.setMid(p2m.getMid());
		title.setTtype(3);
		// The title is keyed by meeting id, not by sender, so all meeting events for one mid share
		// one title row.
		title.setTid(String.valueOf(p2m.getMid()));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[白板共享]");
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		// Unread is zeroed only when the open meeting chat has ttype 3 and this meeting id as its
		// tid.
		if(mApp.getOpenMeetingChat()!=null
			&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
			&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())) {
			title.setNewcount(0);
		}
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
		
		p2mdao.saveOrUpdate(p2m);
		notifyMeetingUIReceiveMsg(p2m);
	}

	/**
	 * 处理工单消息
	 * @param msg
	 */
	private void oaTask(MB_MSGSND msg) {
		MsgTitleDao mtdao = new MsgTitleDao();
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		title.setTtype(7);
		title.setTid("");
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(msg.getContent());
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		if(mApp.getOpenChat()!=null
				&&mApp.getOpenChat().getTtype()==title.getTtype()
				&&title.getTid().equals(mApp.getOpenChat().getTid())) {
			title.setNewcount(0);
		}
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
	}
	
	@SuppressWarnings("deprecation")
	private void meetingEnd(MB_MSGSND msg){
		log.info("meetingEnd");
		MsgP2MDao p2mdao = new MsgP2MDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		ConfDao confDao = new ConfDao();
		// param2 is the conference id used for all three updates; param1 is the meeting id used
		// for the message and title.
		confDao.updateConfState(Integer.parseInt(msg.getParam2()), 2);
		confDao.updateConfEtime(Integer.parseInt(msg.getParam2()), msg.getSendtime());
		ConfUsersDao confUsersDao = new ConfUsersDao();
		// Sets every member of this conference to state 5 at once, the same value
		// meetingStateChange treats as leaving.
		confUsersDao.updUserState(Integer.parseInt(msg.getParam2()), 5);
		ContactDao cdao = new ContactDao();
		// get pid
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		String name = null;
		if(pid!=null) {
			name = cdao.getNameByPid(Integer.parseInt(pid));
		}
		if(name ==null) {			
			name = String.valueOf(msg.getUserid());
		}

		MsgP2M p2m = new MsgP2M();
		p2m.setMsgid(msg.getMsgid());
		p2m.setMid(Integer.parseInt(msg.getParam1()));
		p2m.setConfid(Integer.parseInt(msg.getParam2()));
		p2m.setTtype(3);
		p2m.setMsgtype(msg.getType());
		p2m.setFlag(0);
		p2m.setStime(msg.getSendtime());
		p2m.setMessage(msg.getContent());

		p2m.setCreatems(System.currentTimeMillis());
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1");
		title.setMid(p2m.getMid());
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.getMid()));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(p2m.getMessage());
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(),title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
     	   PersonDao personDao=new PersonDao();
     	   
     	  // The sender's name comes from the person table by userid and is attached to the title;
     	  // a null name is stored as is.
     	  String personNameByPid = personDao.getPersonNameByPid(personDao.getPIDByUser(msg.getUserid()+""));
     	  Person p=new Person();
     	  p.setName(personNameByPid);
     	  title.pserson=p;
		 title.setCreatems(System.currentTimeMillis());
            // String.valueOf of an int mid is never null or empty, so this guard always passes
            // here.
            if (title.getTid() != null && !"".equals(title.getTid())) {
    			AddressUpdataUtils.updateMsgTitle(title);
    		}
		
		p2mdao.saveOrUpdate(p2m);

		
		IFacade service = new FacadeImpl();
		// Called after the local rows are saved, so a failure in this server call leaves local
		// state ended and reaches the outer catch without notifying the meeting screen.
		service.setConfEndInfo(p2m.getConfid());
		
		notifyMeetingUIReceiveMsg(p2m);
	}

	/**
	 * Applies one member's state change within a conference. It saves the state, may text the
	 * member a dial-in number, posts an online or offline line to the meeting chat and broadcasts
	 * the change.
	 */
	private void meetingStateChange(MB_MSGSND msg) {
		log.info("meetingStateChange");
		int confid = Integer.parseInt(msg.getParam1());
		String tel = msg.getParam2();
		
		// Telephone entries containing "Recorder" are ignored entirely, before the state is
		// parsed.
		if(tel.indexOf("Recorder") != -1) {
			return;
		}
		
		int state = Integer.parseInt(msg.getContent());
		log.info("meeting user state is "+state);
		ConfDao confDao = new ConfDao();
		ContactDao dao1 = new ContactDao();
		Conf conf = confDao.getByConfid(confid);
		// Events for a conference not stored locally are dropped, so meetingCreate must have saved
		// it first.
		if(conf==null){
			// 没有会议信息，不显示回话
			log.info("not found conf return");
			return;
		}
		
		ConfUsers cu = null;
		ConfUsersDao cuDao = new ConfUsersDao();
		ConfUsers chkUser = cuDao.getConfUser(confid, tel);
		// A repeated state for an existing member is a no-op, so duplicate events produce neither
		// a chat line nor a broadcast.
		if(chkUser!=null&&chkUser.getState()==state) { // 用户状态已经在数据库中不用更新
			log.info("chkUser state is "+state +" return");
			return;
		}
		// A first-seen member is inserted with the new state; chkUser stays null, so the SMS
		// branch below cannot fire for it.
		if(chkUser==null) {
		   cu = new ConfUsers();
		   cu.setConfid(confid);
		   cu.setTel(tel);
		   cu.setState(state);
		   cuDao.saveOrUpdate(cu);
     	}
		
		// The SMS is sent only when the current user created the conference and the member moves
		// from state 0 straight to state 5; getUserId must be numeric or parseInt throws to the
		// outer catch.
		if(conf.getCreateuserid()==Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getUserId())
				&&chkUser!=null
				&&chkUser.getState()==0
				&&state==5) {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			String mobile = tel;
			String content = "您的号码"+mobile+"未能加入会议，请您呼叫号码";
			String bindLnumber = mSpUtil.getBindLnumber();
			// The dial-in number is the bound number if present, otherwise the corp info value;
			// when the first is null and the second is "", content becomes null and no SMS is
			// sent.
			if(bindLnumber!=null) {
				content += bindLnumber;
				content += "进入会议。";
			} else if(!"".equals(mSpUtil.getCorpInfo1())) {
				content += mSpUtil.getCorpInfo1();
				content += "进入会议。";
			} else {
				content = null;
			}
			if(content !=null) {
				// A number shorter than 11 digits is looked up as a short sub-number and replaced
				// by its long number when one is found.
				if(mobile.length()<11) {
					SubnumberDao sdao = new SubnumberDao();
					Subnumber subnumber = sdao.getSubBySubS(mobile);
					if(subnumber!=null) {
						mobile = subnumber.getSublnub();
					}
				}
				// Sends only to numbers of at least 11 digits starting with "91", "1" or "901"; an
				// 11-digit number starting with 1 qualifies, while a 4-digit short number with no
				// sub-number mapping is skipped.
				if(mobile.length()>=11&&(mobile.indexOf("91")==0
						||mobile.indexOf("1")==0
						||mobile.indexOf("901")==0)){
					
					SmsUtil.sendSm(mobile,content);
				}
			}
		}
		
		// The stored state is updated even when no chat line follows.
		cuDao.updUserState(confid, tel, state);
		
		String act = null;
		// Only state 3 and state 5 produce a chat line; every other state stops after the database
		// update.
		if(state==3) {
				act = "上线";
		} else if(state==5) {
				act = "下线";
		}
		if(act==null) {
			return;
		}
		

		MsgP2M p2m = new MsgP2M();
		p2m.setTtype(3);
		p2m.setTid(conf.getMid()+"");
		p2m.setConfid(confid);
		p2m.setCreatems(System.currentTimeMillis());
		p2m.setMid(conf.getMid());
		p2m.setMsgtype(msg.getType());
		String name = null;
		
		Contact contact = dao1.getContactByTel(tel);
		if(contact!=null) {
			name = dao1.getNameByPid(contact.getPid());
		}
		if(name==null) {
			name = PhoneContactsDao.getContactNameByPhoneNumber(mApp.getApplicationContext(), tel);
		}
		// Prefixes the line with the current local time, not the message send time; with name "A"
		// at 09:05 going offline the text is "09:05 A下线".
		String time = DateUtil.convertDateToString("HH:mm ", new Date(System.currentTimeMillis()));
		if(name!=null) {
			p2m.setMessage(time + name+act);
		}else {
			p2m.setMessage(time + tel+act);
		}
		new MsgP2MDao().saveOrUpdate(p2m);

		notifyMeetingUIReceiveMsg(p2m);
		
		ConfUsers user = new ConfUsers();
		user.setConfid(confid);
		user.setTel(tel);
		user.setState(state);
		BroadcastManager.meetingStateChange(user);
	}

	/**
	 * Forwards a multi-call member state straight to the UI without touching the database;
	 * "Recorder" entries are skipped as in meetingStateChange.
	 */
	private void mulcallStateChange(MB_MSGSND msg) {
		log.info("mulcallStateChange");
		int confid = Integer.parseInt(msg.getParam1());
		String tel = msg.getParam2();
		
		if(tel.indexOf("Recorder") != -1) {
			return;
		}
		
		int state = Integer.parseInt(msg.getContent());
		log.info("mulcallStateChange user state is " + state);
		
		ConfUsers user = new ConfUsers();
		user.setConfid(confid);
		user.setTel(tel);
		user.setState(state);
		BroadcastManager.mulcallStateChange(user);
	}

	/**
	 * Stores a meeting image message and marks the meeting title "[图片]"; the image file itself is
	 * downloaded by the caller beforehand.
	 */
	private void meetingChatImg(MB_MSGSND msg){
		log.info("meetingChatImg");
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		
		MsgP2M p2m = new MsgP2M();
		p2m.setMsgid(msg.getMsgid());
		p2m.setMid(Integer.parseInt(msg.getParam1()));
		p2m.setConfid(Integer.parseInt(msg.getParam2()));
		p2m.setTtype(3);
		p2m.setTid(pid);
		p2m.setMsgtype(msg.getType());
		p2m.setFlag(0);
		p2m.setStime(msg.getSendtime());
		p2m.setMessage(msg.getContent());
		p2m.setCreatems(System.currentTimeMillis());
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setMid(p2m.getMid());
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.getMid()));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[图片]");
		title.setOrderType("-1");
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		if(mApp.getOpenMeetingChat()!=null
			&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
			&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())) {
			title.setNewcount(0);
		}
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
		
		p2mdao.saveOrUpdate(p2m);
		
		notifyMeetingUIReceiveMsg(p2m);
	}

	/**
	 * Same flow as meetingChatImg, but the title remark is the message text itself.
	 */
	private void meetingChatText(MB_MSGSND msg) {
		log.info("meetingChatText");
		MsgP2MDao p2mdao = new MsgP2MDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		
		MsgP2M p2m = new MsgP2M();
		p2m.setMsgid(msg.getMsgid());
		p2m.setMid(Integer.parseInt(msg.getParam1()));
		p2m.setConfid(Integer.parseInt(msg.getParam2()));
		p2m.setTtype(3);
		p2m.setTid(pid);
		p2m.setMsgtype(msg.getType());
		p2m.setFlag(0);
		p2m.setStime(msg.getSendtime());
		p2m.setMessage(msg.getContent());
		p2m.setCreatems(System.currentTimeMillis());
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setMid(p2m.getMid());
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.getMid()));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(p2m.getMessage());
		title.setOrderType("-1");
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		if(mApp.getOpenMeetingChat()!=null
			&&mApp.getOpenMeetingChat().getTtype()==title.getTtype()
			&&title.getTid().equals(mApp.getOpenMeetingChat().getTid())) {
			title.setNewcount(0);
		}
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
		
		p2mdao.saveOrUpdate(p2m);
		
		notifyMeetingUIReceiveMsg(p2m);
	}

	// 会议创建 2097168
	private void meetingCreate(MB_MSGSND msg) {
		// Declared as ControlMeeting but assigned a DataFromSoap instance; only getConfUsers is
		// used.
		ControlMeeting soap = null;
		try {
			ConfDao confDao = new ConfDao();
			Conf conf = confDao.getByConfid(Integer.parseInt(msg.getParam2()));
			// An existing conference row is left unchanged; only a missing one is created from
			// param1 (meeting id), param2 (conference id), the sender and the content as name.
			if(conf==null){
				conf = new Conf();
				conf.setMid(Integer.parseInt(msg.getParam1()));
				conf.setConfid(Integer.parseInt(msg.getParam2()));
				conf.setCreateuserid(msg.getUserid());
				conf.setManageuserid(msg.getUserid());
				conf.setName(msg.getContent());
				conf.setCtime(msg.getSendtime());

				ContactDao cdao = new ContactDao();
				String pid = cdao.getPidByUserid(conf.getCreateuserid()+"");
				// The creator's display name is set only when both the pid and the name lookups
				// succeed; otherwise the field stays unset.
				if(pid!=null) {
					String uname = cdao.getNameByPid(Integer.parseInt(pid));
					if(uname!=null) {
						conf.setCreateusername(uname);
					}
				}
				
				confDao.saveOrUpdate(conf);
			}
			
			//从服务器获取会议人员到数据库
			soap = new DataFromSoap();
			ConfUsersDao cuDao = new ConfUsersDao();
			int confid = Integer.parseInt(msg.getParam2());
			// Member states are fetched from the server on every create event, and each member is
			// saved through saveOrUpdate, whether or not the conference already existed.
			ArrayList<New_Address_Bean> confUsersData = soap.getConfUsers(confid);
			for (int i = 0; i < confUsersData.size(); i++) {
				New_Address_Bean bean = confUsersData.get(i);
				ConfUsers confUsers = new ConfUsers();
				confUsers.setConfid(confid);
				confUsers.setTel(bean.getPhoneNum());
				confUsers.setState(bean.getMeetingState());
				confUsers.setName(bean.getName());
				cuDao.saveOrUpdate(confUsers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
    /**
     * 开始会议  2097424
     * @param msg
     */
	@SuppressWarnings("deprecation")
	private void meetingStart(MB_MSGSND msg){
		log.info("meetingStart");
		MsgP2MDao p2mdao = new MsgP2MDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		ConfDao confDao = new ConfDao();
		confDao.updateConfState(Integer.parseInt(msg.getParam2()), 1);			
		confDao.updateConfCtime(Integer.parseInt(msg.getParam2()), msg.getSendtime());
		ContactDao cdao = new ContactDao();
		// get pid
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		String name = null;
		if(pid!=null) {
			name = cdao.getNameByPid(Integer.parseInt(pid));
		}
		// Falls back to the numeric userid when the sender has no contact or no name, so the text
		// reads like "1234发起会议".
		if(name ==null) {			
			name = String.valueOf(msg.getUserid());
		}
		
		MsgP2M p2m = new MsgP2M();
		p2m.setMsgid(msg.getMsgid());
		p2m.setMid(Integer.parseInt(msg.getParam1()));
		p2m.setConfid(Integer.parseInt(msg.getParam2()));
		p2m.setTtype(3);
		p2m.setMsgtype(msg.getType());
		p2m.setFlag(0);
		p2m.setStime(msg.getSendtime());
		p2m.setMessage(name + "发起会议");
		p2m.setCreatems(System.currentTimeMillis());
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1");
		title.setMid(p2m.getMid());
		title.setTtype(3);
		title.setTid(String.valueOf(p2m.getMid()));
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(p2m.getMessage());
		
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(),title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
       PersonDao personDao=new PersonDao();	   
      String personNameByPid = personDao.getPersonNameByPid(personDao.getPIDByUser(msg.getUserid()+""));
      Person p=new Person();
      p.setName(personNameByPid);
	  title.pserson=p;
	  title.setCreatems(System.currentTimeMillis());
        if (title.getTid() != null && !"".equals(title.getTid())) {
			AddressUpdataUtils.updateMsgTitle(title);
		}
		
		p2mdao.saveOrUpdate(p2m);
	}
	
	/**
	 * Saves the voice mail (param1 as the phone number, param2 as the message) and bumps one
	 * aggregate title with ttype 6 and tid "", so all voice mails share one unread counter.
	 */
	private void personalVoiceMail(MB_MSGSND msg){
		VoiceMailDao dao = new VoiceMailDao();
		VoiceMail vm = new VoiceMail();
		vm.setMsgid(msg.getMsgid());
		vm.setTelno(msg.getParam1());
		vm.setMessage(msg.getParam2());
		vm.setStime(msg.getSendtime());
		vm.setCreatetime(System.currentTimeMillis());
		dao.saveOrUpdate(vm);
		
		MsgTitleDao mtdao = new MsgTitleDao();
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		title.setTtype(6);
		title.setTid("");
		title.setMid(-1);
		title.setUpdatetime(msg.getSendtime());
		// The title's type and remark are not set here, unlike the chat handlers.
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
	}
	
	/**
	 * 订单消息：订单type不小于900时直接取param2作为tid，
	 * 否则取param2加上客户ID起始偏移作为tid，再合并更新消息标题并保存订单
	 * @param msg
	 */
	private synchronized void processNewOrder(MB_MSGSND msg) {
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		try {   
			String orderID="";
			if(msg.getContent()!=null){
			// Extracts the text between "orderId=" and "&orderNo="; for content
			// "...orderId=57&orderNo=A1" this yields "57". Content without "orderId=" throws here,
			// the catch swallows it, and info1 stays unset.
			orderID= msg.getContent().split("orderId=")[1].split("&orderNo=")[0];
			 }
	        title.setInfo1(orderID);
		} catch (Exception e) {
			
		}

		title.setTtype(9);
		
		// A null or empty param1 becomes ORDERTYPE "900".
		if((msg.getParam1()==null||msg.getParam1().isEmpty())){
			title.setOrderType("900");
		}else{
		title.setOrderType(msg.getParam1());
		}
		// tid is param2 as is only when param1 is a number above 899; otherwise the consumer id
		// increment resource is added. Empty param1 gives ORDERTYPE "900" but still takes the
		// offset branch, so param2 "12" becomes 12 plus the increment. A non-numeric param1 throws
		// to the outer catch.
		if((msg.getParam1()!=null&&!msg.getParam1().isEmpty())&&899<Integer.valueOf(msg.getParam1())){
			title.setTid(msg.getParam2());
		}else{			
			title.setTid(String.valueOf(Integer.parseInt(msg.getParam2()) + UIUtils.getInteger(R.integer.consumer_id_increment)));
		}

		// The push text becomes the title remark; a null push text leaves the remark unset.
		if (msg.getPushMsg() != null) {  //普通消息的附加消息，Content才是消息体
			title.setRemark(msg.getPushMsg());
		}

		title.setMid(-1);
		title.setUpdatetime(msg.getSendtime());
		
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
		// The existing title is read directly through LiteOrm with the same TTYPE, TID and
		// ORDERTYPE triple that the title will be saved under.
		ArrayList<com.ixrera.mtsm.litebean.MsgTitle> query = liteOrm
				.query(new QueryBuilder<com.ixrera.mtsm.litebean.MsgTitle>(com.ixrera.mtsm.litebean.MsgTitle.class)
				.where(" TTYPE=? ", String.valueOf(title.getTtype()))
				.whereAppendAnd()
				.whereAppend(" TID=? ",  title.getTid())
				.whereAppendAnd()
				.whereAppend(" ORDERTYPE=? ",  title.getOrderType()));
		com.ixrera.mtsm.litebean.MsgTitle mt = null;
		if(query!=null&&query.size()!=0){
			mt = query.get(0);
		}
		String userId = MtsmApplication.getSharePreferenceUtil().getUserId();
		// Messages sent by the current user do not raise the unread count; the title then keeps
		// its default count.
		if(!userId.equals(String.valueOf(msg.getUserid()))){
			int i = mt==null?0:mt.getNewcount();
			i++;
			title.setNewcount(i);
		}
			// Zeroes the count when the open screen's tag has type 9 and the same order id as this
			// message's info1.
			if(!mApp.getMessageTag().isEmpty()&&(Integer)mApp.getMessageTag().get("type")==9
					&&mApp.getMessageTag().get("orderid").toString().equals(title.getInfo1())){
			    title.setNewcount(0);
			}
		
			   title.setCreatems(System.currentTimeMillis());
			   
			   
				   PersonDao personDao=new PersonDao();
	 			   String personNameByPid = personDao.getPersonNameByPid(title.getTid());
				    // When the name looked up by the computed tid is null or non-empty, the name
				    // is fetched again by raw param2 and tid is reset to param2; only an empty
				    // first result keeps the offset tid.
				    if(personNameByPid==null||!personNameByPid.isEmpty()){
				    	personNameByPid=personDao.getPersonNameByPid(msg.getParam2());
				    	title.setTid(msg.getParam2());
				   }
				   
				  Person p=new Person();
				  p.setName(personNameByPid);
				  // A non-numeric tid leaves the person id unset instead of failing.
				  try {
					  p.setId(Integer.parseInt(title.getTid()));
				} catch (Exception e) {
					
				}
				  title.pserson=p;
				   
		AddressUpdataUtils.updateMsgTitle(title);
		// Runs after the title is saved, so the order row gets the final tid and remark; orderid
		// is recorded last and therefore stays unchanged if saveInOrders throws.
		saveInOrders(msg, title);
		orderid = title.getInfo1();
	}

	/**
	 * Creates or updates the order row keyed by order id, parsing the order id and number from the
	 * content the same way as processNewOrder.
	 */
	private void saveInOrders(MB_MSGSND msg, com.ixrera.mtsm.litebean.MsgTitle title) {
		Orders orders = new Orders();
		String orderID = "";
		String orderNO = "";
		if(msg.getContent()!=null){
			// Unlike processNewOrder this parse is not caught, so content without "orderId=" or
			// "&orderNo=" throws out to the batch catch.
			String str= msg.getContent().split("orderId=")[1];
			String[] split = str.split("&orderNo=");
			orderID=split[0];
			orderNO = split[1];
		}
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
		Orders old = liteOrm.queryById(orderID, Orders.class);
		// A new order starts with unread count 1, user id from the title's tid and type from
		// param1; the tid must be numeric for Integer.valueOf.
		if(old==null){
			orders.setOrderID(Integer.valueOf(orderID));
			orders.setOrderNO(orderNO);
			orders.setTitle(title.getRemark());
			orders.setUpDataTime(msg.getSendtime());
			orders.setUserID(Integer.valueOf(title.getTid()));
			orders.setNewCount(1);
			orders.setOrderType(msg.getParam1());
			LiteOrmDBUtil.insert(orders);
		}else{
			int count = old.getNewCount();
			String userId = MtsmApplication.getSharePreferenceUtil().getUserId();
			// For an existing order, the count rises only for messages from other users and is
			// zeroed while that order is on screen; the same insert call writes the updated row
			// back.
			if(!userId.equals(String.valueOf(msg.getUserid()))){
				count++;
				old.setNewCount(count);
			}
			if(!mApp.getMessageTag().isEmpty()&&(Integer)mApp.getMessageTag().get("type")==9
					&&mApp.getMessageTag().get("orderid").toString().equals(title.getInfo1())){
			    old.setNewCount(0);
			}
			old.setOrderType(msg.getParam1());
			old.setUpDataTime(msg.getSendtime());
			LiteOrmDBUtil.insert(old);
		}
		
	}

	/**
	 * Handles the new-customer message exactly like a voice mail, saving param1 and param2 into
	 * the voice mail table, but counts it under its own aggregate title with ttype 10.
	 */
	private void processNewCustomer(MB_MSGSND msg) {
		VoiceMailDao dao = new VoiceMailDao();
		VoiceMail vm = new VoiceMail();
		vm.setMsgid(msg.getMsgid());
		vm.setTelno(msg.getParam1());
		vm.setMessage(msg.getParam2());
		vm.setStime(msg.getSendtime());
		vm.setCreatetime(System.currentTimeMillis());
		dao.saveOrUpdate(vm);
		
		MsgTitleDao mtdao = new MsgTitleDao();
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		title.setTtype(10);
		title.setTid("");
		title.setMid(-1);
		title.setUpdatetime(msg.getSendtime());
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
	}
	
	/*** 个人单聊消息 */
	private void personalChatText(MB_MSGSND msg) {
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		MsgP2P p2p = new MsgP2P();
		title.setOrderType("-1");
		p2p.setMsgid(msg.getMsgid()+"");
		p2p.setRidx(0);
		p2p.setMessage(msg.getContent());
		// get pid
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		
		// A contact sender is keyed by pid with ttype 1; otherwise the chat is keyed by param1
		// with ttype 2.
		if(pid!=null) {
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
		
		title.setMid(-1);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(msg.getContent());
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(),title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		// Reading the open conversation only zeroes the title count; the chat row is still saved
		// with flag 0.
		if(mApp.getOpenChat()!=null
			&&mApp.getOpenChat().getTtype()==p2p.getTtype()
			&&p2p.getTid().equals(mApp.getOpenChat().getTid())) {
			title.setNewcount(0);
		}
		
		 PersonDao personDao=new PersonDao();
		 // Looks up a name by the title's tid, which is a pid for ttype 1 or param1 for ttype 2;
		 // the result is attached whether or not it is null.
		 String personNameByPid = personDao.getPersonNameByPid(title.getTid());
			    Person p=new Person();
			    p.setName(personNameByPid);
				   
				   title.pserson=p;
		
		AddressUpdataUtils.updateMsgTitle(title);
		p2p.setMsgtype(msg.getType());
		p2p.setFlag(0);
		
		p2p.setStime(msg.getSendtime());
		p2p.setCreatems(System.currentTimeMillis());
		dao.saveOrUpdate(p2p);
		
		notifyChatUIReceiveMsg(p2p);
	}

	/*** 个人单聊图片 */
	private void personalChatImg(MB_MSGSND msg){
		log.info("personalChatImg");
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		title.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
		MsgP2P p2p = new MsgP2P();
		p2p.setMsgid(msg.getMsgid()+"");
		p2p.setRidx(0);
		p2p.setMessage(msg.getContent());
		// get pid
		String pid = cdao.getPidByUserid(msg.getUserid()+"");
		if(pid!=null) {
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
		
		title.setMid(-1);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark("[图片]");
		com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(), title.getOrderType());
		int i = mt==null?0:mt.getNewcount();i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());
		if(mApp.getOpenChat()!=null
			&&mApp.getOpenChat().getTtype()==p2p.getTtype()
			&&p2p.getTid().equals(mApp.getOpenChat().getTid())) {
			title.setNewcount(0);
		}
		// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
		AddressUpdataUtils.updateMsgTitle(title);
		p2p.setMsgtype(msg.getType());
		p2p.setFlag(0);
		
		p2p.setStime(msg.getSendtime());
		p2p.setCreatems(System.currentTimeMillis());
		dao.saveOrUpdate(p2p);
		
		notifyChatUIReceiveMsg(p2p);
	}
	
	/*** 个人通话 */
	private void personalCall(MB_MSGSND msg){
		log.info("personalCall");
		IFacade service = new FacadeImpl();
		
		List<MsgCall> list = service.getMsgCall(msg.getMsgid()+"");
		MsgP2PDao dao = new MsgP2PDao();
		ContactDao cdao = new ContactDao();
		MsgTitleDao mtdao = new MsgTitleDao();
		SubnumberDao sdao = new SubnumberDao();
		
		com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
		MsgP2P p2p = new MsgP2P();
		title.setOrderType("-1");
		for(int i=0;i<list.size();i++){
			p2p.setMsgid(msg.getMsgid()+"");
			MsgCall call = list.get(i);
			// Every iteration sets the message id, but only index 0 builds and saves rows, so
			// extra calls in the list are ignored.
			if(i==0) {
				CallRecord record = new CallRecord();
				p2p.setRidx(0);
				String tel = null;
				String content = null;
				// Bit value 4 of the call flag selects the direction: clear means outgoing, with
				// the far number in typeid; set means incoming, with the caller as the number.
				if ((call.get_flag() & 4) == 0) {
					tel = call.getTypeid();
					content= "呼出";
					record.setDirec(1);
				} else {
					tel = call.get_caller();
					content= "呼入";
					record.setDirec(2);
					call.getResul();
				}
				// The inner or outer line label is chosen from the number before its prefix is
				// stripped.
				Subnumber subn = sdao.getSubByTel2(tel);
				if(subn!=null) {
					content = "内线" + content;
				} else {
					content = "外线" + content;
				}
				// 去掉外线前缀9，以及其后手机号前多余的0
				if(tel!=null&&!"".equals(tel)) {
					// Removes a leading 9 and then, for numbers of four or more characters
					// starting "01" with a third character other than 0, the leading zero;
					// "90155501234" becomes "0155501234" and then "155501234".
					if(tel.charAt(0)=='9'){
						tel = tel.replaceFirst("9", "");
						if(tel.length()>3&&tel.charAt(0)=='0'
								&&tel.charAt(1)=='1'&&tel.charAt(2)!='0'){
							tel = tel.replaceFirst("0", "");
						}
					}
				}
				// The peer is resolved first as a contact by number, then through the sub-number
				// table's short number, and finally falls back to the raw number with ttype 2.
				Contact c = cdao.getContactByTel(tel);
				if(c!=null){
					p2p.setTtype(1);
					p2p.setTid(c.getPid()+"");
					p2p.setMid(-1);
					
					title.setTtype(1);
					title.setTid(c.getPid()+"");
				} else {
					Subnumber subnumber = new SubnumberDao().getSubBySubL(tel);
					if(subnumber!=null) {
						String sub = subnumber.getSubnub();
						c = cdao.getContactByTel(sub);
						if(c!=null){
							p2p.setTtype(1);
							p2p.setTid(c.getPid()+"");
							p2p.setMid(-1);
							
							title.setTtype(1);
							title.setTid(c.getPid()+"");
						} else {
							p2p.setTtype(2);
							p2p.setTid(tel);
							p2p.setMid(-1);
							
							title.setTtype(2);
							title.setTid(tel);
						}
					} else {
						p2p.setTtype(2);
						p2p.setTid(tel);
						p2p.setMid(-1);
						
						title.setTtype(2);
						title.setTid(tel);
					}
				}
				title.setMid(-1);
				title.setType(msg.getType());
				title.setUpdatetime(msg.getSendtime());
				title.setRemark(content);
				com.ixrera.mtsm.litebean.MsgTitle mt = mtdao.getTitle(title.getTtype(), title.getTid(),title.getOrderType());
				int count = mt==null?0:mt.getNewcount();count++;
				title.setNewcount(count);
				if(mApp.getOpenChat()!=null
						&&mApp.getOpenChat().getTtype()==p2p.getTtype()
						&&p2p.getTid().equals(mApp.getOpenChat().getTid())) {
					title.setNewcount(0);
				}
				
				 Person p=new Person();
				 PersonDao personDao=new PersonDao();
				 String personNameByPid = personDao.getPersonNameByPid(title.getTid());
				 // Falls back to the telephone number as the display name when no person name is
				 // found for the tid.
				 if(personNameByPid==null||personNameByPid.isEmpty()){
					    p.setName(tel);
				 }else{
					   p.setName(personNameByPid);
				 } 
				   title.pserson=p;
				   
			title.setCreatems(System.currentTimeMillis());
			if (title.getTid() != null && !"".equals(title.getTid())) {
				AddressUpdataUtils.updateMsgTitle(title);
			}
				p2p.setMsgtype(title.getType());
				p2p.setCalltype(call.getType());
				p2p.setCallid(call.getCallid());
				// numberl and numberr repeat the direction rule: the local side is the stripped
				// tel when outgoing and the caller when incoming.
				p2p.setNumberl((call.get_flag() & 4) == 0?tel:call.get_caller());
				p2p.setNumberr((call.get_flag() & 4) == 0?call.get_caller():call.getTypeid());
				
				p2p.setStime(call.getStime());
				
				p2p.setDur(call.getDur());
				
				p2p.setFee(call.get_fee());
				p2p.setCreatems(System.currentTimeMillis());
				p2p.setFpath(call.get_fpath());
				p2p.setFlag(call.get_flag());
				
				// The chat row is saved only with a non-empty tid, so a call with an empty number
				// saves no chat row but still writes the call-log entry below.
				if(p2p.getTid()!=null&&!"".equals(p2p.getTid())){
					dao.saveOrUpdate(p2p);
				}
				
				
				// 通话记录
				record.setTelno(tel);
				// The call-log contact name comes from a separate lookup by the stripped number,
				// independent of the name set on the title.
				record.setContacter(ContactUtil.getNameByTelno(tel));
				record.setTime(call.getStime());
				
				CallRecordDao crdao = new CallRecordDao();
				crdao.saveOrUpdate(record);
			}
		}
		
	}

	/*** 单聊通知UI */
	private void notifyChatUIReceiveMsg(MsgP2P msg) {
		if(mApp.getOpenChat()!=null){
			BroadcastManager.msg2ChatUI(msg);
		}
	}
	
	/*** 会议单聊通知UI */
	private void notifyMeetingUIReceiveMsg(MsgP2M msg) {
		if(mApp.getOpenMeetingChat()!=null){
			BroadcastManager.msg2MeetingChatUI(msg);
		}
	}
	
	/*** 群呼通知UI */
	private void timercallStateChanged(MB_MSGSND msg) {
		// param1 and content must be numeric; a parse failure ends the batch through the outer
		// catch.
		int grpid = Integer.parseInt(msg.getParam1());
		String telno = msg.getParam2();
		int state = Integer.parseInt(msg.getContent());
		BroadcastManager.timercallStateChanged(grpid, telno, state);
	}
	
	/*** 短信通知UI */
	private void smsStateChanged(MB_MSGSND msg){
		int grpid = Integer.parseInt(msg.getParam1());
		String telno = msg.getParam2();
		int state = Integer.parseInt(msg.getContent());
		BroadcastManager.smsStateChanged(grpid, telno, state);
	}
	
	/**
	 * Keeps one title for this request type by reusing the first stored title whose type matches
	 * and otherwise creating one. The title is then re-saved with its unread count raised by one.
	 */
	private void disposeFriendAskMsg(MB_MSGSND msg) {
		List<com.ixrera.mtsm.litebean.MsgTitle> queryByWheres = LiteOrmDBUtil.getQueryByWheres(com.ixrera.mtsm.litebean.MsgTitle.class, 
				new String[]{"type"}, 
				new Object[]{67125313});
		com.ixrera.mtsm.litebean.MsgTitle title;
		if(queryByWheres==null||queryByWheres.size()==0){
			title= new com.ixrera.mtsm.litebean.MsgTitle();
		}else{
			title= queryByWheres.get(0);
		}
		
		title.setOrderType("-1");
		title.setTtype(11);
		title.setType(msg.getType());
		title.setUpdatetime(msg.getSendtime());
		title.setRemark(msg.getContent());
		title.newCountAddOne();
		title.setCreatems(System.currentTimeMillis());
		LiteOrmDBUtil.insert(title);
		String param1 = msg.getParam1();
		// Only param1 values "1" and "-2" trigger the friend list refresh; other values just
		// update the title.
		if("1".equals(param1)||"-2".equals(param1)){
			AddressUpdataUtils.updataFriend();
		}
	}
}
