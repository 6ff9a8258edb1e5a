package com.brirotro.sdk.model.common;

/**
 * Gives the Java type that a numeric value stored under a key is read back as.
 */
public interface IMapParser {
    Class getDataType(String key);
}
