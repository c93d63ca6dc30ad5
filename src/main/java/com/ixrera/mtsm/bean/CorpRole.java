/*
 * Plain data holder for a corporate role, with corp id, role id, name and remark kept as strings
 * on top of AbstractBaseModel.
 */
package com.ixrera.mtsm.bean;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;

/**
 * Role of a corp (table CorpRole).
 */
public class CorpRole extends AbstractBaseModel {

    private static final long serialVersionUID = 1L;
    private String corpId;
    private String roleId;
    private String name;
    private String remark;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * name is the text JurisdictionControlAdapter shows in each role row.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Always null: the row has no id column of its own.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * Any id passed in is dropped, so the role is identified only by corpId and roleId.
     */
    @Override
    public void setId(String id) {
    }
}
