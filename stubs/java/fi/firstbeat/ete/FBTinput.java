package fi.firstbeat.ete;

/*
 * Stand-in for the Firstbeat ETE library: one input step. a is an RR interval in ms (0 when none
 * ends at this step), b the acceleration x, y, z in 1/1024 g, c the acceleration sample rate in
 * 1/65536 Hz.
 */
public class FBTinput {
    public int a;
    public int[] b = new int[3];
    public int c;
}
