/*
 * Holds one user account as an ORMLite row in table "Account" and as a Serializable object, with
 * login-method and SMS-purpose codes kept as int constants. Only fields marked @DatabaseField are
 * written to the table, so password is not stored there. clone gives a field-by-field copy, and
 * toString hides password and token values.
 */
package com.brirotro.zalnolia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@DatabaseTable( tableName = "Account" )
public class Account
        implements Serializable, Cloneable {

    /**
     * Marker annotation with no members, discarded after compiling; nothing checks that an int it
     * labels holds one of the LOGIN_TYPE_* values.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface LoginType {}

    /** 邮箱登录 */
    public static final int LOGIN_TYPE_EMAIL = 1;
    /** 电话号码登录 */
    public static final int LOGIN_TYPE_PHONE_PASSWORD = 2;
    /** 微信登录 */
    public static final int LOGIN_TYPE_WECHAT = 3;


    /**
     * Same kind of marker as LoginType, for the SMS_TYPE_* codes; it enforces no range.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface SmsType {}


    /** 电话号码作为账号的时候，注册 */
    public static final int SMS_TYPE_REGISTE = 1;
    /** 电话号码作为账号的时候，登录 */
    public static final int SMS_TYPE_LOGIN = 2;
    /** 电话号码作为账号的时候，忘记密码 */
    public static final int SMS_TYPE_FORGET_PASS = 3;
    /** 电话号码作为账号的时候，绑定手机 */
    public static final int SMS_TYPE_BIND_PHONE = 4;


    /**
     * Primary key with id = true rather than generatedId, so ORMLite does not assign it and the
     * caller must set it before the row is saved.
     */
    @DatabaseField( id = true )
    private Integer accountId; // 账户ID

    @DatabaseField
    private String email;// 邮箱账号

    @DatabaseField
    private String phoneCode;

    @DatabaseField
    private String phone; //  手机号码 (+phoneCode)

    @DatabaseField
    private String headImageUrl; // 头像

    @DatabaseField
    private String nickName;// 昵称

    @DatabaseField
    private int authMethodId; // 验证的Id


    /**
     * A freshly built Account reports "Male" until setGender is called.
     */
    @DatabaseField
    private String gender = "Male"; // 性别

    /** 密码 （不保存在本地db）*/
    private String password;

    /** 临时保存用来登录的token */
    @DatabaseField
    private String token;


    /** 记录用户最后使用的登录方式：1.邮箱。 2.电话号码。 3.微信 */
    @DatabaseField
    private Integer loginType = LOGIN_TYPE_PHONE_PASSWORD;





    /**
     * Object.clone copies every field, and all of them are String, Integer or int, so the copy
     * shares no mutable state with this account.
     */
    @Override
    public Account clone() {
        Account o = null;
        try {
            o = (Account) super.clone();
        } catch (CloneNotSupportedException e) {
            // Account implements Cloneable, so by the language rules this catch is not reached in
            // practice.
            e.printStackTrace();
        }
        // Guarantees a non-null result: if the copy failed, a blank Account with default values is
        // returned.
        if (o == null) {
            o = new Account();
        }
        return o;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public int getAuthMethodId() {
        return authMethodId;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getToken() {
        return token;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAuthMethodId(int authMethodId) {
        this.authMethodId = authMethodId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    /**
     * Accepts any Integer, including null or a value outside the LOGIN_TYPE_* codes.
     */
    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Password and token print as "****" when set and as null when absent, so a log line shows
        // whether they exist without their values.
        return "Account{" +
                "accountId=" + accountId +
                ", email='" + email + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", phone='" + phone + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", authMethodId=" + authMethodId +
                ", gender='" + gender + '\'' +
                ", password='" + (password == null ? null : "****") + '\'' +
                ", token='" + (token == null ? null : "****") + '\'' +
                ", loginType=" + loginType +
                '}';
    }
}
