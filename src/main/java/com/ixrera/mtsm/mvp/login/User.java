/*
 * Mutable holder for one login attempt, carrying username and password strings and a Version
 * object. Each field starts null and is set through its setter without any check.
 */
package com.ixrera.mtsm.mvp.login;

import com.ixrera.mtsm2.mobile.version.Version;

/**
 * 一次登录的输入：用户名、密码，以及登录前查到的服务器版本。
 */
public class User {
    private String username;
    private String passworld;
    private Version version;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassworld() {
        return passworld;
    }

    public void setPassworld(String passworld) {
        this.passworld = passworld;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
