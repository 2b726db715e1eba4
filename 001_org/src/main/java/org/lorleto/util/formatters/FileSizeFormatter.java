package org.lorleto.util.formatters;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * FileSizeFormatter converts file sizes in bytes into sizes in kilobytes that are more user friendly.
 */
public class FileSizeFormatter
{
    /**
     * NumberFormat is not thread-safe, so format is synchronized around this shared instance.
     */
    private final NumberFormat _nf;

    private static final String KILOBYTES        = " KB";
    private static final float  BYTES_PER_KILOBYTE = 1024.0F;

    /**
     * Constructor.
     * @param locale the locale for display
     */
    public FileSizeFormatter(final Locale locale)
    {
        _nf = NumberFormat.getIntegerInstance(locale);
    }

    /**
     * Converts a byte count into a kilobyte count and formats the value into a user friendly string.
     * @param numBytes the bytes to format
     * @return the formatted string
     */
    public synchronized String format(final int numBytes)
    {
        int numKilobytes;

        if (0 == numBytes) {
            numKilobytes = 0;
        } else {
            // Nonzero sizes never show 0 KB: 300 bytes rounds to 0 but shows 1 KB, and 1536 shows
            // 2 KB. Negative counts also show 1 KB.
            numKilobytes = Math.max(1, Math.round(numBytes / BYTES_PER_KILOBYTE));
        }
        
        return _nf.format(numKilobytes) + KILOBYTES;
    }
    
}
