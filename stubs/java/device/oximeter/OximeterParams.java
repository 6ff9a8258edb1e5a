package device.oximeter;

/*
 * Stand-in for the AOJ oximeter SDK's alarm parameters (no registry serves that SDK).
 */
public class OximeterParams {
    int minSpo2;
    int minPulseRate;
    int maxPulseRate;
    int sampleRate;

    public void setMinSpo2(int minSpo2) { this.minSpo2 = minSpo2; }
    public void setMinPulseRate(int minPulseRate) { this.minPulseRate = minPulseRate; }
    public void setMaxPulseRate(int maxPulseRate) { this.maxPulseRate = maxPulseRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
}
