/*
 * Renders a department tree for selection on top of TreeListViewAdapter, each Node shown as a
 * label and a checkbox. The node's object is a map whose "group_text" entry is the label, and the
 * checkbox toggles only that node's own checked state. getSelectDirs then walks the inherited
 * nodes list and returns the checked nodes of type 0 in list order, so the selection lives in the
 * Node objects rather than in the views.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeListViewAdapter;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoseDepartmentAdapter extends TreeListViewAdapter {

    private static final String GROUP_TEXT = "group_text";
    private static final String CHILD_TEXT1 = "child_text1";
    private static final String CHILD_TEXT2 = "child_text2";
    private static final String GROUP_TYPE = "grouptype";
    private static final String AD_TYPE = "adtype";
    private static final String VIP_GRADE = "vipgrade";
    private static final String AD_PID = "adpid";

    Context context;

    /**
     * 有参构造
     *
     * @param mTree
     * @param context
     * @param nodes
     * @param defaultExpandLevel
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public ChoseDepartmentAdapter(ListView mTree, Context context,
                                  List<Node> nodes, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, nodes, defaultExpandLevel);
        this.context = context;
    }

    @Override
    public View getConvertView(final Node node, final int position, View convertView,
                               ViewGroup parent) {

        Map<String, String> map = (Map<String, String>) node.getObj();

        ViewHolder labelHolder = null;

        // A convertView is reused only when its holder's label carries the id compared here;
        // otherwise a fresh item layout is inflated and its holder stored in the tag.
        if (convertView == null || ((ViewHolder) convertView.getTag()).label.getId() != R.id.new_departmentcontrol_groupview_title) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_chosedepartment_item,
                    parent, false);
            labelHolder = new ViewHolder();
            labelHolder.label = ((TextView) convertView
                    .findViewById(R.id.new_chosedepartment_item_title));
            labelHolder.check = ((CheckBox) convertView
                    .findViewById(R.id.check));
            convertView.setTag(labelHolder);
        } else {
            labelHolder = (ViewHolder) convertView.getTag();
        }
        labelHolder.label.setText(map.get(GROUP_TEXT).toString());
        labelHolder.check.setChecked(node.isChecked());
        // 点击选择按钮只切换当前节点的选中状态
        labelHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The node's current flag is flipped instead of using isChecked, and the refresh
                // rebinds the visible rows so each box again mirrors node.isChecked().
                node.setCheckedOnlyMySelf(!node.isChecked());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        TextView label;
        public CheckBox check;
    }

    public ArrayList<Node> getSelectDirs(){

        ArrayList<Node> list = new ArrayList<>();

        for(int i=0; i<nodes.size(); i++){

            Node node = nodes.get(i);

            // 类型 0 为目录节点
            if(node.getType() == 0 && node.isChecked()){
                list.add(node);
            }
        }

        return list;
    }

}
