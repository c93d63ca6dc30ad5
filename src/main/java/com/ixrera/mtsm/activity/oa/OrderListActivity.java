/*
 * Lists the orders stored for one person, taken from the pid extra, and lets the user open or
 * delete them. getIntentData reads the extras and the title, and initView wires the views and the
 * adapter over the shared list. initData refills that list from OrdersDao each time onResume runs,
 * after an item tap and after the filter label toggles. When an ordertype extra is given, the
 * show_type label switches between filtering by that type and showing all of the person's orders.
 */
package com.ixrera.mtsm.activity.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.PersonListAdapter;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

/**订单列表界面
 *
 *
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private String pid;//PID
    private String ordertype;//订单类型
    private ListView listView;
    private OrdersDao dao;
    /**
     * Shared with PersonListAdapter; initData clears and refills this instance rather than
     * assigning a new one.
     */
    private List<Orders> list = new ArrayList<>();
    private PersonListAdapter adapter;
    private TextView show_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_orderlist_layout);
        //1.获取上一个界面数据数据
        getIntentData();
        //2.初始化界面
        initView();
    }


    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        pid = bundle.getString("pid");
        // The default keeps ordertype empty when the extra is absent, which hides the filter
        // label.
        ordertype = bundle.getString("ordertype", "");
        ContactDao cdao = new ContactDao();
        // pid must be a numeric string, or Integer.valueOf throws and the screen fails to open.
        titleText=cdao.getNameByPid(Integer.valueOf(pid));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list on first display and after returning from
        // ServiceProcessActivity; it relies on onCreate having already created adapter and
        // show_type.
        initData();
    }


    private void initView() {
        findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);

        // titleText is only set after super.onCreate, so it is written to the action bar text
        // here.
        TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
        new_actionbar_text.setText(titleText);

        show_type = (TextView) findViewById(R.id.show_type);
        if(ordertype == null || ordertype.isEmpty()) {
            show_type.setVisibility(View.GONE);
        }else {
            show_type.setText("\u663e\u793a\u5168\u90e8");
            show_type.setOnClickListener(this);
        }

        listView = (ListView) findViewById(R.id.listView);

        adapter = new PersonListAdapter(this, list,pid);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //1.获取数据
                Orders orders = (Orders) adapterView.getItemAtPosition(i);

                //2.清零新消息数并保存
                orders.setNewCount(0);
                // The cleared count is stored before initData reloads the list from the DAO.
                LiteOrmDBUtil.insert(orders);

                //3.更新UI
                initData();

                //4.跳转到订单处理界面
                Intent intent = new Intent(UIUtils.getContext(), ServiceProcessActivity.class);
                // IDs are passed as strings, and useID is always true from this screen.
                intent.putExtra("orderID", String.valueOf(orders.getOrderID()));
                intent.putExtra("pid", String.valueOf(orders.getUserID()));
                intent.putExtra("ordertype", orders.getOrderType());
                intent.putExtra("useID", true);
                startActivity(intent);


            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showChoseUI(position);
                // Returning true consumes the long press, so the item click that opens the order
                // does not also fire.
                return true;
            }
        });

    }

    private void initData() {
        if(dao==null){
            dao = new OrdersDao();
        }

        // The filter applies only while the label still holds the text set in initView; after a
        // toggle the label holds the other text and every order for pid is loaded.
        if(ordertype != null && !ordertype.isEmpty() && "\u663e\u793a\u5168\u90e8".equals(show_type.getText())){
            list.clear();
            List<Orders> list2 = dao.getList(pid,ordertype);
            list.addAll(list2);
        }else {
            list.clear();
            List<Orders> list2 = dao.getList(pid);
            list.addAll(list2);
        }

        adapter.notifyDataSetChanged();
    }

    private void showChoseUI(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this, 1);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("\u4f60\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order is read before it is removed, since removal shifts the later
                // positions.
                Orders orders = (Orders) adapter.getItem(position);
                list.remove(position);
                LiteOrmDBUtil.getLiteOrm().delete(orders);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        // Sizes are in pixels and are applied after create and before show.
        params.width = 300;
        params.height = 200;
        dialog.getWindow().setAttributes(params);
        dialog.show();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_actionbar_othershow:
                finish();
                break;
            case R.id.show_type:
                // Flips the label between its two texts and reloads, which switches initData
                // between the filtered and the full query.
                if ("\u663e\u793a\u5168\u90e8".equals(show_type.getText())) {
                    show_type.setText("\u6309\u7c7b\u578b\u663e\u793a");
                } else {
                    show_type.setText("\u663e\u793a\u5168\u90e8");
                }
                initData();
                break;
        }
    }
}
