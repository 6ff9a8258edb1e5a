/*
 * Receiver for tagged log messages at verbose, debug, info and error levels.
 */
package app.callback3;

public interface LogListener {

    public void logVerbose(String tag, String msg);

    public void logDebug(String tag, String msg);

    public void logInfo(String tag, String msg);


    public void logError(String tag, String msg);
}
