/*
 * Adapts a tree of Node objects, through TreeListViewAdapter, into a contact picker with checkable
 * groups and members. Each node's object is a String map keyed by the constants below. Type 0
 * nodes are groups, shown with a name, expand arrow and group checkbox; all other types are
 * members, shown with photo, name, phone and checkbox. The selection is stored on the nodes
 * themselves. getSelectData and getSelectDirs read it back as pids and group ids, while
 * setSelectDataIsEmpty, setSelectData and setSelectDir write it. The two setters only ever check
 * nodes, so calling setSelectDataIsEmpty first makes a restore replace the current state instead
 * of adding to it.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeListViewAdapter;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectExpandableListAdapter extends TreeListViewAdapter {


    /**
     * Keys into each node's Map. The code reads CHILD_TEXT1 as the member name, CHILD_TEXT2 as the
     * phone, AD_PID as the pid and GROUP_TEXT as the group name.
     */
    private static final String CHILD_TEXT1 = "child_text1";
    private static final String CHILD_TEXT2 = "child_text2";
    private static final String VIP_GRADE = "vipgrade";
    private static final String AD_PID = "adpid";
    private static final String GROUP_TEXT = "group_text";
    private static final String AD_TYPE = "adtype";
    private static final String GROUP_TYPE = "grouptype";

    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private static ArrayList<String> isSelectedData = new ArrayList<>();
    Context context;


    /**
     * Hands the tree and default expand level to TreeListViewAdapter, which holds the inherited
     * nodes list that the select methods iterate.
     */
    public SelectExpandableListAdapter(ListView mTree, Context context, List<Node> datas,
                                       int defaultExpandLeval) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLeval);
        this.context = context;
    }

    /**
     * One holder class serves both row kinds. Its label points at R.id.content_001 in group rows
     * and at R.id.name in member rows, which is how a recycled view's kind is told apart.
     */
    private final class Holder {
        ImageView headImageView;
        TextView label;
        public TextView txname;
        public CheckBox new_selectcontent_checkbox;
        public CheckBox checkbox_select_group;
        public TextView phone;
    }

    public View getConvertView(final Node node, final int position,
                               View convertView, ViewGroup parent) {

        // holder object ,it is used to cache the View
        Map<String, String> map = (Map<String, String>) node.getObj();
        if (node.getType() == 0) {

            Holder holder;
            // A recycled view is reused only if its label id shows it was built for a group row. A
            // member row is re-inflated with the group layout.
            if (convertView == null
                    || ((Holder) convertView.getTag()).label.getId() != R.id.content_001) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.new_selectgroup, parent, false);
                holder = new Holder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.content_001);
                holder.checkbox_select_group = (CheckBox) convertView.findViewById(R.id.checkbox_select_group);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // Removing the old listener before setChecked stops the previous node's listener
                // from firing and toggling that node while this row is rebound.
                holder.checkbox_select_group.setOnCheckedChangeListener(null);
            }
            // 先清空一下，然后再重新选择，因为convertview有可能是复用的
            holder.checkbox_select_group.setChecked(node.isChecked());
            holder.checkbox_select_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles from the node's own state rather than from isChecked. It then
                    // refreshes the whole list so every visible row is rebound from its node.
                    node.setChecked(!node.isChecked());
                    notifyDataSetChanged();
                }
            });
            TextView txname = (TextView) convertView.findViewById(R.id.content_001);
            // The group name comes from the node map; a missing GROUP_TEXT entry throws on
            // toString.
            txname.setText(map.get(GROUP_TEXT).toString());

            ImageView tubiao = (ImageView) convertView.findViewById(R.id.tubiao);

            // The arrow drawable follows the node's expanded state.
            if (node.isExpand()) {
                tubiao.setBackgroundResource(R.drawable.txl_groupdonw);
            } else {
                tubiao.setBackgroundResource(R.drawable.txl_groupup);

            }

        } else {

            Holder holder;
            if (convertView == null
                    || ((Holder) convertView.getTag()).label.getId() != R.id.name) {
                convertView = View.inflate(context, R.layout.new_selectcontent_item, null);
                holder = new Holder();
                holder.new_selectcontent_checkbox = (CheckBox) convertView.findViewById(R.id.new_selectcontent_checkbox);
                holder.phone = (TextView) convertView.findViewById(R.id.lastmsg);
                holder.label = (TextView) convertView.findViewById(R.id.name);
                holder.headImageView = (ImageView) convertView.findViewById(R.id.i1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                holder.new_selectcontent_checkbox.setOnCheckedChangeListener(null);
            }

            // The photo is picked from the node's corp id and the pid in its map.
            UIUtils.showCorpPhoto(node.getCropID(), map.get(AD_PID), holder.headImageView);
            String name = map.get(CHILD_TEXT1).toString();
            holder.label.setText(name);
            String phone = map.get(CHILD_TEXT2).toString();
            holder.phone.setText(phone);
            holder.new_selectcontent_checkbox.setChecked(node.isChecked());
            holder.new_selectcontent_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Member taps only toggle the node. Unlike group taps, they request no list
                    // refresh.
                    node.setChecked(!node.isChecked());
                }
            });
        }

        return convertView;
    }

    /**
     * Returns the pids of all checked child nodes.
     */
    public ArrayList<String> getSelectData() {
        ArrayList<String> data = new ArrayList<>();
        // Results follow node order. A pid that appears on two checked member nodes is added
        // twice.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            if (n.getType() == 0) {
            } else {
                if (n.isChecked()) {
                    String pid = ((Map<String, String>) n.getObj()).get(AD_PID);
                    data.add(pid);
                }
            }
        }
        return data;
    }

    /**
     * Returns the ids (without the "DIR" marker) of all checked group nodes.
     */
    public ArrayList<String> getSelectDirs() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            if (n.getType() == 0) {
                if (n.isChecked()) {
                    // replace strips every occurrence of the marker; for example, id "DIR12"
                    // becomes "12".
                    String pid = n.getId().replace("DIR", "");
                    data.add(pid);
                }
            } else {
            }
        }
        return data;
    }

    public void setSelectDataIsEmpty() {
        // Unchecks every node, groups and members alike, by calling setCheckedOnlyMySelf on each
        // one.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            n.setCheckedOnlyMySelf(false);
        }

    }

    public void setSelectData(ArrayList<String> data) {
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            // Every node is tested, groups included. A node whose map lacks AD_PID gives null,
            // which matches only if data contains null. Matching nodes are checked and all others
            // are left as they are.
            String pid = ((Map<String, String>) n.getObj()).get(AD_PID);
            if (data.contains(pid)) {
                n.setCheckedOnlyMySelf(true);
            }
        }
    }

    public void setSelectDir(ArrayList<String> data) {
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            // Member ids are compared too, so any node whose id, with "DIR" removed, equals an
            // entry gets checked. For example, the entry "12" checks the node with id "DIR12".
            String dir = n.getId().replace("DIR", "");
            if (data.contains(dir)) {
                n.setCheckedOnlyMySelf(true);
            }
        }
    }
}
