/*
 * Five constants, ordered from LevelDebug (ordinal 0) to LevelNone (ordinal 4).
 */
package app.log;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone;
}
