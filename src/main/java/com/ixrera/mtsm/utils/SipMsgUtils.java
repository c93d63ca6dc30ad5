/*
 * Handles one incoming order message for a tid. It builds a conversation title whose unread count
 * is one more than the stored count. It saves that title together with the sender's name, then
 * saves the message record. It then broadcasts the message to the chat UI and shows a new-order
 * notification unless the message tag points at this same conversation. Last, it refreshes the
 * order history.
 */
package com.ixrera.mtsm.utils;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm2.mobile.BroadcastManager;

import java.util.HashMap;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 消息接收处理工具
 */
public class SipMsgUtils {

	public static void disposeMsgP2p(String tid, String msg) {
		MsgP2P msgP2P;
		MsgP2PDao msgP2PDao = new MsgP2PDao();
		msgP2P = new MsgP2P();
		MsgTitle title = new MsgTitle();
		MsgTitleDao mtdao = new MsgTitleDao();
		title.setOrderType("-1");
		if (tid != null) {
			title.setTtype(1);
			title.setTid(tid);
		} else {
			title.setTtype(2);
			title.setTid(tid);
		}
		title.setMid(-1);
		title.setUpdatetime(UIUtils.getDate());
		title.setTtype(1);
		title.setRemark(msg);
		// Looked up with the same type, tid and order type "-1" that are saved, so repeated
		// messages add to one title's count.
		MsgTitle mt = mtdao.getTitle(title.getTtype(),
				title.getTid(),title.getOrderType());
		int i = 0;
		if (mt == null) {
			i = 0;
		} else {
			i = mt.getNewcount();
		}
		// A stored count of 2 becomes 3; with no stored title the count starts at 1.
		i++;
		title.setNewcount(i);
		title.setCreatems(System.currentTimeMillis());

		HashMap<String, Object> messageTag = MtsmApplication.getInstance()
				.getMessageTag();
		// A tag of type 1 with this tid resets the unread count to 0.
		if (!messageTag.isEmpty()) {
			if ((Integer) messageTag.get("type") == 1
					&& messageTag.get("orderid").toString().equals(tid)) {
				title.setNewcount(0);
			}
		}

		PersonDao personDao = new PersonDao();
		String personNameByPid = personDao.getPersonNameByPid(title.getTid());
		Person p = new Person();
		p.setName(personNameByPid);
		title.pserson = p;
		AddressUpdataUtils.updateMsgTitle(title);
		msgP2P.setRidx(0);
		msgP2P.setTtype(1);
		msgP2P.setTid(tid);
		msgP2P.setMid(-1);
		// 订单消息类型
		msgP2P.setMsgtype(1050625);
		msgP2P.setFlag(1);
		// Reuses the title's update time so the title and the message carry the same timestamp.
		msgP2P.setStime(title.getUpdatetime());
		msgP2P.setCreatems(System.currentTimeMillis());
		msgP2P.setMessage(msg);
		msgP2PDao.saveOrUpdate(msgP2P);

		BroadcastManager.msg2ChatUI(msgP2P);
		// Skips the notification under the same tag match that zeroed the count; the chat
		// broadcast and the history refresh happen either way.
		if (messageTag.isEmpty()
				|| (Integer) messageTag.get("type") != msgP2P.getTtype()
				|| !messageTag.get("orderid").toString().equals(tid)) {
			BroadcastManager.showNewOrderNotifiWithContent(msg);
		}
		BroadcastManager.newOrderHistory("");
	}
}
