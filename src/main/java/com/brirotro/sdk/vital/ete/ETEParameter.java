package com.brirotro.sdk.vital.ete;

import java.io.Serializable;

/**
 * The person analysed: gender (0 female, 1 male), age (years), height (cm), weight (kg), and an
 * optional account id under which learned values (minimal and maximal HR, maximal MET, mean MAD,
 * sleep quality) are kept between sessions.
 */
public class ETEParameter implements Serializable {
    public int gender;
    public int age;
    public int height;
    public int weight;
    public String accountId;

    public ETEParameter() {
    }

    public ETEParameter(int gender, int age, int height, int weight, String accountId) {
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.accountId = accountId;
    }
}
