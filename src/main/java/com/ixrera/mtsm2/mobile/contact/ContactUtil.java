/*
 * Static helpers that look a phone number up in the local contact, sub-number and relay tables:
 * whether it belongs to the current user, which name it maps to, and whether it counts as a
 * corporate number, plus a text colour chosen from that last check.
 */
package com.ixrera.mtsm2.mobile.contact;

import com.ixrera.mts.mobile.contacts.ContactsUtil;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.RelayDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;

public class ContactUtil {
	
	/**
	 * Opaque ARGB colours returned by phoneTextColor, the first for numbers isCorpPhone accepts
	 * and the second for all others.
	 */
	public static final int corpPhoneColor = 0xFF808080;
	
	public static final int corpPhoneColorNot = 0xFFFF7F50;
	
	/**
	 * True when tel equals the stored mobile number, when the contact found for tel belongs to the
	 * stored user id, or when tel equals the subnub of the record getSubBySubL finds for the
	 * stored mobile number; null gives false.
	 */
	public static boolean isMyPhone(String tel){
		if(tel != null){
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			if(tel.equals(mSpUtil.getMbNumber()))
				return true;
				
			ContactDao cdao = new ContactDao();
			Contact ct = cdao.getContactByTel(tel);
			if(ct != null){
				String userid = cdao.getUseridByPid(ct.getPid());
				if(userid != null && userid.equals(mSpUtil.getUserId()))
					return true;
			}
			SubnumberDao sdao = new SubnumberDao();
			Subnumber subnumber = sdao.getSubBySubL(mSpUtil.getMbNumber());
			if(subnumber != null){
				if(tel.equals(subnumber.getSubnub()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Tries the contact table first; if telno is not there but getSubBySubL finds a record, the
	 * name comes from the contact of that record's subnub; otherwise the device contacts are
	 * asked. May return null.
	 */
	public static String getNameByTelno(String telno){

		ContactDao cdao = new ContactDao();
		Contact ct = cdao.getContactByTel(telno);
		String name = null;
		if(ct != null){
			name = cdao.getNameByPid(ct.getPid());
		}else{
			SubnumberDao sdao = new SubnumberDao();
			Subnumber subnumber = sdao.getSubBySubL(telno);
			if(subnumber != null){
				String sub = subnumber.getSubnub();
				ct = cdao.getContactByTel(sub);
				if(ct != null){
					name = cdao.getNameByPid(ct.getPid());
				}
			}else{
				name = ContactsUtil.getNameByPhone(MtsmApplication.getInstance()
						.getApplicationContext(), telno);
			}
		}
		
		return name;
	}
	
	public static boolean isCorpPhone(String corpid, String tel){
		boolean isCorp = false;
		if(tel != null && !tel.trim().equals("")){
			// The pattern drops every non-digit, so "138-0013-8000" becomes 13800138000 with 11
			// digits and takes the long branch, while "8001" has 4 digits and is checked with
			// getSubBySubS.
			String phone = tel.trim().replaceAll("\\D*", "");//去除非数字字符
			if(phone.length() < 7){
				SubnumberDao sdao = new SubnumberDao();
				Subnumber sub = sdao.getSubBySubS(phone);
				if(sub != null)
					isCorp = true;
			}else{
				SubnumberDao sdao = new SubnumberDao();
				Subnumber sub = sdao.getSubBySubLLike(phone);
				if(sub != null)
					isCorp = true;
				else{
					RelayDao rdao = new RelayDao();
					Relay r = rdao.getRelayLike(corpid, phone);
					if(r != null)
						isCorp = true;
				}
			}
		}
		return isCorp;
	}
	
	public static int phoneTextColor(String corpid, String tel){
		if(isCorpPhone(corpid, tel)){
			return corpPhoneColor;
		}
		return corpPhoneColorNot;
	}
}
