/*
 * Plain holder for the four form strings, with no validation. Nothing here checks that the phone
 * number is well formed or that newPassWord equals newPassWordRepeat.
 */
package com.ixrera.mtsm.mvp.findpassworld;

/**
 * 找回密码和用户注册表单的内容：手机号、验证码、新密码和重复的新密码。
 */
public class PasswordInfor {
    private String userName;
    private String verificationCode;
    private String newPassWord;
    /**
     * Kept apart from newPassWord so that a mismatch between the two entries can be detected.
     */
    private String newPassWordRepeat;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getNewPassWord() {
        return newPassWord;
    }

    public void setNewPassWord(String newPassWord) {
        this.newPassWord = newPassWord;
    }

    public String getNewPassWordRepeat() {
        return newPassWordRepeat;
    }

    public void setNewPassWordRepeat(String newPassWordRepeat) {
        this.newPassWordRepeat = newPassWordRepeat;
    }
}
