/*
 * LiteOrm entity for table Subnumber that declares no PrimaryKey of its own and extends BaseModel.
 * It adds five int and three String columns, each reached only through its getter and setter.
 */
package com.ixrera.mtsm.litebean;

import com.litesuits.orm.db.annotation.Table;

@Table("Subnumber")
public class Subnumber extends BaseModel {

    private static final long serialVersionUID = 6708392206901449168L;

    private int cpg;

    private int clazz;

    private int service;

    private int seq_id;

    /**
     * sublnub and subnub are two separate string columns whose names differ by one letter, so
     * check which one a caller means before changing either.
     */
    private String sublnub;

    private int dntype;

    private String subnub;

    private String name;

    public int getCpg() {
        return cpg;
    }

    public void setCpg(int cpg) {
        this.cpg = cpg;
    }

    public int getClazz() {
        return clazz;
    }

    public void setClazz(int clazz) {
        this.clazz = clazz;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    /**
     * @return the seq_id
     */
    public int getSeq_id() {
        return seq_id;
    }

    /**
     * @param seq_id the seq_id to set
     */
    public void setSeq_id(int seq_id) {
        this.seq_id = seq_id;
    }

    public String getSublnub() {
        return sublnub;
    }

    public void setSublnub(String sublnub) {
        this.sublnub = sublnub;
    }

    public int getDntype() {
        return dntype;
    }

    public void setDntype(int dntype) {
        this.dntype = dntype;
    }

    public String getSubnub() {
        return subnub;
    }

    public void setSubnub(String subnub) {
        this.subnub = subnub;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
