/*
 * Builds the displayable tree from a flat node list: it links nodes through id and pId, orders
 * them depth-first while expanding the upper levels, and keeps the rows currently visible. Sorting
 * starts from roots and filtering climbs parents, so both need the links made first.
 */
package com.ixrera.mtsm.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 		树型结构的工具：拼装节点关系、排序、过滤出可见节点
 */
public class TreeHelper {

	/**
	 * 按id/pId拼装节点的父子关系
	 */
	public static void setParentAndChildren(List<Node> nodes) {
		// Clearing the old links first stops a repeated call from adding each child twice.
		for (Node n : nodes) {
			n.setParent(null);
			n.getChildren().clear();
		}
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (n != m && n.getpId() != null && n.getpId().equals(m.getId())) {
					n.setParent(m);
					m.getChildren().add(n);
					// The first match in list order wins when ids repeat, and a pId that matches
					// no node leaves that node a root.
					break;
				}
			}
		}
	}

	/**
	 * 按树的先序排列节点（根节点在前，子节点紧随父节点），层级小于defaultExpandLevel的节点展开
	 */
	public static List<Node> getSortedNodes(List<Node> nodes, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.isRoot()) {
				addNode(result, n, defaultExpandLevel);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		// With defaultExpandLevel 1 only roots (level 0) are expanded. Nodes that are already
		// expanded are never closed here.
		if (node.getLevel() < defaultExpandLevel) {
			node.setMySelfExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel);
		}
	}

	/**
	 * 过滤出可见的节点：根节点，或所有上级节点都已展开的节点
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			Node p = n.getParent();
			// Stops at the first collapsed ancestor, so p is null only when every ancestor is
			// expanded.
			while (p != null && p.isExpand()) {
				p = p.getParent();
			}
			if (p == null) {
				result.add(n);
			}
		}
		return result;
	}
}
