/*
 * Loads the device's phone contacts on a background thread into a selectable list. After the user
 * picks a target department in a chooser screen, it creates each selected contact as a person in
 * that department through SOAP calls, then closes. A Handler carries results from worker threads
 * back to the UI thread: REFRESH fills the shared list, SET_TITLE shows the title and
 * CLOSE_ACTIVITY finishes. onCreate runs initHandler and initView before initData, because
 * initData shows the dialog and posts to the handler. When the bookID extra is -1, each created
 * person is also opened as a user and given roles on every corporate directory.
 */
package com.ixrera.mtsm.activity.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class BulkLoadPhoneAddress extends BaseActivity implements View.OnClickListener , ChoserPersonShowSelectPhoto.OnPhotoClickListener{

    /**
     * Message codes dispatched in handleMessage; each is posted by initData or by a worker thread.
     */
    private final int REFRESH = 0x01;
    private final int SET_TITLE = 0x02;
    private final int CLOSE_ACTIVITY = 0x03;
    /**
     * The adapter is given this same list instance, so REFRESH changes it in place instead of
     * replacing it.
     */
    private ArrayList<New_Address_Bean> data = new ArrayList<>();
    private TextView titleView;
    private String title;
    private NewChosePersonAdapter newChosePersonAdapter;
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Request code that onActivityResult matches for the department chooser's result.
     */
    private static final int CHOSE_DEPARTMENT = 0x1000;
    /**
     * Becomes 1024 when the intent has no bookID extra; -1 switches on isCorpPerson.
     */
    private int bookID;
    /**
     * Cache for getCorpAllDirs, filled on its first call and reused for every later person.
     */
    private String corpDirsData;
    private boolean isCorpPerson = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulkload_phone_address);
        initHandler();
        initView();
        initData();
    }

    private void initHandler(){
        // Created during onCreate on the main thread, so handleMessage runs on the UI thread even
        // when worker threads send the messages.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case REFRESH:
                        data.clear();
                        // Clearing first means a repeated REFRESH replaces the rows instead of
                        // duplicating them.
                        data.addAll((ArrayList<New_Address_Bean>) msg.obj);
                        newChosePersonAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case SET_TITLE:
                        // title is null when the intent lacks the extra, and the layout's own
                        // title text is then kept.
                        if (title != null){
                            titleView.setText(title);
                        }
                        break;
                    case CLOSE_ACTIVITY:
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        };
    }

    private void initView(){
        titleView = (TextView)findViewById(R.id.title);
        ((TextView)findViewById(R.id.right_text)).setText("下一步");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right_text).setOnClickListener(this);
        ListView listview = (ListView)findViewById(R.id.listview);
        // Clicks on the photo strip come back through onClickPersonPhoto, which toggles the same
        // adapter's selection.
        newChosePersonAdapter = new NewChosePersonAdapter(data);
        ChoserPersonShowSelectPhoto show_select_photo = (ChoserPersonShowSelectPhoto)findViewById(R.id.show_select_photo);
        newChosePersonAdapter.setChoserPersonShowSelectPhoto(show_select_photo);
        show_select_photo.setOnPhotoClickListener(this);
        listview.setAdapter(newChosePersonAdapter);
        dialog = new ProgressDialog(this,R.style.Dialog);
        dialog.setMessage("正在处理中");
        // Not cancelable, so the dialog stays up until REFRESH or CLOSE_ACTIVITY dismisses it.
        dialog.setCancelable(false);
    }

    private void initData(){
        dialog.show();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        handler.sendEmptyMessage(SET_TITLE);
        bookID = intent.getIntExtra("bookID", 1024);
        if (-1 == bookID) {
            isCorpPerson = true;
        }
        // Contacts are read off the UI thread; the finished list reaches the UI only through the
        // REFRESH message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactP> phoneContacts  = PhoneContactsDao.getPhoneContacts();
                ArrayList<New_Address_Bean> adapterList = new ArrayList<New_Address_Bean>();
                for (int i = 0; i < phoneContacts.size(); i++){
                    ContactP contactP = phoneContacts.get(i);
                    New_Address_Bean new_address_bean = new New_Address_Bean();
                    // Every row gets the same fixed type, book, index, parent and level. Only a_id
                    // varies: it is the contact's position, so the third contact gets 2.
                    new_address_bean.setShow_type(1);
                    new_address_bean.setA_id(i);
                    new_address_bean.setBookid(1);
                    new_address_bean.setId_index(",0,1,");
                    new_address_bean.setParent_id(1);
                    new_address_bean.setName(contactP.getName());
                    new_address_bean.setLevel(2);
                    new_address_bean.setPhoneNum(contactP.getTel());
                    adapterList.add(new_address_bean);
                }
                handler.obtainMessage(REFRESH, adapterList).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.right_text:
                ArrayList<New_Address_Bean> selectData = newChosePersonAdapter.getSelectData();
                // An empty or null selection shows a toast and does not open the chooser.
                if (selectData != null && selectData.size() != 0) {
                    Intent chosePersonIntent = new Intent(this, ChosePersonActivity.class);
                    // Asks the chooser for a single department in the current book; the choice
                    // comes back as the "data" string extra.
                    chosePersonIntent.putExtra("what", "webSelectDepartment");
                    chosePersonIntent.putExtra("isSingleChecked", true);
                    chosePersonIntent.putExtra("type", "");
                    chosePersonIntent.putExtra("pid", "");
                    chosePersonIntent.putExtra("bookID", bookID);
                    startActivityForResult(chosePersonIntent, CHOSE_DEPARTMENT);
                }else {
                    UIUtils.makeToakt("请选择人员");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and leave the activity open.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOSE_DEPARTMENT:
                    if (resultCode == RESULT_OK && data != null) {
                        final String departmentData = data.getStringExtra("data");
                        // An empty result skips the upload, so the dialog is never shown and the
                        // activity stays open.
                        if (!StringUtil.isEmpty(departmentData)) {
                            dialog.show();
                            // The network calls run on a worker thread; afterwards CLOSE_ACTIVITY
                            // dismisses the dialog and finishes, however many uploads succeeded.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int uploadPerson = uploadPerson(departmentData);
                                    // Reports the selected count against the success count; for
                                    // example, 5 selected and 3 positive pids give "共5人，成功上传3人".
                                    UIUtils.makeToakt("共" + newChosePersonAdapter.getSelectData().size() + "人，成功上传" + uploadPerson + "人");
                                    handler.sendEmptyMessage(CLOSE_ACTIVITY);
                                }
                            }).start();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Parses the chooser's JSON array and reads "id" from the first element only. It then creates
     * each selected contact under that directory. Any exception, such as an empty array or a
     * missing "id", ends the loop, and the count reached so far is returned.
     */
    private int uploadPerson(String departmentData){
        int successCount = 0;
        try {
            JSONArray departmentArray = new JSONArray(departmentData);
            JSONObject departmentObject = departmentArray.getJSONObject(0);
            int dirID = departmentObject.getInt("id");
            ArrayList<New_Address_Bean> selectData = newChosePersonAdapter.getSelectData();
            DataFromSoap soap = new DataFromSoap();
            for (int i = 0; i < selectData.size(); i++){
                New_Address_Bean new_Address_Bean = selectData.get(i);
                int pid = soap.newPerson(new_Address_Bean.getName(), bookID, String.valueOf(dirID),
                        new_Address_Bean.getPhoneNum(), 0);
                // Only positive pids are counted, opened and passed on for the local address data
                // update.
                if (pid > 0) {
                    if (isCorpPerson) {
                        soap.openUser(new_Address_Bean.getPhoneNum(), String.valueOf(pid));
                        // getCorpAllDirs builds the directory list only for the first person;
                        // later calls reuse the cache.
                        soap.setPersonRole(pid,getCorpAllDirs());
                    }
                    successCount ++;
                    AddressUpdataUtils.upNewPersonData(String.valueOf(pid));
                }
            }
        }catch (Exception e){

        }
        return successCount;
    }

    @Override
    public void onClickPersonPhoto(New_Address_Bean user) {
        // Clicking a photo in the strip toggles that person's selection in the adapter.
        newChosePersonAdapter.addOrDelSelects(user);
    }

    @Override
    public void onClickAddPhoto(New_Address_Bean user) {

    }

    /**
     * 生成企业全部部门的 JSON 数组（CORPID、BOOKID、DIRID），首次生成后缓存
     *
     * @return
     */

    public String getCorpAllDirs() {
        // Rebuilt only when null or empty. An empty directory list serializes to "[]", which is
        // not empty, so it is cached too.
        if (corpDirsData == null ||corpDirsData.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            BookDirDao bookDir = new BookDirDao();
            // Lists directories for the corp id kept in the application's shared preferences.
            List<BookDir> listCorpDirs = bookDir.listCorpDirs(MtsmApplication.getSharePreferenceUtil().getCorpId());
            for (int i = 0; i < listCorpDirs.size(); i++) {
                BookDir dir = listCorpDirs.get(i);
                JSONObject o = new JSONObject();
                try {
                    o.put("CORPID", dir.getCorpid());
                    o.put("BOOKID", dir.getBookid());
                    o.put("DIRID", dir.getDirid());
                    jsonArray.put(o);
                } catch (JSONException e) {
                    // An entry that fails to serialize is skipped, so the array may hold fewer
                    // objects than listCorpDirs.
                    continue;
                }
            }
            corpDirsData = jsonArray.toString();
        }

        return corpDirsData;
    }
}
