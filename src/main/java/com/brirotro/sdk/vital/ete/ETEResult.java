/*
 * Copies one engine result structure into named public fields and stamps it with the data time it
 * belongs to. The listener path and getResultSync both build instances through the two-argument
 * constructor.
 */
package com.brirotro.sdk.vital.ete;

import fi.firstbeat.ete.ETEresults;

import java.io.Serializable;

public class ETEResult implements Serializable {

    private static final long serialVersionUID = -8101383555809943918L;

    public int ETEcorrectedHr;
    public int ETEartifactPercent;
    public int ETEminimalHr;
    public int ETEmaximalHr;
    public float ETEepoc;
    public float ETEtrainingLoadPeak;
    public float ETEtrainingEffect;
    public float ETEenergyExpenditure;
    public int ETEenergyExpenditureCumulative;
    public float ETEmaximalMET;
    public int ETEmaximalMETminutes;
    public int ETErelaxStressIntensity;
    public int ETEcurrentState;
    public int ETEstressBalance;
    public int ETErespirationRate;
    public int ETEactivityScore;
    public int ETEsleepQualityIndex;
    public int ETEmaxSleepQualityIndex;
    public int ETEsleepStart;
    public int ETEsleepEnd;
    public int ETEmaximalMETpercentage;
    public int ETEmeanMAD;
    public int ETEsleepEndCandidate;
    /**
     * Transient, so it is not serialized. The value -1 appears only through the no-argument
     * constructor; a deserialized instance holds 0, because field initializers do not run during
     * deserialization.
     */
    public transient long dataTimeStamp = -1;


    public ETEResult() {
    }

    /**
     * Values scaled by 65536 become floats, so e = 98304 gives 1.5. i, q and p use integer
     * division and truncate, so 98304 gives 1. g is divided by 10, so 35 gives 3.5. The mapping is
     * not in letter order: m feeds ETEcurrentState, o feeds ETErelaxStressIntensity and k feeds
     * ETEmaximalMETpercentage.
     */
    public ETEResult(ETEresults result, long timeStamp) {
        dataTimeStamp = timeStamp;
        ETEcorrectedHr = result.a;
        ETEartifactPercent = result.b;
        ETEminimalHr = result.c;
        ETEmaximalHr = result.d;
        ETEepoc = result.e / 65536.0f;
        ETEtrainingLoadPeak = result.f / 65536.0f;
        ETEtrainingEffect = result.g / 10.0f;
        ETEenergyExpenditure = result.h / 65536.0f;
        ETEenergyExpenditureCumulative = result.i / 65536;
        ETEmaximalMET = result.j / 65536.0f;
        ETEmaximalMETminutes = result.l;
        ETErelaxStressIntensity = result.o;
        ETEcurrentState = result.m;
        ETEstressBalance = result.n;
        ETErespirationRate = result.q / 65536;
        ETEactivityScore = result.r;
        ETEsleepQualityIndex = result.s;
        ETEmaxSleepQualityIndex = result.t;
        ETEsleepStart = result.u;
        ETEsleepEnd = result.v;
        ETEmaximalMETpercentage = result.k;
        ETEmeanMAD = result.p / 65536;
        ETEsleepEndCandidate = result.w;

    }


    @Override
    public String toString() {
        return "ETEResult{" +
                "dataTimeStamp=" + dataTimeStamp +
                ", ETEcorrectedHr=" + ETEcorrectedHr +
                ", ETEartifactPercent=" + ETEartifactPercent +
                ", ETEminimalHr=" + ETEminimalHr +
                ", ETEmaximalHr=" + ETEmaximalHr +
                ", ETEepoc=" + ETEepoc +
                ", ETEtrainingLoadPeak=" + ETEtrainingLoadPeak +
                ", ETEtrainingEffect=" + ETEtrainingEffect +
                ", ETEenergyExpenditure=" + ETEenergyExpenditure +
                ", ETEenergyExpenditureCumulative=" + ETEenergyExpenditureCumulative +
                ", ETEmaximalMET=" + ETEmaximalMET +
                ", ETEmaximalMETminutes=" + ETEmaximalMETminutes +
                ", ETErelaxStressIntensity=" + ETErelaxStressIntensity +
                ", ETEcurrentState=" + ETEcurrentState +
                ", ETEstressBalance=" + ETEstressBalance +
                ", ETErespirationRate=" + ETErespirationRate +
                ", ETEactivityScore=" + ETEactivityScore +
                ", ETEsleepQualityIndex=" + ETEsleepQualityIndex +
                ", ETEmaxSleepQualityIndex=" + ETEmaxSleepQualityIndex +
                ", ETEsleepStart=" + ETEsleepStart +
                ", ETEsleepEnd=" + ETEsleepEnd +
                ", ETEmaximalMETpercentage=" + ETEmaximalMETpercentage +
                ", ETEmeanMAD=" + ETEmeanMAD +
                ", ETEsleepEndCandidate=" + ETEsleepEndCandidate +
                '}';
    }
}
