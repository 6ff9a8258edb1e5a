/*
 * Pairs a string key with a string value set in the constructor; only the value has a getter.
 */
package app.util;

public class KeyValue {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
