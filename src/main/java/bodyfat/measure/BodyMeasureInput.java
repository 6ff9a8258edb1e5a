/*
 * Plain holder of body-measurement parameters; the constructor order is age, height, weight,
 * gender, mode, and the int height is widened to double.
 */
package bodyfat.measure;

public class BodyMeasureInput {
    public int age;
    public double height;
    public int mode;
    public int gender;
    public double weight;

    public BodyMeasureInput(int age, int height, double weight, int gender, int mode) {
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.mode = mode;
    }
}
