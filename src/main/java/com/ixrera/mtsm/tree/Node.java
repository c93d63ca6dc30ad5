/*
 * Node of the tree: each node holds links to its parent and children, which TreeHelper fills in
 * from id and pId, plus checked and expanded flags that the tree list reads. Checking and
 * collapsing spread recursively down through children, the OnlyMySelf and MySelf variants touch
 * only this node, and the level is found by climbing parents.
 */
package com.ixrera.mtsm.tree;

import org.obvelia.mtsm.ui.MtsmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 		树型结构的节点：部门（type 0）或人员，父子关系由TreeHelper.setParentAndChildren按id/pId拼装
 */
public class Node {
	private String id;
	/** 父节点的id **/
	private String pId;
	private String name;
	/** 0 部门，其他 人员 **/
	private int type;
	/** 节点的显示数据 **/
	private Object obj;
	private int bookid;
	private boolean isChecked = false;
	private boolean isExpand = false;
	private Node parent;
	/**
	 * Starts empty and is never replaced, only cleared and refilled by TreeHelper, so getChildren
	 * returns the live list.
	 */
	private List<Node> children = new ArrayList<Node>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	/**
	 * 节点所属企业：当前登录的企业
	 */
	public String getCropID() {
		// Reads the corp id from shared preferences on every call, so every node returns the same
		// value whatever its own data.
		return MtsmApplication.getSharePreferenceUtil().getCorpId();
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * 选中或取消本节点及其所有子节点
	 */
	public void setChecked(boolean isChecked) {
		// Recursion visits the whole subtree: checking a department with two sub-departments of
		// five people each sets 13 nodes (1 + 2 + 10).
		this.isChecked = isChecked;
		for (Node child : children) {
			child.setChecked(isChecked);
		}
	}

	/**
	 * 只改变本节点的选中状态
	 */
	public void setCheckedOnlyMySelf(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 展开或关闭本节点，关闭时其所有子节点一并关闭
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Only collapsing spreads downward, so when a node is reopened its children stay closed.
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	/**
	 * 只改变本节点的展开状态
	 */
	public void setMySelfExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 层级：根节点为0
	 */
	public int getLevel() {
		// Computed on each call by walking up the parents, so a person inside a department under a
		// root node gets 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
