/*
 * Keeps the local address book tables (BookDir, Person, PersonLink, MuchInfo) and the partner-corp
 * tables in step with the server, and tells listeners what changed through
 * BroadcastManager.refreshEGTContentData. Most entry points queue their work on the application's
 * address thread pool and return at once, so callers must not expect the data to be written when
 * the call returns. Person updates fetch each person over SOAP and write its rows with "replace
 * into" statements, one transaction per table. Partner sync first replaces the CorpFriend list
 * through LiteOrm, then, per partner, fetches compressed table data using the ids saved in a
 * FriendSychMark, writes it, and only then saves the new marks.
 */
package com.ixrera.mtsm.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.PersonLinkDao;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.ZipUtil;
import com.ixrera.mtsm.litebean.CorpFriend;
import com.ixrera.mtsm.litebean.FriendSychMark;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.LoginProtocol;
import com.ixrera.mtsm.protocol.bean.CorpFriendDatas;
import com.ixrera.mtsm.protocol.bean.CorpFriendList;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 通讯录同步工具类
 */

public class AddressUpdataUtils {
    /**
     * Takes the given key's value from every element, in order; an empty array gives an empty
     * list. An element that is not a JSONObject throws ClassCastException, and a missing key
     * throws JSONException, so one bad element fails the whole call.
     */
    public static ArrayList<String> jsonArray2List(JSONArray jsonArray, String column) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            list.add(obj.getString(column));
        }
        return list;
    }

    /*
     * 同步通讯录
	 */
    public static void updataTongxunlu() {
        // Runs on the shared address pool, the same one used by the person and partner updaters,
        // so the work is off the calling thread.
        ExecutorService thread = MtsmApplication.getInstance().getAddressThreadPool();
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // 同步组织机构通讯录压缩数据到本地
                int corpid = Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
                // Directory rows and person rows are kept in separate lists because they are
                // broadcast with different second arguments: 0 for bookDatas and 1 for
                // personDatas.
                ArrayList<CharSequence> personDatas = new ArrayList<CharSequence>();
                ArrayList<CharSequence> bookDatas = new ArrayList<CharSequence>();
                // The person, person-link and much-info results all go into personDatas, so a
                // single broadcast covers all three tables.
                bookDatas.addAll(Tools.sychBookDirZip(corpid));
                personDatas.addAll(Tools.sychPersonZip(corpid));
                personDatas.addAll(Tools.sychPersonLinkZip(corpid));
                personDatas.addAll(Tools.sychMuchInfoZip(corpid));

                // A broadcast is only sent when the matching sync returned something, so an empty
                // sync stays silent.
                if (bookDatas.size() != 0) {
                    BroadcastManager.refreshEGTContentData(bookDatas, 0);
                }
                if (personDatas.size() != 0) {
                    BroadcastManager.refreshEGTContentData(personDatas, 1);
                }

            }
        });
    }

    /**
     * 更新新增了的联系人数据
     */
    public static void upNewPersonData(final String pids) {
        ExecutorService thread = MtsmApplication.getInstance().getAddressThreadPool();
        thread.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<CharSequence> pidList = new ArrayList<CharSequence>();
                // pids is a comma-separated list. For example "12,15" fetches person 12 and then
                // person 15, each in its own pass.
                String[] split = pids.split(",");
                for (int x = 0; x < split.length; x++) {
                    // Each pid has its own try block, so a bad pid (for example the single "" that
                    // split gives for an empty input, which makes parseInt throw) or a failing
                    // fetch skips only that pid. The catch records nothing, and that pid is never
                    // broadcast.
                    try {
                        String pid = split[x];
                        DataFromSoap lp = new DataFromSoap();
                        JSONObject jsonObject = lp.sychOnePerson(Integer.parseInt(pid));

                        //存储联系人信息
                        JSONArray jArray = jsonObject.getJSONArray("person");

                        PersonDao pDao = new PersonDao();
                        // An empty reply: the person is gone on the server, removed here as deletePerson does.
                        if (jArray.length() == 0) {
                            // The method does not return after the delete. The three writes below
                            // then run over empty arrays, and the pid is still added to pidList,
                            // so the removal is broadcast.
                            pDao.delPerson(pid);
                            new PersonLinkDao().clearPerson(pid);
                            new MuchInfoDao().clearPersonDatas(pid);
                        }
                        SQLiteDatabase sqldatabase = pDao.sqliteHelper
                                .getWriterHandler();
                        // With replace into, a row that conflicts with an existing one replaces
                        // it. PINYIN and PINYINUPPER are stored empty and ISMSPERSON as "0"
                        // whatever the server sends.
                        String sql = "replace into Person(ID,CORPID,BOOKID,PID,NAME,USERID,PINYIN,PINYINUPPER,ISMSPERSON) values(?,?,?,?,?,?,?,?,?)";
                        SQLiteStatement bookstatement = sqldatabase
                                .compileStatement(sql);
                        // The loop commits only if it reaches setTransactionSuccessful. If any
                        // getString or insert throws, endTransaction in the finally block rolls
                        // this table back, and the catch below skips the rest of this pid.
                        sqldatabase.beginTransaction();
                        try {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject child_obj = jArray.getJSONObject(i);
                            bookstatement.bindString(1, child_obj.getString("ID"));
                            bookstatement.bindString(2,
                                    child_obj.getString("CORPID"));
                            bookstatement.bindString(3,
                                    child_obj.getString("BOOKID"));
                            bookstatement.bindString(4, child_obj.getString("PID"));
                            bookstatement.bindString(5,
                                    child_obj.getString("NAME"));
                            bookstatement.bindString(6,
                                    child_obj.getString("USERID"));
                            bookstatement.bindString(7, "");
                            bookstatement.bindString(8, "");
                            bookstatement.bindString(9, "0");
                            bookstatement.executeInsert();


                        }
                        sqldatabase.setTransactionSuccessful();
                        } finally {
                        sqldatabase.endTransaction();
                        }

                        //存储联系人-部门关系数据
                        JSONArray jArray2 = jsonObject.getJSONArray("personlink");

                        //存储联系人-部门关系到数据库。
                        PersonLinkDao plDao = new PersonLinkDao();
                        // The person-department links get their own transaction, so a failure here
                        // leaves the Person rows above committed.
                        sqldatabase = plDao
                                .sqliteHelper.getWriterHandler();
                        sql = "replace into PersonLink(ID,CORPID,BOOKID,PID,DIRID) values(?,?,?,?,?)";
                        bookstatement = sqldatabase
                                .compileStatement(sql);
                        sqldatabase.beginTransaction();
                        try {
                        for (int i = 0; i < jArray2.length(); i++) {
                            JSONObject child_obj = jArray2.getJSONObject(i);
                            bookstatement.bindString(1, child_obj.getString("ID"));
                            bookstatement.bindString(2,
                                    child_obj.getString("CORPID"));
                            bookstatement.bindString(3,
                                    child_obj.getString("BOOKID"));
                            bookstatement.bindString(4, child_obj.getString("PID"));
                            bookstatement.bindString(5,
                                    child_obj.getString("DIRID"));
                            bookstatement.executeInsert();
                        }
                        sqldatabase.setTransactionSuccessful();
                        } finally {
                        sqldatabase.endTransaction();
                        }

                        //存储更多信息
                        JSONArray jArray3 = jsonObject.getJSONArray("muchinfo");

                        //存储到更多信息到数据库。
                        MuchInfoDao miDao = new MuchInfoDao();
                        // The MuchInfo write is the third separate transaction for this pid. Its
                        // rollback does not undo the Person or PersonLink rows.
                        sqldatabase = miDao
                                .sqliteHelper.getWriterHandler();
                        sql = "replace into MuchInfo(ID,CORPID,BOOKID,PID,INFOID,INFO,BTNTYPE) values(?,?,?,?,?,?,?)";
                        bookstatement = sqldatabase
                                .compileStatement(sql);
                        sqldatabase.beginTransaction();
                        try {
                        for (int i = 0; i < jArray3.length(); i++) {
                            JSONObject child_obj = jArray3.getJSONObject(i);
                            bookstatement.bindString(1, child_obj.getString("ID"));
                            bookstatement.bindString(2,
                                    child_obj.getString("CORPID"));
                            bookstatement.bindString(3,
                                    child_obj.getString("BOOKID"));
                            bookstatement.bindString(4, child_obj.getString("PID"));
                            bookstatement.bindString(5,
                                    child_obj.getString("INFOID"));
                            bookstatement.bindString(6,
                                    child_obj.getString("INFO"));
                            bookstatement.bindString(7,
                                    child_obj.getString("BTNTYPE"));
                            bookstatement.executeInsert();
                        }
                        sqldatabase.setTransactionSuccessful();
                        } finally {
                        sqldatabase.endTransaction();
                        }

                        // The pid is added only after all three tables were written without an
                        // exception.
                        pidList.add(pid);
                    } catch (Exception e) {
                    }
                }
                // Unlike updataTongxunlu, this broadcasts even when pidList is empty, for example
                // when every pid failed.
                BroadcastManager.refreshEGTContentData(pidList, 1);
            }
        });
    }

    /**
     * 删除联系人数据
     */
    public static void deletePerson(final String pid) {
        ExecutorService thread = MtsmApplication.getInstance().getAddressThreadPool();
        thread.execute(new Runnable() {

            @Override
            public void run() {
                // The person row is removed first, then its department links and extra info. The
                // three deletes run outside any shared transaction.
                PersonDao pDao = new PersonDao();
                PersonLinkDao plDao = new PersonLinkDao();
                MuchInfoDao miDao = new MuchInfoDao();
                pDao.delPerson(pid);
                plDao.clearPerson(pid);
                miDao.clearPersonDatas(pid);

                ArrayList<CharSequence> pids = new ArrayList<CharSequence>();
                pids.add(pid);
                BroadcastManager.refreshEGTContentData(pids, 1);
            }
        });
    }

    public static void postSingleThreadEx(Runnable runnable) {
        // Each call builds a new single-thread executor, so runnables passed in separate calls do
        // not wait for one another.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        thread.execute(runnable);
    }

    public static void updateMsgTitle(MsgTitle title) {
        // Deleting every row with the same TID, TTYPE and ORDERTYPE before inserting makes this
        // act as an upsert keyed on those three fields.
        LiteOrmDBUtil.getLiteOrm().delete(new WhereBuilder(MsgTitle.class).where("TID=?", title.getTid()).and("TTYPE=?", title.getTtype()).and("ORDERTYPE=?", title.getOrderType()));
        LiteOrmDBUtil.insert(title);
    }


    public static void updataFriend() {
        ExecutorService thread = MtsmApplication.getInstance().getAddressThreadPool();
        thread.execute(new Runnable() {

            @Override
            public void run() {

                // The list is read before the refresh so the partners missing afterwards can be
                // found.
                List<CorpFriend> before = LiteOrmDBUtil.getQueryAll(CorpFriend.class);
                sychCorpFriendList();
                // as the other updaters do: the partners gone from the list go to the tree, whose partner
                // nodes carry the partner corp as their id
                ArrayList<CharSequence> gone = new ArrayList<CharSequence>();
                for (CorpFriend friend : before) {
                    // A partner from the earlier snapshot that no longer appears in the refreshed
                    // table counts as gone. If the refresh returned null, the table is untouched
                    // and nothing counts as gone.
                    if (LiteOrmDBUtil.getQueryByWhere(CorpFriend.class, "friendcorp", new Object[]{friend.friendcorp}).size() == 0) {
                        gone.add(String.valueOf(friend.friendcorp));
                    }
                }
                // This broadcast is sent even when gone is empty.
                BroadcastManager.refreshEGTContentData(gone, 0);
                try {
                    // Bookid -1 is the value passed into each new FriendSychMark. Any failure
                    // here, including a non-numeric corp id, is caught and shown as a toast
                    // instead of ending the task.
                    int corpid = Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
                    sychCorpFriendZip(corpid, -1);
                } catch (Exception e) {
                    UIUtils.makeToakt("同步友商出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces every CorpFriend row once the fetch returns a list. If the fetch returns null, the
     * stored rows are kept. An empty list leaves the table empty, and the later zip sync then
     * finds no friends.
     */
    public static void sychCorpFriendList() {
        LoginProtocol lp = new DataFromSoap();
        CorpFriendList cf = lp.getCorpFriend();
        if (cf == null || cf.datas == null) {
            return;
        }
        // The table is cleared only after a non-null list arrived, so partners the server dropped
        // disappear from the table.
        LiteOrmDBUtil.deleteAll(CorpFriend.class);
        if (cf != null && cf.datas != null && cf.datas.size() != 0) {
            LiteOrmDBUtil.insertAll(cf.datas);
        }
    }


    public static void sychCorpFriendZip(int corpid, int bookid) throws IOException, JSONException {
        LoginProtocol lp = new DataFromSoap();
        // Only partner rows whose mycorp equals corpid are synced. None found ends the call with
        // nothing fetched.
        List<CorpFriend> friends = LiteOrmDBUtil.getQueryByWhere(CorpFriend.class, "mycorp", new Object[]{corpid});
        if (friends == null || friends.size() == 0) {
            return;
        }
        for (CorpFriend friend : friends) {
            // Marks are keyed by partner corp and bookid. A partner with no mark gets a fresh one
            // that carries only those two values; its table ids keep their defaults until after
            // the first fetch.
            List<FriendSychMark> marks = LiteOrmDBUtil.getQueryByWheres(FriendSychMark.class, new String[]{"corpid", "bookid"}, new Object[]{friend.friendcorp, bookid});
            FriendSychMark sychMark = null;
            if (marks == null || marks.size() == 0) {
                sychMark = new FriendSychMark();
                sychMark.setBookid(bookid);
                sychMark.setCorpid(friend.getFriendcorp());
            } else {
                sychMark = marks.get(0);
            }
            // Sends the saved id and sid for each of the four tables (dir, muchinfo, person,
            // personlink) along with the partner corp and bookid.
            CorpFriendDatas friendDatas = lp.sychAdFriend(friend.getFriendcorp(), sychMark.getBookid(), sychMark.getDirid(), sychMark.getDirsid(),
                    sychMark.getMuchinfoid(), sychMark.getMuchinfosid(),
                    sychMark.getPersonid(), sychMark.getPersonsid(),
                    sychMark.getPersonlinkid(), sychMark.getPersonlinksid());

            //数据处理
            disposeFriendZipDatas(friendDatas, friend.friendcorp);
            //保存同步标识
            saveFriendSychMark(sychMark, friendDatas);
        }

    }

    private static void saveFriendSychMark(FriendSychMark sychMark, CorpFriendDatas friendDatas) {
        // Copies the nid and sid that came back for each of the four tables into the mark, so the
        // next fetch for this partner starts from them.
        sychMark.setDirid(friendDatas.bookdir.nid);
        sychMark.setDirsid(friendDatas.bookdir.sid);

        sychMark.setMuchinfoid(friendDatas.muchinfo.nid);
        sychMark.setMuchinfosid(friendDatas.muchinfo.sid);

        sychMark.setPersonid(friendDatas.person.nid);
        sychMark.setPersonsid(friendDatas.person.sid);

        sychMark.setPersonlinkid(friendDatas.personlink.nid);
        sychMark.setPersonlinksid(friendDatas.personlink.sid);

        LiteOrmDBUtil.update(sychMark);
    }

    private static void disposeFriendZipDatas(CorpFriendDatas friendDatas, int corpID) throws IOException, JSONException {
        // One writer handle, taken from BookDirDao, serves all four tables. Each table is its own
        // transaction, so a failure in a later table leaves the earlier ones committed. The order
        // is BookDir, MuchInfo, Person, then PersonLink.
        SQLiteDatabase sqldatabase = new BookDirDao().sqliteHelper.getWriterHandler();

        //部门
        String sql = "replace into BookDir(ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ) values(?,?,?,?,?,?,?,?)";
        disposeFriendZipData(sqldatabase, friendDatas.bookdir, sql, corpID);
        //更多
        sql = "replace into MuchInfo(ID,CORPID,BOOKID,PID,INFOID,INFO,BTNTYPE) values(?,?,?,?,?,?,?)";
        disposeFriendZipData(sqldatabase, friendDatas.muchinfo, sql, corpID);
        //联系人
        sql = "replace into Person(ID,CORPID,BOOKID,PID,NAME,USERID,PINYIN,PINYINUPPER,ISMSPERSON) values(?,?,?,?,?,?,?,?,?)";
        disposeFriendZipData(sqldatabase, friendDatas.person, sql, corpID);
        //所属关系
        sql = "replace into PersonLink(ID,CORPID,BOOKID,PID,DIRID) values(?,?,?,?,?)";
        disposeFriendZipData(sqldatabase, friendDatas.personlink, sql, corpID);
    }

    private static void disposeFriendZipData(SQLiteDatabase sqldatabase, CorpFriendDatas.CorpFriendData friendData, String sql, int corpID) throws IOException, JSONException {
        // The compressed string is expanded into JSON array text. Each element holds an ID plus
        // positional keys p1, p2 and so on.
        String result = ZipUtil.uncompress(friendData.datas.zipStr);
        JSONArray jArray = new JSONArray(result);
        SQLiteStatement bookstatement = sqldatabase
                .compileStatement(sql);
        sqldatabase.beginTransaction();
        try {
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject child_obj = jArray.getJSONObject(i);
            // ID always binds to the first placeholder; the p-keys fill the rest in number order.
            bookstatement.bindString(1, child_obj.getString("ID"));
            // p1 is replaced by the friend's corp id before binding p1..pn
            child_obj.put("p1", corpID);
            // The loop runs while x is below the key count, so an object with ID and p1..p7 (8
            // keys) binds p1..p7 to placeholders 2..8, matching the 8 BookDir columns. For Person,
            // ID plus p1..p8 gives placeholders 2..9. If p1 was absent, the put adds a key and the
            // loop reads one more key.
            for (int x = 1; x < child_obj.length(); x++) {
                bookstatement.bindString(x + 1, child_obj.getString("p" + x));
            }
            bookstatement.executeInsert();

        }
        // The whole array commits together. Any missing key or insert failure rolls back this
        // table and propagates to sychCorpFriendZip.
        sqldatabase.setTransactionSuccessful();
        } finally {
        sqldatabase.endTransaction();
        }
    }
}
