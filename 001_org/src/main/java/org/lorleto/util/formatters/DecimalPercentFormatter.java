/*
 * Wraps one locale-specific percent NumberFormat, fixed at exactly two fraction digits, and locks
 * each call to it so threads can share one instance.
 */
package org.lorleto.util.formatters;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats decimal values as locale specific percentages with two fraction digits.
 */
public class DecimalPercentFormatter {

    private static final int DEFAULT_MIN_FRACTION_DIGITS = 2;
    private static final int DEFAULT_MAX_FRACTION_DIGITS = 2;

    private final NumberFormat _percentFormat;

    /**
     * Percent instances scale by 100, so with Locale.US the value 0.125 formats as "12.50%".
     */
    public DecimalPercentFormatter(Locale locale) {
        _percentFormat = NumberFormat.getPercentInstance(locale);
        _percentFormat.setMinimumFractionDigits(DEFAULT_MIN_FRACTION_DIGITS);
        _percentFormat.setMaximumFractionDigits(DEFAULT_MAX_FRACTION_DIGITS);
    }

    /**
     * Synchronized because NumberFormat keeps mutable state between calls.
     */
    public synchronized String format(BigDecimal percent) {
        return _percentFormat.format(percent);
    }
}
