package com.brirotro.sdk.base;

/** 占位符
 * */
public final class Placeholder {
}
