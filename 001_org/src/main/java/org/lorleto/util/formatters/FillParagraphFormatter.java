package org.lorleto.util.formatters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * FillParagraphFormatter formats a paragraph so that each word that appears in it is completely on one line.
 * 
 */
public class FillParagraphFormatter extends BaseStringFormatter
{

    private final int _maxChars;

    /**
     * @param maxChars
     *            the maximum number of characters per line
     */
    public FillParagraphFormatter(final int maxChars)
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
     * @return the string contents of the reader wrapped at word boundaries to the max characters per line
     * @throws IOException 
     */
    public String format(final Reader in) throws IOException
    {

        if (in == null) {
            return null;
        }

        // Each input line is wrapped on its own; lines are never joined.
        BufferedReader bin = new BufferedReader(in);
        StringBuilder sb = new StringBuilder();

        String line;

        while ((line = bin.readLine()) != null) {
            // A whitespace-only line becomes one empty line.
            if ("".equals(line.trim())) {
                sb.append('\n');
            } else {
                line = split(convertWhiteSpaces(line).toCharArray());
                sb.append(line);
            }
        }

        return sb.toString();
    }


    private String convertWhiteSpaces(String line) {

        char[] cs = line.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            // Every character up to ' ' becomes one space, keeping the length; runs are not
            // collapsed and leading spaces stay.
            if (c <= ' ') {
                sb.append(' ');
            } else {
                sb.append(c);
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

            // Every emitted line, including the last, ends with '\n'.
            if (end - i <= _maxChars) {
                sb.append(cs, i, end - i).append('\n');
                return sb.toString();
            }

            // move downwark
            for (j = i + _maxChars; j > i && cs[j] != ' '; j--);

            // The backward scan starts at i + maxChars, valid because more than maxChars remain. A
            // space there gives a line of exactly maxChars. j == i means no break point, so the
            // word runs to the next space and the line exceeds maxChars.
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
