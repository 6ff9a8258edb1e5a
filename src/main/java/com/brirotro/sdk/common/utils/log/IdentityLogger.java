package com.brirotro.sdk.common.utils.log;

/**
 * A class that logs under its own name and identity, so lines of two instances can be told
 * apart. Every method has a default going through LogHelper.
 */
public interface IdentityLogger {

    default void logD(String message) {
        LogHelper.debug(this, message);
    }

    default void logD(String tag, String message) {
        LogHelper.debug(this, tag, message);
    }

    default void logD(String tag, String message, boolean enable) {
        LogHelper.debug(this, tag, message, enable);
    }

    default void logD(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.debug(this, tag, message, enable, logToFile);
    }

    default void logD(String message, boolean enable) {
        LogHelper.debug(this, message, enable);
    }

    default void logD(String message, boolean enable, boolean logToFile) {
        LogHelper.debug(this, message, enable, logToFile);
    }

    default void logE(String message) {
        LogHelper.error(this, message);
    }

    default void logE(String tag, String message) {
        LogHelper.error(this, tag, message);
    }

    default void logE(String tag, String message, boolean enable) {
        LogHelper.error(this, tag, message, enable);
    }

    default void logE(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.error(this, tag, message, enable, logToFile);
    }

    default void logE(String message, boolean enable) {
        LogHelper.error(this, message, enable);
    }

    default void logE(String message, boolean enable, boolean logToFile) {
        LogHelper.error(this, message, enable, logToFile);
    }

    default void logI(String message) {
        LogHelper.info(this, message);
    }

    default void logI(String tag, String message) {
        LogHelper.info(this, tag, message);
    }

    default void logI(String tag, String message, boolean enable) {
        LogHelper.info(this, tag, message, enable);
    }

    default void logI(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.info(this, tag, message, enable, logToFile);
    }

    default void logI(String message, boolean enable) {
        LogHelper.info(this, message, enable);
    }

    default void logI(String message, boolean enable, boolean logToFile) {
        LogHelper.info(this, message, enable, logToFile);
    }

    default void logV(String message) {
        LogHelper.verbose(this, message);
    }

    default void logV(String tag, String message) {
        LogHelper.verbose(this, tag, message);
    }

    default void logV(String tag, String message, boolean enable) {
        LogHelper.verbose(this, tag, message, enable);
    }

    default void logV(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.verbose(this, tag, message, enable, logToFile);
    }

    default void logV(String message, boolean enable) {
        LogHelper.verbose(this, message, enable);
    }

    default void logV(String message, boolean enable, boolean logToFile) {
        LogHelper.verbose(this, message, enable, logToFile);
    }

    default void logW(String message) {
        LogHelper.warn(this, message);
    }

    default void logW(String tag, String message) {
        LogHelper.warn(this, tag, message);
    }

    default void logW(String tag, String message, boolean enable) {
        LogHelper.warn(this, tag, message, enable);
    }

    default void logW(String tag, String message, boolean enable, boolean logToFile) {
        LogHelper.warn(this, tag, message, enable, logToFile);
    }

    default void logW(String message, boolean enable) {
        LogHelper.warn(this, message, enable);
    }

    default void logW(String message, boolean enable, boolean logToFile) {
        LogHelper.warn(this, message, enable, logToFile);
    }
}
