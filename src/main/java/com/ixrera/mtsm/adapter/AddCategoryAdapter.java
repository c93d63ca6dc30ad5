/*
 * Shows a flat list of category maps, where each map's "ItemViewType" entry picks between a
 * category row showing its "name" and a "新建类别" row for creating a category. A checkbox listener on
 * category rows adds or removes the row's map in selectList, which callers read through
 * getSelectList or replace with setSelectList. setData swaps the list and refreshes, while
 * setSelectList swaps the selection without refreshing.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述：添加类别适配器
 */
public class AddCategoryAdapter extends BaseAdapter {

    // 控制条目类型的数组
    private List<HashMap<String, String>> content_type;

    private List<HashMap<String, String>> selectList = new ArrayList<HashMap<String, String>>();

    @Override
    public int getItemViewType(int index) {
        try {
            // A missing or non-numeric "ItemViewType" makes parseInt throw, so such rows fall back
            // to type 0; for example a map holding only "name" is shown as a category row.
            return Integer.parseInt(getItem(index).get("ItemViewType"));
        } catch (Exception e) {
            return 0;
        }
    }

    public AddCategoryAdapter(List<HashMap<String, String>> list) {
        selectList.clear();
        content_type = list;
    }

    public void setData(List<HashMap<String, String>> list) {
        content_type = list;
        notifyDataSetChanged();
    }

    public List<HashMap<String, String>> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<HashMap<String, String>> selectList) {
        // Replaces the list reference itself, so later checkbox changes write into the caller's
        // list.
        this.selectList = selectList;
    }

    @Override
    public int getCount() {
        return content_type.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return content_type.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 获取对应的列表类型用于选择加载
        int type = getItemViewType(position);

        switch (type) {
            case 0:

                if (convertView == null || convertView.getId() != R.layout.new_addcategory_adapter) {
                    convertView = UIUtils.inflateView(R.layout.new_addcategory_adapter);
                }

                TextView new_addcategory_adapter_content = (TextView) convertView.findViewById(R.id.new_addcategory_adapter_content);
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.new_addcategory_adapter_check);
                // 隐藏复选框
                checkBox.setVisibility(View.GONE);

                String type_name = content_type.get(position).get("name");

                new_addcategory_adapter_content.setText(type_name);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The map object of this position is stored; remove relies on HashMap
                            // equality, so it drops the first selected map with the same entries.
                            selectList.add(content_type.get(position));
                        } else {
                            selectList.remove(content_type.get(position));
                        }
                    }
                });

                break;
            case 1:
                // 新建类别
                convertView = UIUtils.inflateView(R.layout.new_detailecontent_lasthow);
                TextView add_text = (TextView) convertView.findViewById(R.id.add_text);
                View bottom_line = convertView.findViewById(R.id.bottom_line);
                bottom_line.setVisibility(View.GONE);
                add_text.setText("新建类别");
                break;
            default:
                break;

        }

        return convertView;
    }

}
