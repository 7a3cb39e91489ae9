package net.garrimex.model2;

/**
 * Both parts are fixed at construction and either may be null.
 */
public class KeyValue {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

}
