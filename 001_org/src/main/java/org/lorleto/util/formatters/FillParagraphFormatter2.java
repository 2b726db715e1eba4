package org.lorleto.util.formatters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * FillParagraphFormatter2 formats a paragraph so that each word that appears in it is completely on one line. It also
 * removes multiple white spaces from lines that appear in the paragraph to give them more room for wrapping.
 * 
 * 
 */
public class FillParagraphFormatter2 extends BaseStringFormatter
{

    private final int _maxChars;

    /**
     * @param maxChars
     *            the maximum number of characters per line
     */
    public FillParagraphFormatter2(final int maxChars)
    {
        if (maxChars <= 0) {
            throw new IllegalArgumentException("maxChars must be > 0");
        }
        _maxChars = maxChars;
    }

    /**
     * @return the max characters per line
     */
    public int getMaxChars()
    {
        return _maxChars;
    }

    @Override
    public String format(final String s)
    {
        if (s == null) {
            return null;
        }
        try {
            return format(new StringReader(s));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param in
     *            an input stream
     * @return the string contents of the reader with each paragraph joined and wrapped at word boundaries to the max
     *         characters per line
     * @throws IOException 
     */
    public String format(final Reader in) throws IOException
    {

        if (in == null) {
            return null;
        }

        // Lines are trimmed and joined with one space until a whitespace-only line ends the
        // paragraph.
        BufferedReader bin = new BufferedReader(in);
        StringBuilder sb = new StringBuilder();

        String line;
        StringBuilder currentParagraph = new StringBuilder();
        
        while ((line = bin.readLine()) != null) {
            line = line.trim();
            if ("".equals(line)) {
                // split ends its output with '\n', so this adds an empty line between paragraphs.
                // Repeated blank lines give an empty paragraph, which adds only this '\n'.
                sb.append(split(currentParagraph.toString().toCharArray()));
                sb.append('\n');
                
                currentParagraph.setLength(0); //clear currentParagraph
            } else {
                if (currentParagraph.length() > 0) {
                    currentParagraph.append(' ');
                }
                currentParagraph.append(removeMultipleWhiteSpaces(line));
            }
        }
        
        // The last paragraph gets no trailing empty line.
        if (currentParagraph.length() > 0) {
            sb.append(split(currentParagraph.toString().toCharArray()));
        }

        return sb.toString();
    }


    private String removeMultipleWhiteSpaces(String line) {

        char[] cs = line.toCharArray();
        boolean previousWasWhiteSpace = false;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            // Runs of characters up to ' ', such as tabs, collapse to one space. Trimming already
            // removed them at the ends, so the paragraph has no double or edge spaces.
            if (c <= ' ') {
                if(!previousWasWhiteSpace){
                    sb.append(' ');
                    previousWasWhiteSpace = true;
                }
            } else {
                sb.append(c);
                previousWasWhiteSpace = false;
            }
        }

        return sb.toString();

    }

    private String split(char[] cs) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int j;
        int end = cs.length;

        while (i < end) {

            if (end - i <= _maxChars) {
                sb.append(cs, i, end - i).append('\n');
                return sb.toString();
            }

            // move downwark
            for (j = i + _maxChars; j > i && cs[j] != ' '; j--);

            // The backward scan starts at i + maxChars, valid because more than maxChars remain. j
            // == i means no break point, so the word runs to the next space and the line exceeds
            // maxChars.
            if (j == i) {
                // no spaces
                for (j = i + _maxChars; j < end && cs[j] != ' '; j++);
            }

            sb.append(cs, i, j - i).append('\n');
            // Skips the space the line broke on. If the forward scan reached the end, i passes end
            // and the loop stops.
            i = j + 1;
        }

        return sb.toString();
    }

}
