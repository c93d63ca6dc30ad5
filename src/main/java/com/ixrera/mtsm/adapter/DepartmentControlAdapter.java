/*
 * Renders a department tree as label rows, each with an add area and a role area, on top of
 * TreeListViewAdapter. Each row's label comes from the "group_text" entry of the Node's map
 * object. Taps on either area go to one OnItemDeleteClickListener, which receives the node at the
 * tapped position through clickItemAdd or clickItemRole; the adapter itself changes nothing in the
 * tree.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeListViewAdapter;
import com.yiqiao.app.R;

import java.util.List;
import java.util.Map;

public class DepartmentControlAdapter extends TreeListViewAdapter {

    /**
     * Set through setOnItemDeleteClickListener; both click handlers call it without a null check,
     * so it has to be registered before rows can be tapped.
     */
    private OnItemDeleteClickListener myOnItemDeleteClickListener;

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
    public DepartmentControlAdapter(ListView mTree, Context context,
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

        // Rows are reused only if the holder in the tag has a label with the group view title id;
        // otherwise the group layout is inflated and the label, add and role views are cached.
        if (convertView == null || ((ViewHolder) convertView.getTag()).label.getId() != R.id.new_departmentcontrol_groupview_title) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_departmentcontrol_groupview,
                    parent, false);
            labelHolder = new ViewHolder();
            labelHolder.label = ((TextView) convertView
                    .findViewById(R.id.new_departmentcontrol_groupview_title));
            labelHolder.add = ((RelativeLayout) convertView
                    .findViewById(R.id.new_departmentcontrol_groupview_add));
            labelHolder.role = ((RelativeLayout) convertView
                    .findViewById(R.id.role));
            convertView.setTag(labelHolder);
        } else {
            labelHolder = (ViewHolder) convertView.getTag();
        }
        labelHolder.label.setText(map.get(GROUP_TEXT).toString());

        labelHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The node is read from mNodes by position when the tap happens, not taken from
                // the node this row was bound with.
                myOnItemDeleteClickListener.clickItemAdd((Node) mNodes.get(position));
            }
        });

        labelHolder.role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myOnItemDeleteClickListener.clickItemRole((Node) mNodes.get(position));
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        TextView label;
        ImageView delete;
        RelativeLayout add;
        public RelativeLayout role;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        myOnItemDeleteClickListener = onItemDeleteClickListener;
    }

    /**
     * Despite its name, this listener carries the add and role taps of a row, each with the tapped
     * Node.
     */
    public interface OnItemDeleteClickListener {

        void clickItemRole(Node node);

        void clickItemAdd(Node node);
    }

}
