/*
 * Shows exactly six checkbox rows with no backing data and keeps a running count of how many are
 * checked. Each time a box is checked, a toast shows the new total.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

public class SelectContentAdapter extends BaseAdapter{
    @Override
    public int getCount() {
        // The row count is fixed at six, and getItem returns null for every position.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a fresh view on every call. Each checkbox therefore
        // carries only its own listener.
        View view = UIUtils.inflateView(R.layout.new_selectcontent_item);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.new_selectcontent_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // For example, checking two boxes and then unchecking one leaves count at 1.
                    // The toast appears only when a box is checked.
                    count++;
                    Toast.makeText(UIUtils.getContext(),"选择了"+count+"个条目",Toast.LENGTH_SHORT).show();
                }else {
                    count--;
                }
            }
        });
        return view;
    }

    class Holder{

    }
    /**
     * Running total shared by all rows. It starts at zero.
     */
    private  int count;


}
