/*
 * Contract for building a pattern's sample argument permutations for a locale, limited by
 * maxVariations.
 */
package com.linkedin.util.i18n.tracking;

import java.text.ParseException;
import java.util.Locale;

/*package*/ interface ArgumentGenerator
{
    ArgumentPermutations getArgumentPermutations(String pattern, Locale locale, int maxVariations) throws ParseException;
}
