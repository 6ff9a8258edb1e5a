/*
 * Carries the result of the version check: a numeric versionCode that AboutPresenter compares with
 * the installed app's versionCode, a name shown as the update dialog's title, and the download
 * address opened when the user accepts.
 */
package com.brirotro.zalnolia.model;

import java.io.Serializable;

public class Version implements Serializable {
    private Integer versionCode;
    private String downUrl;
    private String versionName;

    public String getDownUrl() {
        return downUrl;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
