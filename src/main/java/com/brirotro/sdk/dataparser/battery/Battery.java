package com.brirotro.sdk.dataparser.battery;

/**
 * The patch cell: its voltage range and its charge at a voltage (Li-ion curve, linear between
 * points).
 */
public class Battery {
    public static final double VOLTAGE_MIN = 3.3;
    public static final double VOLTAGE_MAX = 4.2;

    private static final double[] VOLTS = {3.3, 3.5, 3.6, 3.7, 3.75, 3.8, 3.85, 3.9, 4.0, 4.1, 4.18};
    private static final double[] CHARGE = {0, 0.05, 0.10, 0.25, 0.38, 0.50, 0.60, 0.70, 0.82, 0.93, 1.0};

    /** The charge (0..1) at a voltage in volts. */
    public static double getPercent(double volts) {
        if (volts <= VOLTS[0]) {
            return 0;
        }
        for (int i = 1; i < VOLTS.length; i++) {
            if (volts <= VOLTS[i]) {
                return CHARGE[i - 1] + (CHARGE[i] - CHARGE[i - 1]) * (volts - VOLTS[i - 1]) / (VOLTS[i] - VOLTS[i - 1]);
            }
        }
        return 1.0;
    }
}
