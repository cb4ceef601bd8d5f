package com.bramebex.models;

import androidx.annotation.Keep;

/**
 * An account signed in on this device, as stored in the Users table.
 */
@Keep
public class UserAccount {

    private int userId;
    private int roleId;
    private int status;
    private String name;
    private String password;
    private String loginCredential;
    private String avatar;
    private String designation;
    private String loginCode;

    public int getRoleId() {
        return roleId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginCredential() {
        return loginCredential;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesignation() {
        return designation;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginCredential(String loginCredential) {
        this.loginCredential = loginCredential;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }
}
