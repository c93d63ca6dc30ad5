/*
 * Builds the contacts tree from local DAOs and LiteOrm tables as New_Address_Bean nodes. The
 * single enum instance reads the corp id and admin flag from app preferences, and for non-admins
 * sorts RoleShow rows into per-book lists of allowed dir ids. initFirstShow,
 * getFirstShowDepartment and getTransportFirstShow build the top level. getNextLevelData expands a
 * node into permitted sub-dirs, people, partner companies or fixed entries, chosen by the parent's
 * book, level and ids. Each node's id_index is a comma-separated path of dir ids that children
 * extend and checkData searches; preference values are read again only in reset.
 */
package com.ixrera.mtsm.utils;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.litebean.CorpFriend;
import com.ixrera.mtsm.litebean.RoleShow;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Single-element enum: instance is created on first access and its constructor reads
 * MtsmApplication preferences, so the application must be set up before then.
 */
public enum AddressUtils {
	instance;

	private BookDirDao bookDirDao = new BookDirDao();
	private PersonDao personDao = new PersonDao();
	private MuchInfoDao muchInfoDao = new MuchInfoDao();

	/**
	 * Corp id from preferences, used for top-level queries and for checkData's role-dir lookups;
	 * child queries use the parent node's corpid instead.
	 */
	private int corpID;
	//集团归属权限
	private ArrayList<Integer> roleData_corp;
	//合作伙伴归属权限
	private ArrayList<Integer> roleData_friend;
	//注册联系人归属权限
	private ArrayList<Integer> roleData_regist;
	//正在使用的权限
	private ArrayList<Integer> usering_roledata;
	//是否是领导
	private boolean admin;

	AddressUtils() {
		reset();
	}

	/**
	 * Fresh lists replace the old ones before roles are re-read, so permissions from an earlier
	 * login never mix in. parseInt throws NumberFormatException if the stored corp id is not
	 * numeric. For an admin the lists stay empty because checkData returns true before using them.
	 */
	public void reset() {
		roleData_corp = new ArrayList<Integer>();
		roleData_friend = new ArrayList<Integer>();
		roleData_regist = new ArrayList<Integer>();
		usering_roledata = new ArrayList<Integer>();
		corpID = Integer
				.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
		admin = MtsmApplication.getInstance().getSpUtil().getADMIN();
		if (!admin) {
			getAddressRoleData();
		}

	}

