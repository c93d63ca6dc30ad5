/*
 * Holds one contact-list entry, either a person or a type-100 node, and is passed between
 * activities as a Serializable extra. Besides the contact fields it carries tree state. addChild
 * links a child to this node, sets the child's level, last-sibling flag and spaceList of indent
 * drawables, and clears the flag on the previous last child. getPinyin and getTel return values
 * derived from the stored fields, and setMeiShiContact() looks up a detail row through MuchInfoDao
 * to set its flag.
 */
package com.ixrera.mtsm2.mobile;

import android.annotation.SuppressLint;
import android.view.View;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.yiqiao.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ContactP implements Serializable{
	private String name;
	private String tel;
	private String userid;
	private String pid;
	private long grpid;
	private long contact_id;
	
	private int type;
	// 100-》 分组
	private String pinyin;
	
	private int corpid;
	
	private int dirid;
	
	private int bookid;
	
	private int position;
	
	private int level;
	
	
	
	private boolean isMeiShiContact;

	private boolean hasFaceImg;
	public boolean isHasFaceImg() {
		return hasFaceImg;
	}

	public void setHasFaceImg(boolean hasFaceImg) {
		this.hasFaceImg = hasFaceImg;
	}

	public boolean isMeiShiContact() {
		return isMeiShiContact;
	}

	public void setMeiShiContact(boolean isMeiShiContact) {
		this.isMeiShiContact = isMeiShiContact;
	}
	
	/**
	 * Sets isMeiShiContact to true only when MuchInfoDao returns a row for this corpid and pid
	 * with the -1 and -8 arguments. It never sets the flag back to false, and a null pid leaves it
	 * unchanged. A non-numeric pid throws NumberFormatException.
	 */
	public void setMeiShiContact(){
		
		if(pid!=null){
			MuchInfoDao midao = new MuchInfoDao();
			MuchInfo mi = midao.getMuchInfo(this.corpid, -1, Integer.parseInt(pid), -8);
			if(mi!=null){
				isMeiShiContact = true;
			}
		}
	}


	public int getDirid() {
		return dirid;
	}

	public void setDirid(int dirid) {
		this.dirid = dirid;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public ContactP getParent() {
		return parent;
	}

	public void setParent(ContactP parent) {
		this.parent = parent;
	}

	public void setChildList(ArrayList<ContactP> childList) {
		this.childList = childList;
	}

	public boolean isHasChild() {
		return isHasChild;
	}
	public void setHasChild(boolean isHasChild) {
		this.isHasChild = isHasChild;
	}

	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isLastSibling() {
		return isLastSibling;
	}
	public void setLastSibling(boolean isLastSibling) {
		this.isLastSibling = isLastSibling;
	}

	public ArrayList<Integer> getSpaceList() {
		return spaceList;
	}
	public void setSpaceList(ArrayList<Integer> spaceList) {
		this.spaceList = spaceList;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	public android.view.View.OnClickListener getCaptionOnClickListener() {
		return captionOnClickListener;
	}

	public void setCaptionOnClickListener(
			android.view.View.OnClickListener captionOnClickListener) {
		this.captionOnClickListener = captionOnClickListener;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	@SuppressLint("DefaultLocale")
	public String getPinyin() {
		
		String p = null;
		// Type 100 entries return their upper-cased name and skip the space removal and '#' rule
		// below. A null name throws NullPointerException.
		if(this.type==100){
			return this.name.toUpperCase();
		}
		
		if(pinyin!=null){
			// Spaces are removed before the first-letter check, so " zhang san" becomes
			// "zhangsan". Because that starts with lowercase z, the result is "#zhangsan".
			p = pinyin.replaceAll(" ", "");
		}else{
			System.out.println("pinyin is null");
		}
		
		// 不以大写字母开头的归入 "#"
		if(p==null||p.length()<=0||p.charAt(0)<'A'||p.charAt(0)>'Z'){
			p = "#"+p;
		}
		return p;
	}

	
	private android.view.View.OnClickListener captionOnClickListener ;
	
	
	private Map<String,Object> parentRes;//父节点信息
	private int parentid;//父节点id
	private ArrayList<ContactP> childList; //孩子列表
	private ArrayList<Integer> spaceList; 
	private ContactP parent;//父节点
	private boolean isHasChild; 		//是否有孩子节点
	private boolean isExpanded;			//是否展开
	private boolean isLastSibling; 		//是否是最后一个兄弟节点
	private int 	img_tree_space_y = com.yiqiao.app.R.drawable.gd_quick_action_arrow_up;
	private int 	img_tree_space_n = com.yiqiao.app.R.drawable.gd_quick_action_bar_arrow_down;
	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public Map<String, Object> getParentRes() {
		return parentRes;
	}

	public void setParentRes(Map<String, Object> parentRes) {
		this.parentRes = parentRes;
	}
	
	
	
	
	public ArrayList<ContactP> getChildList() {
		return childList;
	}

	public void addChild(ContactP treeElement){	
		treeElement.setParent(this);
		if(childList == null){		
			childList = new ArrayList<ContactP>();		
		}		
		//若 有父节点有孩子就处理兄弟节点的标志：
		if(treeElement.getParent()!=null&&treeElement.getParent().getChildList().size()>0){
			List<ContactP> siblingList = treeElement.getParent().getChildList();	
			ContactP tmp = treeElement.getParent().getChildList().get(siblingList.size()-1);
			tmp.setLastSibling(false);
		}
		
		childList.add(treeElement);
		this.isHasChild=true;
		treeElement.setLevel(this.level + 1);
		
		treeElement.setLastSibling(true);
		// Level-0 parents add no indent. For deeper parents the child copies the parent's
		// spaceList and adds one drawable. For example, a level-1 parent with an empty spaceList
		// that is a last sibling gives a level-2 child with [img_tree_space_n].
		if (this.level > 0) {
			treeElement.getSpaceList().addAll(this.getSpaceList());
			if (isLastSibling()) 
				treeElement.getSpaceList().add(img_tree_space_n);
			else
				treeElement.getSpaceList().add(img_tree_space_y);
		}
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	
	public long getContact_id() {
		return contact_id;
	}

	public void setContact_id(long contact_id) {
		this.contact_id = contact_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	

	public long getGrpid() {
		return grpid;
	}

	public void setGrpid(long grpid) {
		this.grpid = grpid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTel() {
		// Removes every run of non-digits, so "138-0000 1111" returns "13800001111". The stored
		// tel keeps its formatting.
		return tel==null?null:tel.replaceAll("\\D+", "");
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
