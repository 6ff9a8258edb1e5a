/*
 * Holds one license record as a database entity: identifiers, app credentials, platform, expiry,
 * upload switches and the list of Device2 entries it covers. Every field has a getter and a setter
 * except recordId, which has only a getter, and toString prints every field.
 */
package model;

import app.db.entity.DbEntity;

import java.util.ArrayList;
import java.util.List;

public class LicenseModel extends DbEntity {
    private String appSecret;
    private String bundleIdOrPackageName;
    private int codeType;
    /**
     * Starts as an empty list, so getDevices returns a non-null list until setDevices stores null.
     */
    private List<Device2> devices = new ArrayList();
    private boolean enableUploadData;
    private boolean enableUploadLog;
    private long expireTime;
    private int recordId;
    private String licenseId;
    private String licenseType;
    private String platform;
    private String scheme;

    public String getAppSecret() {
        return this.appSecret;
    }

    public String getBundleIdOrPackageName() {
        return this.bundleIdOrPackageName;
    }

    public int getCodeType() {
        return this.codeType;
    }

    /**
     * Returns the stored list itself, so changes the caller makes also change this record.
     */
    public List<Device2> getDevices() {
        return this.devices;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public int getRecordId() {
        return this.recordId;
    }

    public String getLicenseId() {
        return this.licenseId;
    }

    public String getLicenseType() {
        return this.licenseType;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getScheme() {
        return this.scheme;
    }

    public boolean isEnableUploadData() {
        return this.enableUploadData;
    }

    public boolean isEnableUploadLog() {
        return this.enableUploadLog;
    }

    public void setAppSecret(String appSecret2) {
        this.appSecret = appSecret2;
    }

    public void setBundleIdOrPackageName(String bundleIdOrPackageName2) {
        this.bundleIdOrPackageName = bundleIdOrPackageName2;
    }

    public void setCodeType(int codeType2) {
        this.codeType = codeType2;
    }

    /**
     * Keeps the caller's list reference; null is stored as given.
     */
    public void setDevices(List<Device2> devices2) {
        this.devices = devices2;
    }

    public void setEnableUploadData(boolean enableUploadData2) {
        this.enableUploadData = enableUploadData2;
    }

    public void setEnableUploadLog(boolean enableUploadLog2) {
        this.enableUploadLog = enableUploadLog2;
    }

    public void setExpireTime(long expireTime2) {
        this.expireTime = expireTime2;
    }

    public void setLicenseId(String licenseId2) {
        this.licenseId = licenseId2;
    }

    public void setLicenseType(String licenseType2) {
        this.licenseType = licenseType2;
    }

    public void setPlatform(String platform2) {
        this.platform = platform2;
    }

    public void setScheme(String scheme2) {
        this.scheme = scheme2;
    }

    public String toString() {
        // Labels recordId as "id" and prints devices through Device2.toString, for example
        // "devices=[Device{id=...}]" for a one-item list.
        return "LicenseModel{id=" + this.recordId + ", licenseId='" + this.licenseId + '\'' + ", licenseType='" + this.licenseType + '\'' + ", bundleIdOrPackageName='" + this.bundleIdOrPackageName + '\'' + ", appSecret='" + this.appSecret + '\'' + ", platform='" + this.platform + '\'' + ", expireTime=" + this.expireTime + ", devices=" + this.devices + ", enableUploadLog=" + this.enableUploadLog + ", enableUploadData=" + this.enableUploadData + ", scheme='" + this.scheme + '\'' + ", codeType=" + this.codeType + '}';
    }
}
