/*
 * Callback that takes a result as three strings: rCode, rType and message.
 */
package cyvevia;

public interface MessageListener {
    void onResult(String rCode, String rType, String message);
}
