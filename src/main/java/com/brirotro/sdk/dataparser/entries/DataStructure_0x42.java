package com.brirotro.sdk.dataparser.entries;

/** The packages of a 0x42 frame: the same structures as those of a 0x35 frame. */
public class DataStructure_0x42 extends DataStructure_0x35 {
}
