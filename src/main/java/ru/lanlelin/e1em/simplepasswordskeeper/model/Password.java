/*
 * Plain mutable holder for one stored credential: five string fields, each read and written
 * through its own getter and setter, with no checks, so any of them stays null until set. Nothing
 * in it ties the values to a database row.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.model;

public class Password {

    private String mName;
    private String mLogin;
    private String mPassword;
    private String mCategory;
    private String mRemark;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }
}
