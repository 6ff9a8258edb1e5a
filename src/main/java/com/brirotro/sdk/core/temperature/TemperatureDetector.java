package com.brirotro.sdk.core.temperature;

import java.util.ArrayDeque;

/**
 * Smooths the skin temperature: the mean of the readings of the last minute (by record time). A
 * reading of -1 (no reading) is passed through and not kept; a record time earlier than the last
 * one starts a new window.
 */
public class TemperatureDetector {

    private static final long WINDOW_MS = 60 * 1000;

    private final ArrayDeque<long[]> times = new ArrayDeque<>();
    private final ArrayDeque<Float> values = new ArrayDeque<>();

    public synchronized float calculateSmoothTemperature(Long recordTime, float temperature) {
        if (temperature == -1.0F || recordTime == null) {
            return temperature;
        }
        if (!times.isEmpty() && recordTime < times.peekLast()[0]) {
            times.clear();
            values.clear();
        }
        times.addLast(new long[]{recordTime});
        values.addLast(temperature);
        while (times.peekFirst()[0] <= recordTime - WINDOW_MS) {
            times.removeFirst();
            values.removeFirst();
        }
        float sum = 0;
        for (float v : values) {
            sum += v;
        }
        return sum / values.size();
    }
}
