package org.lorleto.util.data;

/**
 * Marker that a data accessor returns from getRawData when it has no value for a name, so that a
 * stored null can be told apart from a missing value.
 */
public final class NullData {
    public static final NullData INSTANCE = new NullData();

    private NullData() {
    }

    public String toString() {
        return "NullData";
    }
}
