/*
 * Mutable record of weight, age, height and gender, plus a string map for further values.
 */
package bodyfat.measure;

import java.util.Hashtable;

public class BodyResultRecord {
    public double weight;
    public int age;
    public int height;
    public int gender;
    public Hashtable<String, String> extraValues = new Hashtable<>();
}
