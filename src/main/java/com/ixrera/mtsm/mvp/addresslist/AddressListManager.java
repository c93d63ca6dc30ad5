/*
 * Keeps the address book's flat display list in step with the local database. Each row is either a
 * department (show type 0) or a person (show type 1), laid out in tree order with a depth level
 * and a comma-separated id index of its ancestor path. Each method takes that list from the caller
 * and inserts, renames or removes rows in place. New rows are placed by scanning forward from the
 * parent row until the level drops, and lookups go through the three DAOs.
 */
package com.ixrera.mtsm.mvp.addresslist;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.utils.AddressUtils;

import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * @Description 通讯录的model层
 */

public class AddressListManager implements AddressListContract.Manager {

    private PersonDao personDao;
    private BookDirDao bookDirDao;
    private MuchInfoDao muchInfoDao;
    /**
     * Company id stamped on the person rows built here and used in deletePersonBean;
     * addNewBookBean and deleteBookBean take their own corpID parameter, which shadows this field.
     */
    private int corpID;

    public AddressListManager() {
        personDao = new PersonDao();
        bookDirDao = new BookDirDao();
        muchInfoDao = new MuchInfoDao();
        // The stored company id is parsed as an int, so a non-numeric value makes construction
        // throw NumberFormatException.
        corpID = Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
    }

    @Override
    public ArrayList<New_Address_Bean> clickDepartmentItemDown(New_Address_Bean data) {
       return AddressUtils.instance.getNextLevelData(data, false);//取得下一级数据
    }

