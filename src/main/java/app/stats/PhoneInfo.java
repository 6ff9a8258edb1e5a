/*
 * Database entity describing a phone: model, OS version, phone id, region, and a country string
 * reached through the lan accessors. toString prints all five in a fixed layout.
 */
package app.stats;

import app.db.entity.DbEntity;

public class PhoneInfo extends DbEntity{
    private String country;
    private String model;
    private String osVersion;
    private String phoneId;
    private String region;

    /**
     * Reads the country field; setLan writes that same field.
     */
    public String getLan() {
        return country;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getRegion() {
        return region;
    }

    public void setLan(String country) {
        this.country = country;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        // Output order is phoneId, lan, region, model, os_ver, and a null field prints as null.
        String format = "PhoneInfo{phoneId='%s', lan='%s', region='%s', model='%s', os_ver='%s'}";
        return String.format(format, phoneId, country, region, model, osVersion);
    }
}
