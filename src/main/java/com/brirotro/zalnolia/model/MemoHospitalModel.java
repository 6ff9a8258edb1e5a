package com.brirotro.zalnolia.model;

/**
 * Detail of a hospital-visit memo (type 2): symptoms and remark, hospital, doctor and the photo
 * URIs joined with ";".
 */
public class MemoHospitalModel extends MemoSymptomsModel {
    private String hospital;
    private String doctor;
    private String images;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
