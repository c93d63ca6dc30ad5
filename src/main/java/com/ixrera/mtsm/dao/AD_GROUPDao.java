/*
 * Stores address-book groups through LiteOrm while callers work with the bean AD_GROUP type. Reads
 * fetch litebean rows and convert them with copyToOld; writes convert with copyToNew before
 * inserting. ModGroup and deleteDataById look up the stored row by gid first and then act on that
 * row object.
 */
package com.ixrera.mtsm.dao;

import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;

import java.util.ArrayList;
import java.util.List;

public class AD_GROUPDao {

    /**
     * Returns an empty list, never null, when the query yields null; otherwise one converted bean
     * per row, in query order.
     */
    public List<AD_GROUP> getDatas() {
        List<AD_GROUP> datas = new ArrayList<AD_GROUP>();
        List<com.ixrera.mtsm.litebean.AD_GROUP> queryAll = LiteOrmDBUtil.getQueryAll(com.ixrera.mtsm.litebean.AD_GROUP.class);
        if (queryAll != null) {
            for (int i = 0; i < queryAll.size(); i++) {
                com.ixrera.mtsm.litebean.AD_GROUP ad_GROUP = queryAll.get(i);
                AD_GROUP copyToOld = copyToOld(ad_GROUP);
                datas.add(copyToOld);
            }
        } else {
            return datas;
        }
        return datas;
    }

    /**
     * copyToOld maps a null lookup result to null, so callers must handle a missing gid.
     */
    public AD_GROUP getDataByGID(String gid) {
        com.ixrera.mtsm.litebean.AD_GROUP queryById = LiteOrmDBUtil.getLiteOrm().queryById(gid, com.ixrera.mtsm.litebean.AD_GROUP.class);
        AD_GROUP copyToOld = copyToOld(queryById);
        return copyToOld;
    }

    public void setData(AD_GROUP g) {
        com.ixrera.mtsm.litebean.AD_GROUP copyToNew = copyToNew(g);
        LiteOrmDBUtil.insert(copyToNew);
    }

    public void deleteData() {
        LiteOrmDBUtil.deleteAll(com.ixrera.mtsm.litebean.AD_GROUP.class);
    }

    public void deleteDataById(String gid) {
        com.ixrera.mtsm.litebean.AD_GROUP queryById = LiteOrmDBUtil.getLiteOrm().queryById(gid, com.ixrera.mtsm.litebean.AD_GROUP.class);
        LiteOrmDBUtil.getLiteOrm().delete(queryById);
    }
    /**
     * Only users and gName change; the other stored columns are kept because the fetched row is
     * written back whole through insert.
     */
    public void ModGroup(String gid,String name,String users){
        com.ixrera.mtsm.litebean.AD_GROUP queryById = LiteOrmDBUtil.getLiteOrm().queryById(gid, com.ixrera.mtsm.litebean.AD_GROUP.class);
        queryById.setUsers(users);
        queryById.setgName(name);
        LiteOrmDBUtil.insert(queryById);
    }

    /**
     * Copies exactly bookid, corpid, userid, gName, users and gid and returns null for null;
     * copyToNew mirrors it, so a new field must be added to both.
     */
    public AD_GROUP copyToOld(com.ixrera.mtsm.litebean.AD_GROUP g) {
       if (g == null)return null;
        AD_GROUP ad_GROUP = new AD_GROUP();
        ad_GROUP.setBookid(g.getBookid());
        ad_GROUP.setCorpid(g.getCorpid());
        ad_GROUP.setUserid(g.getUserid());
        ad_GROUP.setgName(g.getgName());
        ad_GROUP.setUsers(g.getUsers());
        ad_GROUP.setGid(g.getGid());
        return ad_GROUP;
    }

    public com.ixrera.mtsm.litebean.AD_GROUP copyToNew(AD_GROUP g) {
        if (g == null) return null;
        com.ixrera.mtsm.litebean.AD_GROUP ad_GROUP = new com.ixrera.mtsm.litebean.AD_GROUP();
        ad_GROUP.setBookid(g.getBookid());
        ad_GROUP.setCorpid(g.getCorpid());
        ad_GROUP.setUserid(g.getUserid());
        ad_GROUP.setgName(g.getgName());
        ad_GROUP.setUsers(g.getUsers());
        ad_GROUP.setGid(g.getGid());
        return ad_GROUP;
    }
}
