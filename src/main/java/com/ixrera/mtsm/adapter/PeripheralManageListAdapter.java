/*
 * Renders a peripheral management list that mixes header-style rows and printer rows, and picks
 * each row's layout from the bean's itemType. Types 0, 1 and 3 share the function layout, which
 * shows a name and an optional MAC address; types 1 and 3 also show an indicator image and a wide
 * line. Type 2 rows show a printer name and a connection-state label. Tapping that label posts a
 * message to the Handler given at construction, so the Handler's owner decides what the tap does.
 * Rows of any other itemType skip the switch and return convertView unchanged.
 */
package com.ixrera.mtsm.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class PeripheralManageListAdapter extends MyBaseAdapter<PeripheralBean> implements View.OnClickListener {

    /**
     * Receives row-tap messages. It may be null, and then taps are ignored.
     */
    private Handler handler;

    public PeripheralManageListAdapter(List<PeripheralBean> data, Handler handler){
        super(data);
        this.handler=handler;
    }
    /**
     * Uses the bean's itemType directly as the view type. The switch in getconvertView handles
     * only the values 0 to 3.
     */
    @Override
    public int getItemViewType(int position){
        PeripheralBean data=getItem(position);
        return data.itemType;
    }

    @Override
    public View getconvertView(final int position, View convertView, ViewGroup parent) {
        final PeripheralBean data=getItem(position);
        switch(getItemViewType(position)){
            case 0:
            case 1:
            case 3:
                TitleHolder titleholder;
                // Reuses convertView only when its id matches. Otherwise it inflates the function
                // layout and caches the looked-up child views in a TitleHolder tag.
                if(null==convertView || convertView.getId()!=R.layout.adapter_peripheral_manage_function){
                    convertView = UIUtils.inflateView(R.layout.adapter_peripheral_manage_function);
                    titleholder=new TitleHolder();
                    titleholder.title=(TextView)convertView.findViewById(R.id.title);
                    titleholder.right_text=(TextView)convertView.findViewById(R.id.right_text);
                    titleholder.indicate_image=(ImageView)convertView.findViewById(R.id.indicate_image);
                    titleholder.wider_indicateline=(ImageView)convertView.findViewById(R.id.wider_indicateline);
                    convertView.setTag(titleholder);
                }else{
                    titleholder=(TitleHolder)convertView.getTag();
                }
                titleholder.title.setText(data.name);
                // Types 1 and 3 show the indicator image and the wide line. Type 0 sets both to
                // GONE so they take no space.
                if(data.itemType==1 || data.itemType==3){
                    titleholder.indicate_image.setVisibility(View.VISIBLE);
                    titleholder.wider_indicateline.setVisibility(View.VISIBLE);
                }else{
                    titleholder.indicate_image.setVisibility(View.GONE);
                    titleholder.wider_indicateline.setVisibility(View.GONE);
                }
                // A MAC address, when present, fills the right-hand text. An empty one hides that
                // text.
                if(!StringUtils.isEmpty(data.macAddress)){
                    titleholder.right_text.setText(data.macAddress);
                }else{
                    titleholder.right_text.setVisibility(View.GONE);
                }
                break;
            case 2:
                ItemHolder itemholder;
                if(null==convertView || convertView.getId()!=R.layout.adapter_peripheral_manage_item){
                    convertView = UIUtils.inflateView(R.layout.adapter_peripheral_manage_item);
                    itemholder=new ItemHolder();
                    itemholder.printer_name=(TextView)convertView.findViewById(R.id.printer_name);
                    itemholder.connect_state=(TextView)convertView.findViewById(R.id.connect_state);
                    convertView.setTag(itemholder);
                }else{
                    itemholder=(ItemHolder)convertView.getTag();
                }
                itemholder.printer_name.setText(data.name);
                // Maps printerState to the label: -1 reads "connecting", 0 "connect", 1
                // "disconnect" and 2 "add". Any other value leaves the text the recycled view
                // already had.
                if(-1==data.printerState){
                    itemholder.connect_state.setText("连接中");
                }else if(0==data.printerState){
                    itemholder.connect_state.setText("连接");
                }else if(1==data.printerState){
                    itemholder.connect_state.setText("断开连接");
                }else if(2==data.printerState){
                    itemholder.connect_state.setText("添加");
                }
                // State-2 rows get no new listener here. For other rows, a tap sends what=2 with
                // the row position in arg1. For example, tapping row 4 sends arg1=4, and the
                // receiver looks up the bean by that index.
                if(2!=data.printerState){
                    itemholder.connect_state.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            if(null!=handler){
                                Message msg=new Message();
                                msg.what=2;
                                msg.arg1=position;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
                break;

        }
        return convertView;
    }


    class TitleHolder{
        TextView title,right_text;
        ImageView indicate_image,wider_indicateline;
    }

    class ItemHolder{
        TextView printer_name,connect_state;
    }

    /**
     * This handler comes from the implemented interface. Every view id falls to the default
     * branch, which does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}
