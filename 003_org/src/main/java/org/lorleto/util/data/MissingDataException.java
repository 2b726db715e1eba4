/*
 * Signals that a requested name has no data; as an IllegalArgumentException it is unchecked.
 */
package org.lorleto.util.data;

public class MissingDataException extends IllegalArgumentException {
    public MissingDataException() {
    }

    public MissingDataException(String msg) {
        super(msg);
    }

    public MissingDataException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public MissingDataException(Throwable throwable) {
        super(throwable);
    }
}
