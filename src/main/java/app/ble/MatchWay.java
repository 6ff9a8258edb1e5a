/*
 * Six name-matching modes: prefix, suffix or equality, each also ignoring case.
 */
package app.ble;

public enum MatchWay {
    PREFIX,

    PREFIX_IGNORE_CASE,

    SUFFIX,

    SUFFIX_IGNORE_CASE,

    EQUALS,

    EQUALS_IGNORE_CASE,
}
