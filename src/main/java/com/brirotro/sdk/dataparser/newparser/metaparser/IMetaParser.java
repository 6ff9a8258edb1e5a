package com.brirotro.sdk.dataparser.newparser.metaparser;

/** Turns the bytes collected under one key into the value the sample carries. */
public interface IMetaParser {
    Object parse(byte[] bytes);
}
