/*
 * Keeps one person's profile as an ORMLite row in table "Profile", extending BaseResponeOldModel,
 * with age range, gender, temperature unit, alert settings and a photo sync time. Fields marked
 * @Expose with both directions off are left out by Gson when it is set to honour @Expose.
 * formatAgeRange and formatGender turn stored codes into localized text through a Context.
 * getHeadUrl builds a photo address from ApiRequest's base URL, the profileId and photoSyncTime.
 */
package com.brirotro.zalnolia.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brirotro.zalnolia.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import app.api.ApiRequest;

import com.google.gson.annotations.Expose;

@DatabaseTable( tableName = "Profile" )
public class Profile
        extends BaseResponeOldModel
        implements Cloneable {


    @Retention( RetentionPolicy.SOURCE )
    public @interface AgeType {}

    /**
     * Age codes run from 1000 to 1003; formatAgeRange maps each one to a string resource, and
     * setAgeRange turns 0 into AGE_1.
     */
    public final static int AGE_1 = 1000;
    public final static int AGE_2 = 1001;
    public final static int AGE_3 = 1002;
    public final static int AGE_4 = 1003;


    @Retention( RetentionPolicy.SOURCE )
    public @interface GenderType {}

    /** Male */
    public final static String GENDER_MALE = "Male";
    /** Female */
    public final static String GENDER_FEMALE = "Female";

    public final static String GENDER_NA = "N/A";


    /** 摄氏度 */
    public static final int TEMPERATURE_SHOW_DEGREES = 2;
    /** 华氏度 */
    public static final int TEMPERATURE_SHOW_FAHRENHEIT = 1;

    @Retention( RetentionPolicy.SOURCE )
    public @interface TemperatureShowType {}

    /**
     * Column-name constants equal to the field names, for use in queries.
     */
    public static final String COLUMN_PROFILEID = "profileId";
    public static final String COLUMN_PROFILENAME = "profileName";

    public static final String COLUMN_ACCOUNTID = "accountId";


    /**
     * Local key generated by ORMLite; it is separate from profileId, which is the value getHeadUrl
     * places in the photo URL.
     */
    @DatabaseField( generatedId = true )
    @Expose( deserialize = false, serialize = false )
    private Integer id; // 数据库ID


    @DatabaseField
    private Integer profileId; // 受试者ID

    @DatabaseField
    private String profileName; // 名称

    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Integer accountId; // 用户账号.

    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Integer ageRange = AGE_1;

    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Integer temperatureShowType = TEMPERATURE_SHOW_DEGREES; // 显示温度单位。2：摄氏度；1：华氏度

    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Boolean warnEnable = true; // 是否开启预警提醒。

    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Float alertThresholdMin = 34.5f; // 最小阈值

    private Float alertThreshold = 38.5f; // 预警阈值

    /**
     * The initializer reads alertThreshold, so alertThreshold must stay declared above this field,
     * because a forward reference would not compile. Both start at 38.5.
     */
    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Float alertThresholdMax = alertThreshold; // 最大阈值

    /**
     * The default of 300000 ms equals 5 minutes.
     */
    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private Long alertInterval = 300000L; // notifications reminders interval. Millisecond

    @DatabaseField
    private String gender; // 性别


    /**
     * Stored as an int flag; it is 0 unless set.
     */
    @DatabaseField
    private int isMonitorEnabled = 0; // 是否是 监护模式。

    /** 头像. */
    @DatabaseField
    @Expose( deserialize = false, serialize = false )
    private String headImage;


    /**
     * Controls getHeadUrl: when it is null or not greater than 0, no photo URL is produced.
     */
    @DatabaseField
    private Long photoSyncTime;


    public Profile() {

    }

    /**
     * Shallow copy made by Object.clone; if that failed, a new default Profile is returned, so the
     * result is never null.
     */
    @Override
    public Profile clone() {
        Profile o = null;
        try {
            o = (Profile) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o == null ? new Profile() : o;
    }

    /**
     * The int is boxed into the Integer accountId; every other field keeps its default.
     */
    public Profile(int accountId) {
        this.accountId = accountId;
    }


    /**
     * Switching on the Integer unboxes it, so ageRange must be non-null here.
     */
    public String formatAgeRange(Context context) {
        int res;

        switch (ageRange) {
            case AGE_1:
                res = R.string.member_text_age_area1;
                break;
            case AGE_2:
                res = R.string.member_text_age_area2;
                break;
            case AGE_3:
                res = R.string.member_text_age_area3;
                break;
            case AGE_4:
                res = R.string.member_text_age_area4;
                break;
            // Any code outside AGE_1 to AGE_4 gives an empty string and does not touch the
            // Context.
            default:
                return "";
        }
        return context.getString(res);
    }


    /**
     * Only an exact match with "Male" selects the male string; any other value, including null,
     * "N/A" or "male", gives the female string.
     */
    public String formatGender(Context context) {
        int res;
        if (GENDER_MALE.equals(gender)) {
            res = R.string.member_text_male;
        } else {
            res = R.string.member_text_female;
        }
        return context.getString(res);
    }


    public Integer getAccountId() {
        return accountId;
    }

    public Integer getAgeRange() {
        return ageRange;
    }

    public Long getAlertInterval() {
        return alertInterval;
    }

    public Float getAlertThreshold() {
        return alertThreshold;
    }

    public Float getAlertThresholdMax() {
        return alertThresholdMax;
    }

    public Float getAlertThresholdMin() {
        return alertThresholdMin;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadImage() {
        return headImage;
    }

    /**
     * Example: with photoSyncTime 5000 and profileId 7, the result is the base URL followed by
     * "/api/profile/7/profilePic?timestamp=4000", because 1000 is subtracted from the sync time.
     */
    public String getHeadUrl() {
        if (photoSyncTime != null && photoSyncTime > 0) {
            return String.format( Locale.getDefault(), "%s/api/profile/%d/profilePic?timestamp=%s", ApiRequest.getBaseUrl(), profileId, photoSyncTime - 1000 );
        }
        return null;
    }

    public Integer getId() {
        return id;
    }

    public int getIsMonitorEnabled() {
        return isMonitorEnabled;
    }

    public Long getPhotoSyncTime() {
        return photoSyncTime;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public Integer getTemperatureShowType() {
        return temperatureShowType;
    }

    public Boolean getWarnEnable() {
        return warnEnable;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    /**
     * Maps 0 to AGE_1 (1000) and keeps any other value, such as 1002, unchanged. A null argument
     * is unboxed by the comparison and throws.
     */
    public void setAgeRange(Integer ageRange) {
        this.ageRange = (ageRange == 0) ? AGE_1 : ageRange;
    }

    public void setAlertInterval(Long alertInterval) {
        this.alertInterval = alertInterval;
    }

    public void setAlertThreshold(Float alertThreshold) {
        this.alertThreshold = alertThreshold;
    }

    public void setAlertThresholdMax(Float alertThresholdMax) {
        this.alertThresholdMax = alertThresholdMax;
    }

    public void setAlertThresholdMin(Float alertThresholdMin) {
        this.alertThresholdMin = alertThresholdMin;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsMonitorEnabled(int isMonitorEnabled) {
        this.isMonitorEnabled = isMonitorEnabled;
    }

    public void setPhotoSyncTime(Long photoSyncTime) {
        this.photoSyncTime = photoSyncTime;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setTemperatureShowType(Integer temperatureShowType) {
        this.temperatureShowType = temperatureShowType;
    }

    public void setWarnEnable(Boolean warnEnable) {
        this.warnEnable = warnEnable;
    }

    @Override
    public String toString() {
        // Lists every field declared here, including alertThreshold, which is not stored in the
        // table.
        return "Profile{" +
                "id=" + id +
                ", profileId=" + profileId +
                ", accountId=" + accountId +
                ", profileName='" + profileName + '\'' +
                ", ageRange=" + ageRange +
                ", temperatureShowType=" + temperatureShowType +
                ", warnEnable=" + warnEnable +
                ", alertThresholdMin=" + alertThresholdMin +
                ", alertThreshold=" + alertThreshold +
                ", alertThresholdMax=" + alertThresholdMax +
                ", alertInterval=" + alertInterval +
                ", gender='" + gender + '\'' +
                ", isMonitorEnabled=" + isMonitorEnabled +
                ", headImage='" + headImage + '\'' +
                ", photoSyncTime=" + photoSyncTime +
                '}';
    }
}
