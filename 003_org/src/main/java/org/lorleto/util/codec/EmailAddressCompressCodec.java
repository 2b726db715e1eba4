package org.lorleto.util.codec;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * For email strings, this Codec converts the email string into a byte array that uses
 * only 6 bits per character. The word 'encoding' below means the converting of a
 * String into a byte array. 
 * 
 * In addition, this Codec can replace a frequent domain suffix at the end of the email
 * address (for example '@gmail.com') with a single 6 bit value, and restore the full
 * suffix on decoding.
 * 
 * NOTE:
 * The domain suffixes include the @ symbol, so it still has to be part of the email
 * string to encode for a suffix to be recognized.
 */
public class EmailAddressCompressCodec
{
	/**
	 * This string representes all the allowable chars that this codec can deal
	 * with. Notice that the upper case alphabet is missing - that's because
	 * we only accept 'low-case' characters.
	 */
	public static final String ALLOWED_CHARS =
		"abcdefghijklmnopqrstuvwxyz" +	// all LOW-CASE letters
		"0123456789"                +	// digits
		"!#$%&'*+/=?^_`{|}~"        +	// special start chars
		"-@.:[]";							// last special seps
	public static final int MAX_TOP_DOMAINS =
		SixBitByteCodec.NUM_CHAR_VALS - ALLOWED_CHARS.length();
	
	// note regarding the following byte array. This byte array represents a mapping
	// table. An incoming char (say 'a') is under-the-hood converted to an integer. That
	// integer is used as an index into this byte array (which now looks like
	// TRANSLATE_TABLE[97...]). That index now holds the actual integer value.
	// For example, say the char is 's'. char 's' is 115. TRANSLATE_TABLE[115] has the
	// value 18. So whenever we see char 's' we will actually store a value of 18 in
	// the byte array. 
	// We also have to take care of chars that are invalid but we still must accept
	// somehow. These chars will still be converted to an index but at runtime their
	// -1 value will be detected and an error will be thrown.
	private static final byte[] TRANSLATE_TABLE;
	static {
		byte[] translateTable = new byte[256];
		for (char c = 0; c < 256; ++c) {
			translateTable[c] = (byte)ALLOWED_CHARS.indexOf(c);
		}
		TRANSLATE_TABLE = translateTable;
	}
	
	/**
	 * List of email 'domains' that are very frequent and can easily be compressed
	 * in the encoding of an email address. If an email address ends with one of
	 * these suffixes, the suffix is recorded as a single value equal to
	 * ALLOWED_CHARS.length() plus its index in this list. This list here thus can
	 * have a maximum size of MAX_TOP_DOMAINS.
	 * @see MAX_TOP_DOMAINS 
	 **/
	public static final List<String> DEFAULT_TOP_DOMAINS_LIST =
		Collections.unmodifiableList(Arrays.asList("@yahoo.com", "@hotmail.com", "@gmail.com"));
	
	private final List<String> _topDomainsList;
	private final String[] _topDomainsArr;
	
	public EmailAddressCompressCodec()
	{
		this(DEFAULT_TOP_DOMAINS_LIST);
	}

	public EmailAddressCompressCodec(List<String> topDomainsList)
	{
		if (topDomainsList == null) {
			_topDomainsList = Collections.emptyList();
		} else {
			_topDomainsList = topDomainsList;
		}
		if (_topDomainsList.size() > MAX_TOP_DOMAINS) {
			throw new IllegalArgumentException("topDomainsList has " +
				_topDomainsList.size() + " entries; cannot have more than " +
				MAX_TOP_DOMAINS);
		}
		_topDomainsArr = _topDomainsList.toArray(new String[_topDomainsList.size()]);
	}
	
	/**
	 * @param emailAddress String that may only contain characters from ALLOWED_CHARS
	 * (so no upper case letters), apart from a matching top domain suffix.
	 * @return byte[] 表示{@code emailAddress}字符串的字节数组。
	 */
	public byte[] encode(String emailAddress)
	{
		int emailStringLen = emailAddress.length();
		int topDomainIndex = -1;
		for (int i = 0; i < _topDomainsArr.length; ++i) {
			if (emailAddress.endsWith(_topDomainsArr[i])) {
				topDomainIndex = i;
				emailStringLen -= _topDomainsArr[i].length();
				break;
			}
		}
		
		int emailBytesLen = emailStringLen;
		if (topDomainIndex >= 0) {
			emailBytesLen += 1; // we will store the top domain in 1 more byte
		}
		byte[] emailCharIndexBytes = new byte[emailBytesLen];
		for (int i = 0; i < emailStringLen; ++i) {
			char ch = emailAddress.charAt(i);
			if (ch < 0 || ch >= TRANSLATE_TABLE.length) {
				throw new IllegalArgumentException(
					"Illegal character: " + ch + " at index: " + i + " in input: " + emailAddress);
			}
			int charIndex = TRANSLATE_TABLE[ch];
			if (charIndex < 0) {
				throw new IllegalArgumentException(
					"Illegal character: " + ch + " at index: " + i + " in input: " + emailAddress);
			}
			emailCharIndexBytes[i] = (byte)charIndex;
		}
		if (topDomainIndex >= 0) {
			// for topDomainIndex T, store T + the value equal to the number of
			// allowable characters. This will be our way of knowing that this
			// final byte represents a top domain.
			emailCharIndexBytes[emailBytesLen - 1] =
				(byte)(ALLOWED_CHARS.length() + topDomainIndex);
		}
				
		return SixBitByteCodec.INSTANCE.encode(emailCharIndexBytes);
	}
	
	/**
	 * @param encodedEmailAddress The byte[] representation of an emailAddress String
	 * @return String The emailAddress String
	 */
	public String decode(byte[] encodedEmailAddress)
	{
		byte[] emailCharIndexBytes = SixBitByteCodec.INSTANCE.decode(encodedEmailAddress);
		final int emailBytesLen = emailCharIndexBytes.length;
		int allowedCharsIndex = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < emailBytesLen; ++i) {
			allowedCharsIndex = emailCharIndexBytes[i];
			if (i == emailBytesLen - 1 &&
				allowedCharsIndex >= ALLOWED_CHARS.length()) {
				// this is our special top domain byte
				int topDomainIndex = allowedCharsIndex - ALLOWED_CHARS.length();
				sb.append(_topDomainsArr[topDomainIndex]);
			} else {
				sb.append(ALLOWED_CHARS.charAt(allowedCharsIndex));
			}
		}
		return sb.toString(); 		
	}
}
