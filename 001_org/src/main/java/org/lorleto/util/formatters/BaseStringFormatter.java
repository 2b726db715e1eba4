package org.lorleto.util.formatters;

/**
 * Base {@link StringFormatter}.
 */
public class BaseStringFormatter implements StringFormatter {

	@Override
	public String format(String pattern) {
		return pattern;
	}

	@Override
	public String format(Object objectToFormat) {
		if (objectToFormat == null) {
			return null;
		}

		// Null stays null; other objects go through format(String), which subclasses may override.
		return format(objectToFormat.toString());
	}

}
