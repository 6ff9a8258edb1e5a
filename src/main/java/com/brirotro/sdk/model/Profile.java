/*
 * A serializable person record, built through one constructor, with two coded enums. getKey joins
 * the identifying fields into a string key. The enums turn an int index into a constant by ordinal
 * and fall back to their first constant when the index is out of range.
 */
package com.brirotro.sdk.model;

import java.io.Serializable;

public class Profile implements Serializable {

    public String id;
    public String name;
    public Integer age;
    public Gender gender;
    public Ethnicity ethnicity;
    public Integer height;
    public Integer weight;
    public String position;

    /**
     * The int parameters are autoboxed, so age, height and weight are never null right after
     * construction. The constructor does not set position, so it stays null.
     */
    public Profile(String id, String name, int age, Gender gender, int height, int weight, Ethnicity ethnicity){
        this.id = id;
        this.name =name;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.ethnicity =ethnicity;
    }

    public String getKey() {
        // Height, weight and position are not part of the key. With id "7", name "Ann", age 30, F
        // and A, the key is "7_Ann_30_F_A". A null gender or ethnicity throws
        // NullPointerException.
        return id + "_" + name + "_" + age + "_" + gender.toString() + "_" + ethnicity.toString();
    }

    @Override
    public String toString() {
        // The label printed here is "Person", not the class name.
        return "Person{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", age=" + age +
                ", gender=" + gender +
                ", ethnicity=" + ethnicity +
                ", height=" + height +
                ", weight=" + weight +
                ", position='" + position + '\'' +
                '}';
    }

    public enum Gender{
        F,
        M;

        /**
         * Matches the index against ordinal(), so reordering the constants changes the mapping.
         * Index 1 gives M, while -1 or 2 fall back to F.
         */
        public static Gender valueOf(int index){
            Gender[] genders = Gender.values();
            for (Gender gender : genders) {
                if (gender.ordinal() == index) return gender;
            }
            return Gender.F;
        }

        public String toFullString(){
            switch (this){
                case M:
                    return "Male";
                case F:
                    return "Female";
                default:
                    return null;
            }
        }
    }

    public enum Ethnicity{
        A,
        B,
        H,
        N,
        P,
        W;

        /**
         * The mapping follows declaration order: 0 gives A and 5 gives W. Any index outside 0–5
         * returns A.
         */
        public static Ethnicity valueOf(int index){
            Ethnicity[] ethnicities = Ethnicity.values();
            for (Ethnicity ethnicity : ethnicities) {
                if (ethnicity.ordinal() == index) return ethnicity;
            }
            return Ethnicity.A;
        }

        public String toFullString(){
            switch (this){
                case A:
                    return "Asian";
                case B:
                    return "Black";
                case H:
                    return "Hispanic";
                case N:
                    return "Native American";
                case P:
                    return "Pacific Islander";
                case W:
                    return "White";
                default:
                    return null;
            }
        }
    }
}
