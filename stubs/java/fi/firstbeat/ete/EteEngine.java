package fi.firstbeat.ete;

import java.util.ArrayDeque;

/*
 * Stand-in for the Firstbeat ETE engine (proprietary native code). It computes, from the steps it
 * is fed, the parts of the result that follow from published formulas: the corrected heart rate
 * (mean of the last 8 accepted RR intervals; an interval more than 30 % off the previous accepted
 * one is an artifact), artifact percentage, minimal and maximal HR, energy expenditure (Keytel et
 * al. 2005, kcal/min from HR, gender, age and weight) and its cumulative sum, and the mean
 * amplitude deviation (MAD) of the acceleration magnitude. EPOC, training effect, stress and sleep
 * analysis stay 0. Codes: 1 success, -1 no parameters set.
 */
public class EteEngine {

    private FBTvars vars;
    private final ArrayDeque<Integer> accepted = new ArrayDeque<>();
    private int previous, intervals, artifacts, minHr, maxHr;
    private double kcal, madSum, epochSum, epochSquare;
    private int madEpochs, epochCount;
    private final double[] epoch = new double[64];

    public String getVersion() {
        return "ETE stand-in 1.0";
    }

    public int setParameters(FBTvars vars, int e) {
        this.vars = vars;
        accepted.clear();
        previous = intervals = artifacts = 0;
        minHr = vars.f > 0 ? vars.f : 0;
        maxHr = 0;
        kcal = madSum = 0;
        madEpochs = epochCount = 0;
        return 1;
    }

    public int analyze(FBTinput in) {
        if (vars == null) {
            return -1;
        }
        double seconds = in.c > 0 ? 65536.0 / in.c : 0.04;
        if (in.a > 0) {
            intervals++;
            if (in.a < 250 || in.a > 2500 || previous > 0 && Math.abs(in.a - previous) > 0.3 * previous) {
                artifacts++;
            } else {
                accepted.addLast(in.a);
                if (accepted.size() > 8) {
                    accepted.removeFirst();
                }
            }
            previous = in.a;
            int hr = hr();
            if (hr > 0) {
                minHr = minHr == 0 ? hr : Math.min(minHr, hr);
                maxHr = Math.max(maxHr, hr);
            }
        }
        kcal += kcalPerMinute() * seconds / 60.0;
        // MAD over one-second epochs of the acceleration magnitude
        double magnitude = Math.sqrt((double) in.b[0] * in.b[0] + (double) in.b[1] * in.b[1] + (double) in.b[2] * in.b[2]) / 1024.0;
        epoch[epochCount++ % epoch.length] = magnitude;
        if (epochCount >= Math.min(epoch.length, Math.max(1, (int) Math.round(1 / seconds)))) {
            int n = Math.min(epochCount, epoch.length);
            double mean = 0;
            for (int i = 0; i < n; i++) {
                mean += epoch[i] / n;
            }
            double mad = 0;
            for (int i = 0; i < n; i++) {
                mad += Math.abs(epoch[i] - mean) / n;
            }
            madSum += mad;
            madEpochs++;
            epochCount = 0;
        }
        return 1;
    }

    private int hr() {
        if (accepted.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (int rr : accepted) {
            sum += rr;
        }
        return (int) Math.round(60000.0 * accepted.size() / sum);
    }

    private double kcalPerMinute() {
        int hr = hr();
        if (hr == 0) {
            return 0;
        }
        double kj = vars.e == 1
                ? -55.0969 + 0.6309 * hr + 0.1988 * vars.d + 0.2017 * vars.b
                : -20.4022 + 0.4472 * hr - 0.1263 * vars.d + 0.074 * vars.b;
        return Math.max(kj / 4.184, 1.0);
    }

    public int getResults(ETEresults out) {
        if (vars == null) {
            return -1;
        }
        out.a = hr();
        out.b = intervals == 0 ? 0 : artifacts * 100 / intervals;
        out.c = minHr;
        out.d = Math.max(maxHr, vars.g);
        out.h = (int) Math.round(kcalPerMinute() * 65536);
        out.i = (int) Math.round(kcal * 65536);
        out.p = madEpochs == 0 ? 0 : (int) Math.round(madSum / madEpochs * 1000 * 65536);
        return 1;
    }
}
