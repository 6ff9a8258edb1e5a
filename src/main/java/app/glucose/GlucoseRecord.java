/*
 * Holds one glucose measurement and, once its context data arrives, a GlucoseContext;
 * GlucoseManager fills both and keys the record by sequenceNumber.
 */
package app.glucose;

import java.util.Calendar;

public class GlucoseRecord {

    public static class GlucoseContext {
        public Integer carbohydrateId;
        public Float carbohydrateKg;
        public Integer meal;
        public Integer contextTester;
        public Integer contextHealth;
        public Integer exerciseDuration;
        public Integer exerciseIntensity;
        public Integer medication;
        public Float medicationQuantity;
        public Integer medicationUnit;
        public Float hba1c;
    }

    public int sequenceNumber;
    public Calendar timestamp;
    /**
     * Starts at -1; GlucoseManager overwrites it and stores 0 when no concentration is reported.
     */
    public float concentration = -1;
    public int mealType;
    public int tester;
    public int health;
    public int sensorStatus;
    public GlucoseContext context;

}
