package fi.firstbeat.ete;

/*
 * Stand-in for the Firstbeat ETE analysis library (proprietary native code, served by no
 * registry): one result snapshot. Fixed-point values are in 1/65536 units where the SDK divides
 * them so (see ETEResult): a corrected HR, b artifact %, c/d minimal/maximal HR, e EPOC, f
 * training load peak, g training effect x10, h energy expenditure, i cumulative energy, j maximal
 * MET, k maximal MET %, l maximal MET minutes, m current state, n stress balance, o relax/stress
 * intensity, p mean MAD, q respiration rate, r activity score, s/t sleep quality (index, max),
 * u/v sleep start/end, w sleep end candidate.
 */
public class ETEresults {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public int j;
    public int k;
    public int l;
    public int m;
    public int n;
    public int o;
    public int p;
    public int q;
    public int r;
    public int s;
    public int t;
    public int u;
    public int v;
    public int w;
}
