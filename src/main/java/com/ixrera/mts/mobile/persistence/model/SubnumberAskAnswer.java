/*
 * Carries one sub-number request record through setters and getters only, with no parsing, checks
 * or derived values. A caller must set each field it later reads.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding or
 * changing a field then stops instances serialized earlier from being read back.
 */
@SuppressWarnings("serial")
public class SubnumberAskAnswer extends AbstractBaseModel {
    /**
     * id is a String kept apart from the int askId, and nothing here ties the two together.
     */
    private String id;
    private int askId;
    private int corpid;
    private int userid;
    private String subnub;
    private int clazz;
    private int affectbits;
    private int service;
    /**
     * stime and dtime stay as raw strings and no format is checked. Ordering or comparing them is
     * left to callers.
     */
    private String stime;
    private int status;
    private int dealuser;
    private String dtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAskId() {
        return askId;
    }

    public void setAskId(int askId) {
        this.askId = askId;
    }

    public int getCorpid() {
        return corpid;
    }

    public void setCorpid(int corpid) {
        this.corpid = corpid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getSubnub() {
        return subnub;
    }

    public void setSubnub(String subnub) {
        this.subnub = subnub;
    }

    public int getClazz() {
        return clazz;
    }

    public void setClazz(int clazz) {
        this.clazz = clazz;
    }

    public int getAffectbits() {
        return affectbits;
    }

    public void setAffectbits(int affectbits) {
        this.affectbits = affectbits;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDealuser() {
        return dealuser;
    }

    public void setDealuser(int dealuser) {
        this.dealuser = dealuser;
    }

    public String getDtime() {
        return dtime;
    }

    public void setDtime(String dtime) {
        this.dtime = dtime;
    }
}
