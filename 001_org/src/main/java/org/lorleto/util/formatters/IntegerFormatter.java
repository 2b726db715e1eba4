/*
 * Wraps a locale-specific integer NumberFormat, which rounds fractions half-even by default (2.5
 * gives "2"), and synchronizes each call because NumberFormat is not thread-safe.
 */
package org.lorleto.util.formatters;

import java.text.NumberFormat;
import java.util.Locale;

public class IntegerFormatter {
    private final NumberFormat _nf;

    public IntegerFormatter(Locale locale) {
        _nf = NumberFormat.getIntegerInstance(locale);
    }

    public synchronized String format(double d) {
        return _nf.format(d);
    }

    public synchronized String format(long l) {
        return _nf.format(l);
    }

    /**
     * Throws IllegalArgumentException when obj is not a Number.
     */
    public synchronized String format(Object obj) {
        return _nf.format(obj);
    }
}