	/**
	 * 获得归属权限
	 */
	private void getAddressRoleData() {
		// Each row grants one dir id inside one book; rows for other books are ignored and
		// duplicate ids are kept.
		List<RoleShow> list = LiteOrmDBUtil.getQueryAll(RoleShow.class);
		for (RoleShow roleShow : list) {
			switch (roleShow.getBookid()) {
			case -4:
				roleData_friend.add(roleShow.getDirid());
				break;
			case -1:
				roleData_corp.add(roleShow.getDirid());
				break;
			case 0:
				roleData_regist.add(roleShow.getDirid());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获得通讯录第一层界面
	 */
	public ArrayList<New_Address_Bean> initFirstShow() {
		// Three null placeholders reserve slots 0, 1 and 2 for the corp (-1), partner (-4) and
		// registered (0) books, so they stay in that order whatever order the DAO returns. A slot
		// whose book is absent is dropped before the list is returned.
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		data.add(null);
		data.add(null);
		data.add(null);

		New_Address_Bean new_Address_Bean;

		ArrayList<BookDir> firstShow = bookDirDao
				.getFirstShow(corpID);

		// With no books from the DAO the placeholders are cleared, so the result holds only the
		// two fixed entries added below.
		if (firstShow.size() == 0) {
			data.clear();

		} else {

			for (int i = 0; i < firstShow.size(); i++) {
				BookDir bookDir = firstShow.get(i);
				// Book -2 is left off this first screen; in getFirstShowDepartment it is dropped
				// by its switch case instead.
				if (-2 == bookDir.getBookid()) {
					continue;
				}
				new_Address_Bean = new New_Address_Bean();
				new_Address_Bean.setShow_type(0);
				new_Address_Bean.setA_id(bookDir.getDirid());
				new_Address_Bean.setBookid(bookDir.getBookid());
				new_Address_Bean.setId_index(bookDir.getIdindex());
				new_Address_Bean.setParent_id(0);
				new_Address_Bean.setName(bookDir.getName());
				new_Address_Bean.setCorpid(corpID);
				String id_index = bookDir.getIdindex();
				if (id_index != null) {
					String[] split = id_index.split(",");
					// Level is the token count minus two: ",0,1" splits to ["", "0", "1"], length
					// 3, level 1; split drops trailing empty tokens, so ",0,1," also gives level
					// 1.
					new_Address_Bean.setLevel(split.length - 2);
				}
				// For -4, -1 and 0 the placeholder in the fixed slot is replaced, so if a book
				// appears twice the later row wins; any other book is appended after the slots in
				// DAO order.
				switch (bookDir.getBookid()) {
				case -4:
					data.remove(1);
					data.add(1, new_Address_Bean);
					break;
				case -1:
					data.remove(0);
					new_Address_Bean.setName("企业员工");
					data.add(0, new_Address_Bean);
					break;
				case 0:
					data.remove(2);
					data.add(2, new_Address_Bean);
					break;

				default:
					data.add(new_Address_Bean);
					break;
				}

			}
		}
		// 去掉没有对应通讯录的空位（列表和适配器逐行读取，不能有 null）
		data.removeAll(Collections.singleton((New_Address_Bean) null));
		// The two fixed nodes share a_id 1, level 1, parent 0 and show_type 0;
		// getNextLevelPersonData matches bookid 2 to add one fixed entry and bookid 1 to list the
		// phone contacts.
		new_Address_Bean = new New_Address_Bean();
		new_Address_Bean.setShow_type(0);
		new_Address_Bean.setA_id(1);
		new_Address_Bean.setBookid(2);
		new_Address_Bean.setId_index(",0,1");
		new_Address_Bean.setParent_id(0);
		new_Address_Bean.setName("示例云客服");
		new_Address_Bean.setCorpid(corpID);
		new_Address_Bean.setLevel(1);
		new_Address_Bean.setId("-1");

		data.add(new_Address_Bean);

		new_Address_Bean = new New_Address_Bean();
		new_Address_Bean.setShow_type(0);
		new_Address_Bean.setA_id(1);
		new_Address_Bean.setBookid(1);
		new_Address_Bean.setId_index(",0,1");
		new_Address_Bean.setParent_id(0);
		new_Address_Bean.setName("手机通讯录");
		new_Address_Bean.setCorpid(corpID);
		new_Address_Bean.setLevel(1);
		new_Address_Bean.setId("-1");

		data.add(new_Address_Bean);

		return data;
	}

	/**
	 * Uses the same slotting as initFirstShow but adds no fixed entries and does not remove
	 * placeholders, so a slot whose book is absent stays null in the returned list.
	 */
	public ArrayList<New_Address_Bean> getFirstShowDepartment() {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		data.add(null);
		data.add(null);
		data.add(null);

		New_Address_Bean new_Address_Bean;

		ArrayList<BookDir> firstShow = bookDirDao
				.getFirstShow(corpID);
		for (int i = 0; i < firstShow.size(); i++) {
			BookDir bookDir = firstShow.get(i);
			new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(bookDir.getDirid());
			new_Address_Bean.setBookid(bookDir.getBookid());
			new_Address_Bean.setId_index(bookDir.getIdindex());
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName(bookDir.getName());
			new_Address_Bean.setCorpid(corpID);
			String id_index = bookDir.getIdindex();
			if (id_index != null) {
				String[] split = id_index.split(",");
				new_Address_Bean.setLevel(split.length - 2);
			}
			switch (bookDir.getBookid()) {
			case -4:
				data.remove(1);
				data.add(1, new_Address_Bean);
				break;
			case -2:
				break;
			case -1:
				data.remove(0);
				new_Address_Bean.setName("企业员工");
				data.add(0, new_Address_Bean);
				break;
			case 0:
				data.remove(2);
				data.add(2, new_Address_Bean);
				break;

			default:
				data.add(new_Address_Bean);
				break;
			}

		}

		return data;
	}

	/**
	 * Only books -4, -1 and 0 reach the result, in slot order. bookTyp 1024 returns them all; any
	 * other value keeps only the node whose bookid equals it. For example, -1 gives at most the
	 * corp node, and an unmatched value gives an empty list.
	 */
	public ArrayList<New_Address_Bean> getTransportFirstShow(int bookTyp) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		data.add(null);
		data.add(null);
		data.add(null);

		New_Address_Bean new_Address_Bean;

		ArrayList<BookDir> firstShow = bookDirDao
				.getFirstShow(corpID);
		for (int i = 0; i < firstShow.size(); i++) {
			BookDir bookDir = firstShow.get(i);
			new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(bookDir.getDirid());
			new_Address_Bean.setBookid(bookDir.getBookid());
			new_Address_Bean.setId_index(bookDir.getIdindex());
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName(bookDir.getName());
			new_Address_Bean.setCorpid(corpID);
			String id_index = bookDir.getIdindex();
			if (id_index != null) {
				String[] split = id_index.split(",");
				new_Address_Bean.setLevel(split.length - 2);
			}
			switch (bookDir.getBookid()) {
			case -4:
				data.remove(1);
				data.add(1, new_Address_Bean);
				break;
			case -1:
				data.remove(0);
				new_Address_Bean.setName("企业员工");
				data.add(0, new_Address_Bean);
				break;
			case 0:
				data.remove(2);
				data.add(2, new_Address_Bean);
				break;

			default:
				break;
			}

		}
		// 去掉没有对应通讯录的空位
		data.removeAll(Collections.singleton((New_Address_Bean) null));
		if (bookTyp == 1024) {
			return data;
		} else {
			for (int i = 0; i < data.size(); i++) {
				if (bookTyp != data.get(i).getBookid()) {
					// After remove(i) the next item shifts into index i, so i-- makes the loop
					// test it too.
					data.remove(i);
					i--;
					continue;
				}
			}
			return data;

		}
	}

	/* 获得下级数据,onlyDepartment为true时只显示部门 */
	public ArrayList<New_Address_Bean> getNextLevelData(
			New_Address_Bean partent, boolean onlyDepartment) {
		// Partner-book (-4) nodes expand by level: level 1 lists partner companies and level 2
		// lists one partner's top-level books. Every other node, including deeper partner levels,
		// gets sub-dirs plus, unless onlyDepartment, people and fixed extras.
		ArrayList<New_Address_Bean> list = null;
		/* 从合作伙伴第一级展开数据 */
		if (1 == partent.getLevel() && -4 == partent.getBookid()) {

			ArrayList<New_Address_Bean> bufferData = new ArrayList<New_Address_Bean>();

			// Partner companies are listed for this instance's corpID, not the parent's corpid.
			bufferData.addAll(getFriendList(corpID));

			list = bufferData;
			/* 从合作伙伴第二级展开数据 */
		} else if (2 == partent.getLevel() && -4 == partent.getBookid()) {
			ArrayList<New_Address_Bean> bufferData = new ArrayList<New_Address_Bean>();

			bufferData.addAll(getFriendFirstList(partent));

			list = bufferData;
		} else {

			ArrayList<New_Address_Bean> bufferData = new ArrayList<New_Address_Bean>();

			bufferData.addAll(getNextLevelBookDirData(partent));
			if (!onlyDepartment) {

				bufferData.addAll(getNextLevelPersonData(partent));
			}
			list = bufferData;
		}
		return list;
	}

	/* 获得部门下级部门的数据 **/
	private ArrayList<New_Address_Bean> getNextLevelBookDirData(
			New_Address_Bean partent) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();

		// Sub-dirs are queried by the parent's corpid, bookid and a_id, so a partner company node,
		// whose corpid is the partner's, lists that partner's dirs.
		List<BookDir> listSubDir = bookDirDao.listSubDir(
				partent.getCorpid(), partent.getBookid(),
				partent.getA_id());
		for (int i = 0; i < listSubDir.size(); i++) {
			BookDir bookDir = listSubDir.get(i);
			// The child path is the parent path plus the dir id and a comma, e.g. ",0,1," with dir
			// 7 gives ",0,1,7,".
			String idIndex = partent.getId_index().concat(
					bookDir.getDirid() + ",");
			New_Address_Bean bean = new New_Address_Bean();
			bean.setShow_type(0);
			bean.setA_id(bookDir.getDirid());
			bean.setBookid(bookDir.getBookid());
			bean.setId_index(idIndex);
			bean.setParent_id(bookDir.getParentid());
			bean.setName(bookDir.getName());
			bean.setCorpid(partent.getCorpid());
			bean.setLevel(partent.getLevel() + 1);

			// Dirs failing the permission check are dropped; the virtual group node below is added
			// without that check.
			boolean checkData = checkData(bean);
			if (checkData) {
				data.add(bean);
			}

		}

		// Under the corp root (level 1, id_index ",0,1,") a virtual "my work groups" node with
		// a_id -10 is added at level 2 with id_index ",0,1,-10,"; its children come from AD_GROUP
		// in getNextLevelPersonData, which looks for exactly that level 2 node.
		if (partent.getBookid() == -1 && partent.getA_id() == 1
				&& partent.getLevel() == 1) {
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(-10);
			new_Address_Bean.setBookid(-1);
			new_Address_Bean.setId_index(",0,1,-10,");
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName("我的工作群");
			new_Address_Bean.setCorpid(partent.getCorpid());
			new_Address_Bean.setLevel(2);

			data.add(new_Address_Bean);
		}
		return data;
	}

	/**
	 * Decides whether a node lies in a dir the user may see. For non-admins, books other than -4,
	 * -1 and 0 get an empty role list and are refused. The tested dir is a_id for dirs (show_type
	 * 0) or parent_id for people (show_type 1). The node passes if that dir is a role dir, if a
	 * role dir id appears in the node's own path, or if the tested dir appears in a role dir's
	 * stored path.
	 */
	public boolean checkData(New_Address_Bean new_Address_Bean) {
		if (admin) {
			return true;
		}
		// The field is reused on every call, so it is cleared first to keep the previous node's
		// roles from carrying over.
		usering_roledata.clear();
		switch (new_Address_Bean.getBookid()) {
		case -4:
			usering_roledata.addAll(roleData_friend);
			break;
		case -1:
			usering_roledata.addAll(roleData_corp);
			break;
		case 0:
			usering_roledata.addAll(roleData_regist);
			break;

		default:
			break;
		}
		// Any other show_type leaves dirid at 0.
		int dirid = 0;
		switch (new_Address_Bean.getShow_type()) {
		case 0:
			dirid = new_Address_Bean.getA_id();
			break;
		case 1:
			dirid = new_Address_Bean.getParent_id();
			break;

		default:
			break;
		}
		if (null == usering_roledata || usering_roledata.size() == 0) {
			return false;
		}
		if (usering_roledata.contains(dirid)) {
			return true;
		} else {
			for (int i = 0; i < usering_roledata.size(); i++) {
				// The node sits below a role dir when that dir's id is on the node's own path.
				String nodeIndex = new_Address_Bean.getId_index();
				if (nodeIndex != null && nodeIndex.contains(
						"," + String.valueOf(usering_roledata.get(i)) + ",")) {
					return true;
				}
				// Looks up each role dir; a role dir stored as ",0,1,5," passes dirid 1 or 5, so
				// the ancestors of a role dir also pass.
				BookDir bookDir = bookDirDao.getBookDir(
						corpID, new_Address_Bean.getBookid(),
						usering_roledata.get(i));
				if (bookDir != null) {
					String idindex = bookDir.getIdindex();
					if (idindex.contains("," + String.valueOf(dirid) + ",")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/* 获得部门下级人的数据 **/
	private ArrayList<New_Address_Bean> getNextLevelPersonData(
			New_Address_Bean partent) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();

		// People are listed for the parent's book and dir. For book -2 this list is replaced by a
		// query on dir 0, so that book shows the same people whichever dir is expanded.
		List<PersonInfo> listNewPersonInfo = personDao
				.listNewPersonInfo(partent.getCorpid(),
						partent.getBookid(), partent.getA_id(), 1);

		if (-2 == partent.getBookid()) {
			listNewPersonInfo = personDao.listNewPersonInfo(
					partent.getCorpid(), -2, 0, 0);
		}

		for (PersonInfo node : listNewPersonInfo) {
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(1);
			new_Address_Bean.setA_id(node.getPid());
			new_Address_Bean.setBookid(node.getBookid());
			new_Address_Bean.setParent_id(partent.getA_id());
			new_Address_Bean.setName(node.getName());
			// People keep the parent's path unchanged and store the parent dir in parent_id, which
			// is what checkData tests for show_type 1.
			new_Address_Bean.setId_index(partent.getId_index());
			new_Address_Bean.setCorpid(partent.getCorpid());
			new_Address_Bean.setPhoneNum(node.getInfo());
			new_Address_Bean.setUserId(node.getUserid());
			new_Address_Bean.setLevel(partent.getLevel() + 1);
			if (-3 == new_Address_Bean.getBookid()) {
				disposeHotelName(new_Address_Bean);
			}
			data.add(new_Address_Bean);
		}

		// Matches only the virtual group node built in getNextLevelBookDirData; each AD_GROUP row
		// becomes a level 3 entry, and parseInt throws if a gid is not numeric.
		if (partent.getBookid() == -1 && partent.getShow_type() == 0
				&& partent.getLevel() == 2 && partent.getA_id() == -10
				&& partent.getParent_id() == 0) {
			List<AD_GROUP> datas = new AD_GROUPDao().getDatas();
			for (int i = 0; i < datas.size(); i++) {
				AD_GROUP ad_GROUP = datas.get(i);
				New_Address_Bean new_Address_Bean = new New_Address_Bean();
				new_Address_Bean.setShow_type(1);
				new_Address_Bean.setA_id(Integer.parseInt(ad_GROUP.getGid()));
				new_Address_Bean.setBookid(-1);
				new_Address_Bean.setId_index(",0,1,-10,");
				new_Address_Bean.setParent_id(-10);
				new_Address_Bean.setName(ad_GROUP.getgName());
				new_Address_Bean.setCorpid(partent.getCorpid());
				new_Address_Bean.setLevel(3);
				data.add(new_Address_Bean);
			}
		}
		// Matches the fixed bookid 2 node from initFirstShow and adds one fixed entry with a fixed
		// phone number.
		if (partent.getBookid() == 2 && partent.getShow_type() == 0
				&& partent.getLevel() == 1 && partent.getA_id() == 1
				&& partent.getParent_id() == 0) {
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(1);
			new_Address_Bean.setA_id(0);
			new_Address_Bean.setBookid(2);
			new_Address_Bean.setId_index(",0,1,");
			new_Address_Bean.setParent_id(1);
			new_Address_Bean.setName("示例客服");
			new_Address_Bean.setCorpid(partent.getCorpid());
			new_Address_Bean.setLevel(2);
			new_Address_Bean.setPhoneNum("000-00000000");
			data.add(new_Address_Bean);
		}
		// Matches the fixed bookid 1 node and turns every device contact into a level 2 entry with
		// a_id 0.
		if (partent.getBookid() == 1 && partent.getShow_type() == 0
				&& partent.getLevel() == 1 && partent.getA_id() == 1
				&& partent.getParent_id() == 0) {
			List<ContactP> phoneContacts = PhoneContactsDao
					.getPhoneContacts();
			for (int i = 0; i < phoneContacts.size(); i++) {
				ContactP contactP = phoneContacts.get(i);
				New_Address_Bean new_Address_Bean = new New_Address_Bean();
				new_Address_Bean.setShow_type(1);
				new_Address_Bean.setA_id(0);
				new_Address_Bean.setBookid(1);
				new_Address_Bean.setId_index(",0,1,");
				new_Address_Bean.setParent_id(1);
				new_Address_Bean.setName(contactP.getName());
				new_Address_Bean.setCorpid(partent.getCorpid());
				new_Address_Bean.setLevel(2);
				new_Address_Bean.setPhoneNum(contactP.getTel());
				data.add(new_Address_Bean);
			}
		}

		// For book 0 each entry takes its grade from a type -10 MuchInfo whose info is split on
		// "#": the first field is the grade number and the third its name. For example, "3#x#Gold"
		// gives grade 3 and name "Gold". Any failure, such as no record, too few fields or a
		// non-number, sets grade 99999999. The list is then sorted by New_Address_Bean's natural
		// order.
		if (partent.getBookid() == 0) {
			for (int i = 0; i < data.size(); i++) {
				New_Address_Bean new_Address_Bean = data.get(i);
				try {
					MuchInfo muchInfo = muchInfoDao.getMuchInfo(
							partent.getCorpid(), 0,
							new_Address_Bean.getA_id(), -10);
					String info = muchInfo.getInfo();
					String[] split = info.split("#");

					new_Address_Bean.setGrade(Integer.parseInt(split[0]));
					new_Address_Bean.setGradeName((split[2]));
				} catch (Exception e) {
					new_Address_Bean.setGrade(99999999);
				}
			}
			Collections.sort(data);
		} else {
			return data;
		}
		return data;
	}

	private void disposeHotelName(New_Address_Bean data) {
		// With no type -4 MuchInfo, any "(" suffix is cut off unless "(" is the first character,
		// e.g. "A(B)" becomes "A". With one, its info is appended in parentheses unless the name
		// already contains "(".
		MuchInfo muchInfo = muchInfoDao.getMuchInfo(
				data.getCorpid(), data.getBookid(), data.getA_id(), -4);
		String oldName = data.getName();
		if (muchInfo == null) {
			if (oldName != null && oldName.contains("(")) {
				int indexOf = oldName.indexOf("(");
				if (indexOf > 0) {
					oldName = oldName.substring(0, indexOf);
					data.setName(oldName);
				}
			}
		} else {
			if (!oldName.contains("(")) {
				oldName = oldName.concat("(").concat(muchInfo.getInfo())
						.concat(")");
				data.setName(oldName);
			}
		}
	}

	/**
	 * 获得合作伙伴列表
	 * */
	private ArrayList<New_Address_Bean> getFriendList(int CorpID) {

		// Each CorpFriend row whose mycorp equals the given corp becomes a level 2 node with path
		// ",0,1,<friend>,"; corpid is set to the partner's id so expanding it queries the
		// partner's books.
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();

		List<CorpFriend> queryByWhere = LiteOrmDBUtil.getQueryByWhere(
				CorpFriend.class, "mycorp", new Object[] { CorpID });
		for (int i = 0; i < queryByWhere.size(); i++) {
			CorpFriend corpFriend = queryByWhere.get(i);
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(corpFriend.getFriendcorp());
			new_Address_Bean.setBookid(-4);
			new_Address_Bean.setId_index(",0,1,"
					+ corpFriend.getFriendcorp() + ",");
			new_Address_Bean.setParent_id(1);
			new_Address_Bean.setName(corpFriend.getName());
			new_Address_Bean.setCorpid(corpFriend.getFriendcorp());
			new_Address_Bean.setLevel(2);
			data.add(new_Address_Bean);
		}

		return data;
	}

	/**
	 * 获得合作伙伴第二级列表
	 */
	private ArrayList<New_Address_Bean> getFriendFirstList(
			New_Address_Bean partent) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();

		// Lists a partner company's top-level books without skipping -2 and without slot ordering.
		// The first two split tokens of each book's idindex are dropped and the rest is appended
		// to the parent path, e.g. ",0,1," under ",0,1,9," gives ",0,1,9,1,".
		ArrayList<BookDir> firstShow = bookDirDao
				.getFirstShow(partent.getCorpid());
		for (int i = 0; i < firstShow.size(); i++) {
			BookDir bookDir = firstShow.get(i);

			String index = "";

			String id_index = bookDir.getIdindex();
			String[] split = id_index.split(",");
			for (int j = 2; j < split.length; j++) {
				index = index.concat(split[j].concat(","));
			}

			index = partent.getId_index().concat(index);

			String name = bookDir.getName();
			if (-1 == bookDir.getBookid()) {
				// The corp book's stored name is replaced with the string resource label.
				name = UIUtils.getString(R.string.corpStaffName);
			}

			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(bookDir.getDirid());
			new_Address_Bean.setBookid(bookDir.getBookid());
			new_Address_Bean.setId_index(index);
			new_Address_Bean.setParent_id(-4);
			new_Address_Bean.setName(name);
			new_Address_Bean.setCorpid(bookDir.getCorpid());
			new_Address_Bean.setLevel(partent.getLevel() + 1);
			data.add(new_Address_Bean);
		}

		return data;
	}
}
