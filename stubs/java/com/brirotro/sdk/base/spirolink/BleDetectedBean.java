package com.brirotro.sdk.base.spirolink;

/*
 * Stand-in for the SpiroLink vendor SDK (peak-flow meter), which no registry serves: the profile
 * of the person a meter is matched to. Only the members the SDK calls.
 */
public class BleDetectedBean {
    private int id;
    private int age;
    private int gender;
    private int height;
    private int weight;
    private int PEF;
    private float FVC;
    private float FEV1;

    public void setId(int id) { this.id = id; }
    public void setAge(int age) { this.age = age; }
    public void setGender(int gender) { this.gender = gender; }
    public void setHeight(int height) { this.height = height; }
    public void setWeight(int weight) { this.weight = weight; }
    public void setPEF(int pef) { this.PEF = pef; }
    public void setFVC(float fvc) { this.FVC = fvc; }
    public void setFEV1(float fev1) { this.FEV1 = fev1; }

    int getId() { return id; }

    /** The profile fields in the order the match answer sends them. */
    String[] fields() {
        return new String[]{String.valueOf(id), String.valueOf(age), String.valueOf(gender), String.valueOf(height),
                String.valueOf(weight), String.valueOf(PEF), String.valueOf(FVC), String.valueOf(FEV1)};
    }

    @Override
    public String toString() {
        return "BleDetectedBean{id=" + id + ", age=" + age + ", gender=" + gender + ", height=" + height
                + ", weight=" + weight + ", PEF=" + PEF + ", FVC=" + FVC + ", FEV1=" + FEV1 + '}';
    }
}
