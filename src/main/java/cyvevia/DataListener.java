/*
 * Callback that takes one byte array per onData call.
 */
package cyvevia;

public interface DataListener {
    void onData(byte[] data);
}
