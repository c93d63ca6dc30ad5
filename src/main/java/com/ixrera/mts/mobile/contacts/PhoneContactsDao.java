/*
 * Reads and writes the Android contacts provider through a ContentResolver: listing, clearing and
 * adding raw contacts by group, finding or creating a group by title, and static scans of phone
 * rows that build lists, search results or a name for a number. Instance methods share the
 * resolver taken from the constructor's Context, while the static methods fetch their own from the
 * application instance. getContactsGroupId yields the group row id that listContactsInGroup,
 * clearGroupData and the batch addContactsData take, and clearGroupData removes members one by one
 * through deleteData. Phone rows become ContactP items carrying a pinyin key from HanziToPinyin.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 功能：手机联系人读取类
 * 
 */
public class PhoneContactsDao{
    /**
     * Group titles; groups are matched by exact title in getContactsGroupId, so changing a string
     * here addresses a different group.
     */
    public static final String GROUP0_NAME = "公司客户通讯录";//公司客户通讯录分组名
    public static final String GROUP_1_NAME = "公司员工通讯录";//公司员工通讯录分组名
    /**
     * Shared by every instance method; set once in the constructor.
     */
    private ContentResolver resolver;

    public PhoneContactsDao(Context context) {
        resolver = context.getContentResolver();
    }
    
    
    /**
     * 根据组ID获取该组下的数据
     * @param group_id 组ID
     * @return ArrayList<ContactListItem>
     */
    public ArrayList<ContactListItem> listContactsInGroup(long group_id){
        // Two-step lookup: membership rows for the group give raw contact ids, then one name query
        // per id fetches the display name. A member with no name row adds nothing, and one with
        // several name rows adds one item per row under the same id. The sort applies only within
        // each member, so overall order follows the membership rows.
        ArrayList<ContactListItem> datas = new  ArrayList<ContactListItem>();
        String[] RAW_PROJECTION01 = new String[]{
           ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
         };
           
         String RAW_CONTACTS_WHERE01 = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE
           + "=? and " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?";
        // The group id is bound as text, e.g. group 7 is passed as "7", together with the
        // membership mimetype.
        Cursor cursor =  resolver.query (
             ContactsContract.Data.CONTENT_URI,                  //Uri  
             RAW_PROJECTION01,      //projection(投影)
             RAW_CONTACTS_WHERE01,      //selection
             new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, group_id+""},             //selectionArgs
             null                   //sortOrder
        );
        
        while(cursor.moveToNext()){
            // Only the raw contact id is bound here; the name mimetype is written into the
            // selection as a quoted literal.
            String[] RAW_PROJECTION02 = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME //等于字段data1   
              };
            // The raw contact id from the membership row is bound against RAW_CONTACT_ID.
            String RAW_CONTACTS_WHERE02 = 
                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID+"=? and "
                    +ContactsContract.CommonDataKinds.StructuredName.MIMETYPE
                    +"='"+ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+"'";
              
              Cursor cursor01 = resolver.query (
                    ContactsContract.Data.CONTENT_URI,                  //Uri  
                    RAW_PROJECTION02,      //projection(投影)
                    RAW_CONTACTS_WHERE02,      //selection
                    new String[] {cursor.getLong(0)+""},             //selectionArgs
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME+" asc"                   //sortOrder
               );
            while(cursor01.moveToNext()){
                ContactListItem cd = new ContactListItem();
                // The id stored is the raw contact id from the outer cursor, not the aggregated
                // contact id.
                cd.setId(cursor.getLong(0));
                cd.setName(cursor01.getString(cursor01.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
                datas.add(cd);
            }
            // Closed inside the loop so a large group does not hold one open cursor per member.
            cursor01.close();
        }
        cursor.close();
        
        return datas;
    }
    
