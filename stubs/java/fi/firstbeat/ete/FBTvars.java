package fi.firstbeat.ete;

/*
 * Stand-in for the Firstbeat ETE library: the person's parameters. a activity class, b age, c
 * height (cm), d weight (kg), e gender (1 male), f minimal HR, g maximal HR, h maximal MET (1/65536),
 * i mean MAD, k maximal sleep quality index (0 when unknown).
 */
public class FBTvars {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public int k;
}
