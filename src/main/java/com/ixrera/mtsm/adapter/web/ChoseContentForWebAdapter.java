/*
 * Renders a tree of Node items. Type-0 nodes are group rows with a check box and an expand arrow;
 * all other nodes are person rows with a photo, a name, a second text line and a check box. Row
 * text comes from each node's Map under the GROUP_TEXT, AD_PID, CHILD_TEXT1 and CHILD_TEXT2 keys.
 * Clicking a check box flips that node's checked state, and in single-check mode a person click
 * first clears every node. Callers pre-select rows by AD_PID or by directory ID, then read back
 * checked person rows or checked group rows from the superclass's nodes list.
 */
package com.ixrera.mtsm.adapter.web;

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
import java.util.List;
import java.util.Map;

public class ChoseContentForWebAdapter extends TreeListViewAdapter {

    Context context;

    public ChoseContentForWebAdapter(ListView mTree, Context context,
                                     List<Node> towns, int directoryLvl, boolean isSingleChecked) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, towns, directoryLvl);
        this.context = context;
        this.isSingleChecked = isSingleChecked;
    }

    private static final String GROUP_TEXT = "group_text";
    private static final String AD_PID = "adpid";
    private static final String CHILD_TEXT1 = "child_text1";
    private static final String CHILD_TEXT2 = "child_text2";
    private boolean isSingleChecked = false;

    @Override
    public View getConvertView(final Node node, int position, View convertView,
                               ViewGroup parent) {
        // Every node's obj must be a Map of strings: group rows need GROUP_TEXT, and person rows
        // need CHILD_TEXT1, CHILD_TEXT2 and AD_PID.
        Map<String, String> map = (Map<String, String>) node.getObj();
        // 这是分组的内容
        if (node.getType() == 0) {
            Holder holder;
            // Both layouts share Holder, and the label's view ID shows which layout a recycled
            // view came from; content_001 marks a group row. The old listener is cleared before
            // setChecked, so rebinding does not toggle the node.
            if (convertView != null
                    && ((Holder) convertView.getTag()).label.getId() == R.id.content_001) {
                holder = (Holder) convertView.getTag();
                holder.checkbox_select_group
                        .setOnCheckedChangeListener(null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.new_selectgroup, parent, false);
                holder = new Holder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.content_001);
                holder.checkbox_select_group = (CheckBox) convertView
                        .findViewById(R.id.checkbox_select_group);
                convertView.setTag(holder);
            }
            holder.checkbox_select_group.setChecked(node.isChecked());
            holder.checkbox_select_group
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // Toggles from the node's own state rather than from isChecked, then
                            // redraws the list.
                            node.setChecked(!node.isChecked());
                            notifyDataSetChanged();
                        }
                    });
            TextView title = (TextView) convertView.findViewById(R.id.content_001);
            title.setText(map.get(GROUP_TEXT).toString());
            ImageView image = (ImageView) convertView
                    .findViewById(R.id.tubiao);
            // The arrow image follows the node's expand state.
            if (node.isExpand())
            {
                image.setBackgroundResource(R.drawable.txl_groupdonw);
            } else
            {
                image.setBackgroundResource(R.drawable.txl_groupup);
            }
        } else
        {
            Holder holder;
            if (convertView != null
                    && ((Holder) convertView.getTag()).label.getId() == R.id.name)
            {
                holder = (Holder) convertView.getTag();
                holder.new_selectcontent_checkbox
                        .setOnCheckedChangeListener(null);
            } else
            {
                convertView = View.inflate(context, R.layout.new_selectcontent_item,
                        null);
                holder = new Holder();
                holder.new_selectcontent_checkbox = (CheckBox) convertView
                        .findViewById(R.id.new_selectcontent_checkbox);
                holder.phone = (TextView) convertView
                        .findViewById(R.id.lastmsg);
                holder.label = (TextView) convertView
                        .findViewById(R.id.name);

                holder.headImageView = (ImageView) convertView.findViewById(R.id.i1);
                convertView.setTag(holder);
            }

            UIUtils.showCorpPhoto(node.getCropID(), map.get(AD_PID), holder.headImageView);

            String name = map.get(CHILD_TEXT1).toString();
            holder.label.setText(name);

            String phone = map.get(CHILD_TEXT2).toString();
            holder.phone.setText(phone);

            holder.new_selectcontent_checkbox.setChecked(node.isChecked());
            holder.new_selectcontent_checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // The state is saved before clearing because clearing resets it. For
                            // example, if this node is unchecked and another is checked, checked
                            // is saved as false, all nodes are cleared, and this node is set true,
                            // leaving it the only checked node.
                            if (isSingleChecked) {
                                boolean checked = node
                                        .isChecked();
                                setSelectDataIsEmpty();
                                notifyDataSetChanged();
                                node.setChecked(checked ? false
                                        : true);
                            } else {
                                // Without single-check mode, only this node flips and other
                                // selections stay.
                                node.setChecked(node
                                        .isChecked() ? false
                                        : true);
                            }
                        }
                    });
        }
        return convertView;
    }

    /**
     * Collects checked person nodes (any type but 0) in nodes order, and returns an empty list
     * when none are checked.
     */
    public ArrayList<Node> getSelectData() {
        ArrayList<Node> selects = new ArrayList<Node>();
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            if (node.getType() != 0) {
                if (node.isChecked()) {
                    selects.add(node);
                }
            }
        }
        return selects;
    }

    /**
     * Runs the same scan, but for checked group nodes of type 0.
     */
    public ArrayList<Node> getSelectDirs() {
        ArrayList<Node> selects = new ArrayList<Node>();
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            if (node.getType() == 0) {
                if (node.isChecked()) {
                    selects.add(node);
                }
            }
        }
        return selects;
    }

    /**
     * Unchecks every node through setCheckedOnlyMySelf and does not redraw the list itself.
     */
    public void setSelectDataIsEmpty() {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            node.setCheckedOnlyMySelf(false);
        }
    }

    public void setSelectData(ArrayList<String> list) {
        // Checks each node whose AD_PID value is in the list. Other nodes keep their current
        // state, so clear first to replace a selection.
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            Map<String, String> map = (Map<String, String>) node.getObj();
            String pid = map.get(AD_PID);
            if (list.contains(pid)) {
                node.setCheckedOnlyMySelf(true);
            }
        }
    }

    public void setSelectDir(ArrayList<String> list) {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            // Directory IDs drop "DIR" before matching; for example, node ID "DIR12" matches "12"
            // in the list.
            String id = node.getId().replace("DIR", "");
            if (list.contains(id)) {
                node.setCheckedOnlyMySelf(true);
            }
        }
    }

    private final class Holder {
        public CheckBox new_selectcontent_checkbox;
        public TextView phone;
        public TextView txname;
        public CheckBox checkbox_select_group;
        TextView label;
        ImageView headImageView;
    }
}
