package com.linkedin.util.i18n;

import java.util.Locale;

/**
 * Wraps a Locale together with its beta and default state.
 * 
 */
public class Language
{
	/**
	 * Volatile so that isBeta sees a setBeta call made on another thread without taking the lock.
	 */
	private volatile boolean _isBeta;

	private final Locale _locale;

	private final boolean _isDefault;

	/**
	 * resource key for this language's messages
	 */
	private final String _messageKey;

	/**
	 * Creates a Language instance
	 * @param locale the Locale object
	 * @param isBeta indicates if the language is still in a beta stage
	 * @param isDefault indicates if the language is the default language for the system
	 * @param messageKey the key to retrieve messages
	 */
	public Language(Locale locale, boolean isBeta, boolean isDefault, String messageKey)
	{
		_locale = locale;
		_isBeta = isBeta;
		_isDefault = isDefault;
		_messageKey = messageKey;
	}

	/**
	 * @return this Langage's Locale
	 */
	public Locale getLocale()
	{
		return _locale;
	}

	/**
	 * Sets this Langage's Beta state 
	 * @param isBeta beta state for this Langage
	 */
	public synchronized void setBeta(boolean isBeta)
	{
		_isBeta = isBeta;
	}

	/**
	 * @return is beta
	 */
	public boolean isBeta()
	{
		return _isBeta;
	}

	/**
	 * @return is default language
	 */
	public boolean isDefault()
	{
		return _isDefault;
	}

	/**
	 * @return the message key
	 */
	public String getMessageKey() {
		return _messageKey;
	}

	/**
	 * @return the language name from the locale
	 */
	public String getLanguage()
	{
		// Throws NullPointerException if this Language was built with a null locale.
		return _locale.getLanguage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// Only the locale feeds the hash, matching equals. Beta, default and message key are
		// ignored.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_locale == null) ? 0 : _locale.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Language))
			return false;
		Language other = (Language) obj;
		// Languages are equal when their locales are equal or both null, whatever their beta,
		// default or message key values. So a set keeps only one Language per locale.
		if (_locale == null)
		{
			if (other._locale != null)
				return false;
		}
		else if (!_locale.equals(other._locale))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return String.format("%s [locale=%s, default=%s, beta=%s]", Language.class.getCanonicalName(), _locale, _isDefault, _isBeta);
	}

}
