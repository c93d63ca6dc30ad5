/*
 * Flattens a node list into rows for a ListView. TreeHelper sorts all nodes with the default
 * expand level into mAllNodes, and filterVisibleNode picks the rows kept in mNodes, which supply
 * the count, the items and the views. Expanding a node toggles it and refilters from mAllNodes,
 * while notifyDataIsChanged rebuilds both lists from the source list. Subclasses build each row's
 * view, and this class indents it by depth.
 */
package com.ixrera.mtsm.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 		树型结构-根据数据源获得树型结构列表显示的适配器
 */
public abstract class TreeListViewAdapter extends BaseAdapter {
	protected Context mContext;
	/** 存储所有排序后的Node **/
	List<Node> mAllNodes = new ArrayList<Node>();
	/** 存储所有可见的Node **/
	protected List<Node> mNodes = new ArrayList<Node>();
	protected LayoutInflater mInflater;
	/** 对应的所有数据源 **/
	protected List<Node> nodes = new ArrayList<Node>();
	protected int defaultExpandLevel = 0;
	/**节点的监听器**/
	private OnTreeNodeClickListener onTreeNodeClickListener;

	/**
	 * 
	 * @param tree
	 * @param context
	 * @param data
	 * @param defaultExpandLevel
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public TreeListViewAdapter(ListView tree, Context context, List<Node> data, int defaultExpandLevel) 
			throws IllegalArgumentException, IllegalAccessException{
		//默认全是关闭的状态
		for (int i = 0; i < data.size(); i++) {
			// Every node gets setMySelfExpand(false) before sorting, and notifyDataIsChanged
			// repeats this on each rebuild.
			data.get(i).setMySelfExpand(false);
		}
		this.nodes = data;
		this.defaultExpandLevel = defaultExpandLevel;
		this.mContext = context;
		//清空所有数据
		mAllNodes.clear();
		mNodes.clear();
		mAllNodes.addAll(TreeHelper.getSortedNodes(this.nodes,
				defaultExpandLevel));
		mNodes.addAll(TreeHelper.filterVisibleNode(mAllNodes));
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener){
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}
	
	public static interface OnTreeNodeClickListener {
		void onClick(View view, Node node, int position);
	}
	
	/**
	 * 	notifyDataSetChanged 刷新数据
	 */
	public void notifyDataIsChanged(){
		try {
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).setMySelfExpand(false);
			}
			mAllNodes.clear();
			mNodes.clear();
			// New lists replace the fields here, so a list obtained earlier from getData no longer
			// follows the adapter.
			mAllNodes = TreeHelper.getSortedNodes(
					nodes, defaultExpandLevel);
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		} catch (Exception e) {
			// On failure the error is only printed: the visible list stays cleared and the view is
			// not notified.
			e.printStackTrace();
		}
	}
	
	/**
	 * 	获得显示的数据源
	 * @return
	 */
	public List<Node> getData(){
		return this.mNodes;
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		Node n = mNodes.get(position);
		if (n != null) {// 排除传入参数错误异常
			// Leaves are ignored. For any other node, the visible rows are recomputed from the
			// full sorted list after the toggle.
			if (!n.isLeaf()) {
				n.setExpand(!n.isExpand());
				mNodes.clear();
				mNodes.addAll(TreeHelper.filterVisibleNode(mAllNodes));
				this.notifyDataSetChanged();// 刷新视图
			}
		}
	}
	

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes as nodes expand or collapse.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);

		// 设置内边距 前头的距离
		convertView.setPadding(node.getLevel() * 35, 0, 0, 0);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

}
