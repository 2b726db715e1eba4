package com.linkedin.util.text;

/**
 * Interface that defines what a normalizer is in libutils vernacular.
 *
 */
public interface Normalizer {
    /**
     * Normalize parameter string
     *
     * @param       s the string to normalize
     * @return      normalized copy of string
     */
    String normalize(String s);
}