    @Override
    public ArrayList<New_Address_Bean> clickDepartmentItemUp(ArrayList<New_Address_Bean> datas, New_Address_Bean data, int position) {

        ArrayList<New_Address_Bean> deleteData = new ArrayList<>();

        int dirid = data.getA_id();// 该部门的dirid 用来判断该部门下级菜单是否已展开 , 若已展开则删除该部门下的所有数据
        int level = data.getLevel();

        // Collapsing removes the rows after the clicked department while they stay deeper than it
        // and their id index names this department at position level + 1. Example: a department at
        // level 1 with dirid 7 and a child whose id index is 0,3,7,12; this splits to [0,3,7,12],
        // element 2 is 7, so the child row is removed.
        if (position != datas.size() - 1) {//有下级数据 且下级数据已展开 下级数据移除
            for (int i = position + 1; i < datas.size(); i++) {
                New_Address_Bean b = datas.get(i);

                if (level >= b.getLevel()) //不是下级数据
                    break;

                try {
                    String[] split = b.getId_index().split(",");
                    if (dirid == Integer.parseInt(split[level + 1])) {
                        datas.remove(i);
                        // Step back so the row that shifted into index i is checked next.
                        i--;
                    }else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            }
        }
        return deleteData;
    }

    @Override
    public boolean addNewPersonBean(ArrayList<New_Address_Bean> datas, int pid) {
        int shouldGo2Index = 0;//新增个人所在的位置
        // The person's department comes from the first book-dir record found for this pid; if
        // there is none, there is nowhere to place the row.
        ArrayList<BookDir> bookDirByPid = bookDirDao.getBookDirByPid(String.valueOf(pid));
        if (bookDirByPid.size() == 0) {
            return false;
        }
        BookDir bookDir = bookDirByPid.get(0);//个人所属bookid

        int bookid = bookDir.getBookid();//通讯录id  用来判断该部门下级菜单是否已展开
        String idindex = bookDir.getIdindex();//idindex 最后一个数是所属部门  ，用来判断该部门下级菜单是否已展开
        for (int i = 0; i < datas.size(); i++) {
            New_Address_Bean old_data = datas.get(i);// 刷新的个人所属部门bean
            if (bookid == old_data.getBookid() && idindex.equals(old_data.getId_index())) {// 判断个人所属部门是否已展开
                if (old_data.isDown()) {// 如果所属部门已展开
                    // 则定位新增个人的位置
                    shouldGo2Index = datas.size();
                    for (int j = i + 1; j < datas.size(); j++) {
                        New_Address_Bean next_old_data = datas.get(j);
                        // A row at the department's level or shallower ends its subtree. Within
                        // the subtree, sub-departments and their contents are skipped, and the new
                        // person goes ahead of the first person directly under the department.
                        if (next_old_data.getLevel() <= old_data.getLevel()) {
                            shouldGo2Index = j;
                            break;
                        } else if (next_old_data.getLevel() <= old_data.getLevel() + 1 && next_old_data.getShow_type() != 0) {
                            //  如果下一个是同级 个人, 则定位到部门后
                            shouldGo2Index = j;
                            break;
                        }
                    }
                    break;
                }

            }
        }

        // Zero means no matching expanded department was found; a found one always yields at least
        // i + 1, so 0 is never a real insert position.
        if (shouldGo2Index == 0) {//如果所属部门没有展开 退出
            return false;
        } else {
            PersonInfo pi = personDao.getPersonInfo(pid);//查本地数据库
            // A person missing from the local table is not inserted, but true is still returned
            // because the department was found.
            if (pi != null) {
                New_Address_Bean new_Address_Bean = new New_Address_Bean();
                new_Address_Bean.setShow_type(1);
                new_Address_Bean.setA_id(pi.getPid());
                new_Address_Bean.setBookid(pi.getBookid());
                new_Address_Bean.setParent_id(bookDir.getDirid());
                new_Address_Bean.setName(pi.getName());
                new_Address_Bean.setId_index(idindex);
                new_Address_Bean.setCorpid(corpID);
                new_Address_Bean.setPhoneNum(pi.getInfo());
                if (idindex != null) {
                    String[] strings = idindex.split(",");
                    // Persons sit one level below their department: id index 0,3,7 gives level 2
                    // here, where addNewBookBean gives the department level 1.
                    new_Address_Bean.setLevel(strings.length - 1);
                }
                datas.add(shouldGo2Index, new_Address_Bean);
            }
            return true;
        }
    }

    @Override
    public boolean upDataPersonBean(ArrayList<New_Address_Bean> datas, int pid) {
        // Only the first person row with this pid is refreshed, and the method returns true as
        // soon as one is updated.
        PersonInfo pi = personDao.getPersonInfo(pid);//查本地数据库
        if (pi != null) {
            for (int i = 0; i < datas.size(); i++) {
                New_Address_Bean old_data = datas.get(i);
                if (1 == old_data.getShow_type() && pid == old_data.getA_id()) {
                    old_data.setName(pi.getName());
                    old_data.setPhoneNum(pi.getInfo());
                    // Because the name was just reset, rows with book id 0 get their grade fields
                    // re-derived and rows with book id -3 get their bracketed suffix re-derived
                    // from the extra-info table.
                    if (old_data.getBookid() == 0) {
                        disposeCustomerName(old_data);
                    }
                    if (-3 == old_data.getBookid()) {
                        disposeHotelName(old_data);
                    }
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public boolean deletePersonBean(ArrayList<New_Address_Bean> datas, int pid) {
        boolean deleted = false;
        if (datas == null) {
            return deleted;
        }
        // Every matching person row is checked, and a row is removed only when the local store no
        // longer has that person for this company.
        for (int i = 0; i < datas.size(); i++) {
            New_Address_Bean old_data = datas.get(i);
            if (1 == old_data.getShow_type() && pid == old_data.getA_id()) {
                New_Address_Bean personBean = personDao.getPersonBean(String.valueOf(corpID), String.valueOf(old_data.getA_id()));
                if (personBean == null) {
                    datas.remove(i);
                    deleted = true;
                    i--;
                }
            }
        }
        return deleted;
    }


    /**
     * Adds or strips a bracketed suffix using the info record of kind -4. With a record and info
     * 203, Li becomes Li(203) unless a ( is already present. Without a record, Li(203) is cut back
     * to Li, but a name that starts with ( is left unchanged.
     */
    private void disposeHotelName(New_Address_Bean new_address_bean) {
        MuchInfo muchInfo = muchInfoDao.getMuchInfo(new_address_bean.getCorpid(), new_address_bean.getBookid(), new_address_bean.getA_id(), -4);
        String name = new_address_bean.getName();
        if (muchInfo == null) {
            if (name != null && name.contains("(")) {
                int indexOf = name.indexOf("(");
                if (indexOf > 0) {
                    new_address_bean.setName(name.substring(0, indexOf));
                }
            }
        } else {
            if (!name.contains("(")) {
                new_address_bean.setName(
                        name.concat("(")
                                .concat(muchInfo.getInfo())
                                .concat(")"));
            }
        }
    }

    /**
     * Reads the info record of kind -10 as three #-separated parts, so 2#x#Gold sets grade 2 and
     * grade name Gold. Any other part count changes nothing, and a non-numeric first part throws
     * NumberFormatException.
     */
    private void disposeCustomerName(New_Address_Bean data) {
        MuchInfo muchInfo = muchInfoDao.getMuchInfo(data.getCorpid(), data.getBookid(), data.getA_id(), -10);
        if (muchInfo == null) {
            return;
        }
        String info = muchInfo.getInfo();
        String[] split = info.split("#");
        if (3 == split.length) {
            data.setGrade(Integer.parseInt(split[0]));
            data.setGradeName(split[2]);
        }
    }

    /**
     * Renames every department row whose id is dirID to its current stored name and returns true
     * if at least one name changed; rows whose record is gone are left as they are.
     */
    @Override
    public boolean upDataBookBean(ArrayList<New_Address_Bean> datas, int dirID) {
        boolean result = false;

        for (int i = 0; i < datas.size(); i++) {
            New_Address_Bean old_data = datas.get(i);
            if (old_data.getShow_type() == 0) {
                if (dirID == old_data.getA_id()) {
                    BookDir bookDir = bookDirDao.getBookDir(old_data.getCorpid(), old_data.getBookid(), old_data.getA_id());// 本地的数据库
                    if (bookDir == null) {
                        continue;
                    }
                    if (!old_data.getName().equals(bookDir.getName())) {
                        old_data.setName(bookDir.getName());
                        result = true;
                        continue;
                    }

                    continue;
                }
            }
        }

        return result;
    }

    @Override
    public boolean addNewBookBean(ArrayList<New_Address_Bean> datas, int corpID, int bookid, int dirID) {
        boolean result = false;

        BookDir bookDir = bookDirDao.getBookDir(corpID, bookid, dirID);//本地的数据库
        if (bookDir == null) {
            return false;
        }
        String idindex = bookDir.getIdindex();
        String[] levels = idindex.split(",");
        // Departments sit at path length minus two, so id index 0,3,7 gives level 1. For an empty
        // id index the check below returns false before this value is used.
        int newLevel = levels.length - 2;// level 0 从根目录开始
        if (idindex.isEmpty()) {
            return false;
        }
        for (int i = 0; i < datas.size(); i++) {
            New_Address_Bean old_data = datas.get(i);

            if (old_data.isDown()) {
                // The parent is an expanded row in the same book, one level up, whose id index
                // appears inside the new department's id index.
                if (bookid == old_data.getBookid() && newLevel == old_data.getLevel() + 1 && idindex.contains(old_data.getId_index())) {// 该部门已展开
                    // 定位新增目录的位置
                    for (int j = i + 1; j <= datas.size(); j++) {
                        New_Address_Bean next_data = j < datas.size() ? datas.get(j) : null;
                        // Skip sibling departments under the same parent and the expanded rows
                        // under them, so the new department lands after them.
                        if (next_data != null && (next_data.getShow_type() == 0 && bookid == next_data.getBookid() && newLevel == next_data.getLevel() && bookDir.getParentid() == next_data.getParent_id() || newLevel < next_data.getLevel())) {
                            continue;// 同级目录, 继续向后
                        }
                        // 否则即为插入位置
                        New_Address_Bean new_Address_Bean = new New_Address_Bean();// 新增数据
                        new_Address_Bean.setShow_type(0);
                        new_Address_Bean.setA_id(bookDir.getDirid());
                        new_Address_Bean.setBookid(bookDir.getBookid());
                        new_Address_Bean.setId_index(bookDir.getIdindex());
                        new_Address_Bean.setParent_id(bookDir.getParentid());
                        new_Address_Bean.setName(bookDir.getName());
                        new_Address_Bean.setCorpid(corpID);

                        String s = bookDir.getIdindex();
                        if (s != null) {
                            String[] strings = s.split(",");
                            new_Address_Bean.setLevel(strings.length - 2);
                        }

                        // The row is inserted only when AddressUtils.checkData accepts it; either
                        // way, the scan for this parent stops here.
                        boolean b = AddressUtils.instance.checkData(new_Address_Bean);
                        if (b) {
                            datas.add(j, new_Address_Bean);
                            result = true;
                        }
                        break;
                    }
                }
            }

        }
        return result;
    }

    @Override
    public void deleteBookBean(ArrayList<New_Address_Bean> datas, int corpID, int bookid, int dirID) {

        // Removes every department row with this book id and dir id whose record is no longer in
        // the local store, stepping i back after each removal so the next row is not skipped.
        for (int i = 0; i < datas.size(); i++) {
            New_Address_Bean old_data = datas.get(i);
            if (bookid == old_data.getBookid() && old_data.getShow_type() == 0 && dirID == old_data.getA_id()) {
                BookDir bookDir = bookDirDao.getBookDir(corpID, bookid, dirID);//本地的数据库
                if (bookDir == null) {
                    datas.remove(i);
                    i--;
                }
            }

        }
    }
}