    /**
     * 清除该组的所有数据
     * @param group_id 组ID
     */
    public void clearGroupData(long group_id){
        // Same membership query as listContactsInGroup; each member found is then removed through
        // deleteData.
        String[] RAW_PROJECTION01 = new String[]{
                ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
              };
                
              String RAW_CONTACTS_WHERE01 = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE
                + "=? and " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?";
             Cursor cursor =  resolver.query (
                  ContactsContract.Data.CONTENT_URI,                  //Uri  
                  RAW_PROJECTION01,      //projection(投影)
                  RAW_CONTACTS_WHERE01,      //selection
                  new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, group_id+""},             //selectionArgs
                  null                   //sortOrder
             );
             // Each membership row's raw contact id goes to deleteData.
             while(cursor.moveToNext()){
                 // Read as int because deleteData takes an int raw contact id.
                 deleteData(cursor.getInt(0));
             }
             cursor.close();

           
    }
    
    /**
     * 删除联系人
     * @param raw_contact_id 
     */
    public void deleteData(int raw_contact_id){
        // Deletes the raw contact row first, then every data row that references the same raw
        // contact id.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID+ "=?" ,new String[]{raw_contact_id+""});
        resolver.delete(ContactsContract.Data.CONTENT_URI,ContactsContract.Data.RAW_CONTACT_ID+ "=?" ,new String[]{raw_contact_id+""});
    }
   
    /**
     * Builds one batch: op1 inserts the raw contact with a null account_name, and each later
     * insert takes raw_contact_id from op1's result by back reference 0, so op1 must stay first.
     * Example: phones {"123", " ", null} gives op1, the membership row, the name row and one phone
     * row, four operations. Provider failures surface as RemoteException or
     * OperationApplicationException.
     */
    public void addContactsData(long group_id,String name,String [] phones) throws RemoteException, OperationApplicationException{
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation op1 =ContentProviderOperation.newInsert(uri)
                .withValue("account_name", null).build();
        operations.add(op1);
        uri = ContactsContract.Data.CONTENT_URI;
        
        // Membership row: data1 holds the group row id, linking the new raw contact to that group.
        ContentProviderOperation op2 =ContentProviderOperation.newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/group_membership")
                .withValue("data1", group_id).build();
        operations.add(op2);
        
        // Name row: data1 holds the display name as given.
        ContentProviderOperation op3 =ContentProviderOperation.newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name")
                .withValue("data1", name).build();
        operations.add(op3);
        // Null or whitespace-only numbers are skipped; non-blank numbers are stored untrimmed.
        for(int i=0;i<phones.length;i++){
            if(phones[i]!=null&&!"".equals(phones[i].trim())){
                ContentProviderOperation op4 =ContentProviderOperation.newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                        .withValue("data2", 0)
                        .withValue("data1", phones[i]).build();
                operations.add(op4);
            }
        }
        // All operations go to the contacts authority in one applyBatch call.
        resolver.applyBatch("com.android.contacts", operations);
           
    }
    
    /**
     * Inserts an empty RawContacts row and returns the id parsed from the returned URI, so each
     * call creates a new raw contact rather than looking one up; that id suits the single-row
     * addContactsData.
     */
    public long getRawContactId(){
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        ContentValues values = new ContentValues();
        long contact_id = ContentUris.parseId(resolver.insert(uri, values));
        return contact_id;
    }
    /**
     * Looks the group up by exact title and returns the first match's id. If none matches, a group
     * with that title is inserted, copying account name and type from queryGroupAccount when any
     * group exists, and the new row's id is returned.
     */
    public long getContactsGroupId(String groupName){
        long id=-1;
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String [] {ContactsContract.Groups._ID}, ContactsContract.Groups.TITLE+"=?",new String[] {groupName}, null);
        if(cursor.moveToFirst()){
           id = cursor.getLong(0);
        }else{//如果没有该组则添加该组
            Uri uri = ContactsContract.Groups.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.TITLE, groupName);
            // Null when no groups exist; the group is then inserted without account fields.
            Map<String,String> group = queryGroupAccount();
            if(group!=null){
                values.put(ContactsContract.Groups.ACCOUNT_NAME, group.get(ContactsContract.Groups.ACCOUNT_NAME));
                values.put(ContactsContract.Groups.ACCOUNT_TYPE, group.get(ContactsContract.Groups.ACCOUNT_TYPE));
              }
            id = ContentUris.parseId(resolver.insert(uri, values));      
       }
       // Reached in both branches, so the lookup cursor is closed after the insert as well.
       cursor.close();
       return id; 
    }
    
    
    /**
     * 添加联系人通用方法
     * @param raw_contact_id 
     * @param minitype 
     * @param data1 
     * @param data2 
     */  
    public void addContactsData(Integer raw_contact_id,String minitype,String data1,String data2){
        // Inserts one Data row; data1 and data2 are stored as the strings given, under whatever
        // mimetype the caller passes.
        Uri uri = ContactsContract.Data.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
        values.put(ContactsContract.Data.MIMETYPE, minitype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, data2);
        resolver.insert(uri, values);
    }
    
    /**
     * Prints every group's id, account name, account type, dirty flag and title to standard
     * output, joined by "----"; null columns appear as "null" through string concatenation.
     */
    public void  queryGroup(){
        Uri uri=Uri.parse("content://com.android.contacts/groups");
        String [] cols = new String [] {ContactsContract.Groups._ID,ContactsContract.Groups.ACCOUNT_NAME,
                                        ContactsContract.Groups.ACCOUNT_TYPE,ContactsContract.Groups.DIRTY,
                                        ContactsContract.Groups.TITLE};
        
        // The empty selection with no arguments applies no filter, so all group rows are read.
        Cursor cursor =resolver.query(uri, cols,"", new String[]{}, null);
        while(cursor.moveToNext()){
            String str="";
            for(int i=0;i<cols.length;i++){
                str +=cursor.getString(i)+"----";
            }
            System.out.println(str);
        }
        cursor.close();
    }
    
    /**
     * Returns account name and type from the first group row, or null when there are no groups; no
     * sort order is given, so which row counts as first is up to the provider.
     */
    public Map<String,String> queryGroupAccount(){
        Map<String,String> map=null;
        Uri uri=Uri.parse("content://com.android.contacts/groups");
        String [] cols = new String [] {ContactsContract.Groups.ACCOUNT_NAME,ContactsContract.Groups.ACCOUNT_TYPE};
        
        Cursor cursor =resolver.query(uri, cols,"", new String[]{}, null);
        if(cursor.moveToFirst()){
            map = new HashMap<String,String>();
            map.put(ContactsContract.Groups.ACCOUNT_NAME, cursor.getString(0));
            map.put(ContactsContract.Groups.ACCOUNT_TYPE, cursor.getString(1));
        }
        return map;
    
    }
    /**
     * Prints the id and title of every group, joined by dashes.
     */
    public void  queryAccount(){
        Uri uri=Uri.parse("content://com.android.contacts/groups");
        String [] cols = new String [] {ContactsContract.Groups._ID,ContactsContract.Groups.TITLE};
        
        Cursor cursor =resolver.query(uri, cols,"", new String[]{}, null);
        while(cursor.moveToNext()){
            String str="";
            for(int i=0;i<cols.length;i++){
                str +=cursor.getString(i)+"---------------";
            }
            System.out.println(str);
        }
        cursor.close();
    }
    
    //删除联系人组
    public void deleteGroup(long group_id){
      
       Uri uri=Uri.parse("content://com.android.contacts/groups");
       
       // Marking the call as a sync adapter makes the provider remove the group row outright
       // instead of only flagging it deleted.
       resolver.delete(ContactsContract.Groups.CONTENT_URI.buildUpon().appendQueryParameter(
               ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), 
               ContactsContract.Groups._ID+ "=?" , 
               new String[]{group_id+""});
    }
    /**
     * Collects every Data row of one raw contact, of any mimetype, with data1 and data2 read as
     * strings.
     */
    public List<ContactsData> queryContactInfo(long raw_contact_id){
        List<ContactsData> datas = new ArrayList<ContactsData>();
        Uri uri=ContactsContract.Data.CONTENT_URI;
        String [] cols = new String [] {ContactsContract.Data.RAW_CONTACT_ID,ContactsContract.Data.MIMETYPE,
                                            ContactsContract.Data.DATA1,ContactsContract.Data.DATA2};
        
        Cursor cursor =resolver.query(uri, cols,ContactsContract.Data.RAW_CONTACT_ID+"=?", new String[]{raw_contact_id+""}, null);
        while(cursor.moveToNext()){
                ContactsData cd = new ContactsData();
                cd.setRaw_contact_id(cursor.getLong(0));
                cd.setMinitype(cursor.getString(1));
                cd.setData1(cursor.getString(2));
                cd.setData2(cursor.getString(3));
                datas.add(cd);
            }  
        return datas;
    }
    
    /**
     * Returns one item per phone row, so a contact with two numbers yields two items, ordered by
     * primary sort key. Rows with a null or empty number are skipped, and a null cursor gives an
     * empty list.
     */
    public static List<ContactP> getPhoneContacts() {
        List<ContactP> datas = new ArrayList<ContactP>();
        
        Context mContext = MtsmApplication.getInstance().getApplicationContext();
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
         
        // 取得电话本中开始一项的光标 
        String[] PHONES_PROJECTION = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,   //联系人名字  0
                ContactsContract.CommonDataKinds.Phone.NUMBER,    //电话号码   1
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,         //联系人id   2
                ContactsContract.Contacts.SORT_KEY_PRIMARY };      //字母排序  3
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                        PHONES_PROJECTION, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
        if(phoneCursor!=null){
            while(phoneCursor.moveToNext()){
                // 得到电话号码
                String phoneNumber=phoneCursor.getString(1);
                if(phoneNumber==null||"".equals(phoneNumber)){
                    continue;
                }
                ContactP h = new ContactP();
                String contactName = phoneCursor.getString(0);
                Long contactid = phoneCursor.getLong(2);
                h.setName(contactName);
                h.setTel(phoneNumber);
                h.setType(2);
                h.setContact_id(contactid);
                h.setPinyin(HanziToPinyin.getPinYin(contactName));
                datas.add(h);
            }
            phoneCursor.close();
        }
        return datas; 
        
    }
    
    /**
     * Builds a sort-key pattern: input "ab" gives selection " ' '||sort_key like
     * '%'||?||'%'||?||'%'" with arguments " A" and " B", i.e. "% A% B%", so each input character,
     * upper-cased, must appear right after a space, in input order, in the space-prefixed sort
     * key. The leading space lets the first word of the key match.
     */
    public static List<ContactP> searchPhoneContact(String input) {
        List<ContactP> datas = new ArrayList<ContactP>();
        
        Context mContext = MtsmApplication.getInstance().getApplicationContext();
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
       
        char[] carr = input.toCharArray();
        String selection =  " ' '||sort_key like   '%'";
        List<String> params = new ArrayList<String>();
        for(int i=0;i<carr.length;i++){
            selection+="||?||'%'";
            params.add(" "+(carr[i]+"").toUpperCase());
        }
        // Input of three or more characters that StringUtil.isNumeric accepts is also matched as a
        // substring of the number; "138" adds the argument "138" after " 1", " 3" and " 8". Empty
        // input leaves only the '%' pattern.
        if(input.length()>=3&&StringUtil.isNumeric(input)){
            selection+=" or data1 like '%'||?||'%'";
            params.add(input);
        }
        // 取得电话本中开始一项的光标 
        String[] PHONES_PROJECTION = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,   //联系人名字  0
                ContactsContract.CommonDataKinds.Phone.NUMBER,    //电话号码   1
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,         //联系人id   2
                ContactsContract.Contacts.SORT_KEY_PRIMARY };      //字母排序  3
        // No sort order is given, so result order is the provider's.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                        PHONES_PROJECTION, selection, params.toArray(new String[params.size()]), null);
        if(phoneCursor!=null){
            while(phoneCursor.moveToNext()){
                // 得到电话号码
                String phoneNumber=phoneCursor.getString(1);
                if(phoneNumber==null||"".equals(phoneNumber)){
                    continue;
                }
                ContactP h = new ContactP();
                String contactName = phoneCursor.getString(0);
                Long contactid = phoneCursor.getLong(2);
                h.setName(contactName);
                h.setTel(phoneNumber);
                h.setType(2);
                h.setContact_id(contactid);
                h.setPinyin(HanziToPinyin.getPinYin(contactName));
                datas.add(h);
            }
            phoneCursor.close();
        }
        return datas; 
        
    }
    
    /**
     * Scans all phone rows in sort-key order and returns the display name of the first row whose
     * trimmed number equals num exactly, e.g. "138 0000" does not match "1380000". With no match,
     * num itself is returned, so callers always get displayable text.
     */
    public static String getContactNameByPhoneNumber(Context context, String num){
        
        Context mContext = MtsmApplication.getInstance().getApplicationContext();
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
       
        // 取得电话本中开始一项的光标 
        String[] PHONES_PROJECTION = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,   //联系人名字  0
                ContactsContract.CommonDataKinds.Phone.NUMBER,    //电话号码   1
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,         //联系人id   2
                ContactsContract.Contacts.SORT_KEY_PRIMARY };      //字母排序  3
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                        PHONES_PROJECTION, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
        if(phoneCursor!=null){
            while(phoneCursor.moveToNext()){
                // 得到电话号码
                String phoneNumber=phoneCursor.getString(1);
                
                if(phoneNumber!=null&&num.equals(phoneNumber.trim())){
                    String contactName = phoneCursor.getString(0);
                    // Closed before the early return so the match path does not leave the cursor
                    // open.
                    phoneCursor.close();
                    return contactName;
                }
            }
            phoneCursor.close();
        }
        return num; 
    }
    
}
