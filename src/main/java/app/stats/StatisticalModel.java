/*
 * Database entity that bundles an app id, phone info and a list of upload records, together with a
 * fixed platform value, a fixed SDK version string and the default locale's country.
 */
package app.stats;

import app.db.entity.DbEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticalModel extends DbEntity {

    /**
     * Fixed at 1 and has no setter.
     */
    private int platform = 1;
    private String appId;
    private String country;
    private PhoneInfo phoneInfo;
    /**
     * Fixed string with no setter; it appears only in toString.
     */
    private String sdkVersion = "2.10.0";
    private List<UploadData> uploadData;

    public StatisticalModel() {
        // Starts as an empty list, so toString prints [] rather than null until setUploadData
        // replaces it.
        this.uploadData = new ArrayList<UploadData>();
        // Read once at construction; a later change of the default Locale is not reflected.
        country = Locale.getDefault().getCountry();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    /**
     * Keeps the given list reference itself, and a null argument makes toString print null.
     */
    public void setUploadData(List<UploadData> uploadData) {
        this.uploadData = uploadData;
    }


    @Override
    public String toString() {
        return "StatisticalModel{" +
                "platform=" + platform +
                ", appId='" + appId + '\'' +
                ", phoneInfo=" + phoneInfo +
                ", uploadData=" + uploadData +
                ", sdkversion=" + sdkVersion +
                ", country=" + country +
                '}';
    }

}
