/*
 * Lazily creates one shared store that builds a BodyMeasureInput from the caller's age, gender,
 * height, weight and mode and passes it to a new HTBodyResultTwoLegs, keeping that object so its d
 * and c fields can be read back as strings. Call measure before either getter; until then both
 * return an empty string.
 */
package app.discovery;

import bodyfat.measure.BodyMeasureInput;
import com.holtek.libHTBodyfat.HTBodyResultTwoLegs;

public class BodyResultStore {
    private static BodyResultStore instance;
    private BodyMeasureInput bodyInput;
    private HTBodyResultTwoLegs result;

    public static BodyResultStore getInstance() {
        if (instance == null) {
            synchronized (BodyResultStore.class) {
                if (instance == null) {
                    instance = new BodyResultStore();
                }
            }
        }
        return instance;
    }

    public String getFirstResult() {
        if (result == null) {
           return "";
        }
        return result.d + "";
    }

    public String getSecondResult() {
        if (result == null) {
            return "";
        }
        return result.c + "";
    }

    public int measure(int age, int gender, int height, double weight, int mode) {

        // The BodyMeasureInput constructor takes height before weight and gender, so the arguments
        // are reordered here.
        bodyInput = new BodyMeasureInput(age, height, weight, gender, mode);

        result = new HTBodyResultTwoLegs();
        return result.a(bodyInput);
    }
}
