package com.linkedin.util.richtext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RTString is used to store rich text.  It is immutable.
 * 
 */
public final class RTString implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Shared instance of an EMPTY RTString object
   */
  public static final RTString EMPTY = new RTString();
  // instance variables
  private List<RTData> _rtDataList = Collections.<RTData> emptyList();
  private String _rawText;
  private String _displayString;

  // DO NOT MAKE THIS PUBLIC.  THIS IS A SINGLETON.
  private RTString()
  {

  }

  /**
   * Constructs an RTString from text.
   * 
   * @param rawText
   *          raw text
   */
  public RTString(String rawText)
  {
    this(rawText, null);
  }

  /**
   * Constructs an RTString from text and RTData
   * 
   * @param rawText
   *          raw text
   * @param rtDataList
   *          rich text data
   */
  public RTString(String rawText, List<RTData> rtDataList)
  {
    // Rich text data needs raw text. Because of this rule, equals can skip the list comparison
    // when both raw texts are null.
    if (rawText == null && rtDataList != null && !rtDataList.isEmpty())
    {
      throw new IllegalArgumentException("Cannot have null rawText and non-empty rtDataList.");
    }
    _rawText = rawText;

    if (rtDataList != null && rtDataList.size() > 0)
    {
      // The caller's list is copied, so later changes to it cannot alter this immutable value.
      _rtDataList = new ArrayList<RTData>(rtDataList.size());
      _rtDataList.addAll(rtDataList);
      // With data, the display form shows both parts, e.g. raw "hi" gives "RAW=hi RTDATA="
      // followed by the list's toString.
      _displayString = "RAW=" + _rawText + " RTDATA=" + rtDataList.toString();
    }
    else
    {
      rtDataList = Collections.<RTData> emptyList();
      // Without data the display string is the raw text itself, so it is null when rawText is
      // null.
      _displayString = _rawText;
    }
  }

  /**
   * @return The raw (entered) text
   */
  public String getRawText()
  {
    return _rawText;
  }

  /**
   * Used to get the list of rt data objects. This list is immutable, and any attempt to modify it will
   * cause an UnsupportedOperationException to be thrown.
   * 
   * @return An immutable list of rt data
   */
  public List<RTData> getRTDataList()
  {
    // A new read-only view is wrapped on each call, and the stored list is never handed out
    // directly.
    return Collections.unmodifiableList(_rtDataList);
  }

  public boolean hasRTData()
  {
    return (_rtDataList.size() != 0);
  }

  /**
   * Checks to see if the raw string is null (i.e. length zero) or all whitespace.
   * NOTE: its OK to have a *non-whitespace* string and no rt data.
   * @return
   * 			whether the raw string is null (i.e. length zero) or all whitespace
   */
  public boolean getIsEmpty()
  {
    // Trimming first makes a string of only spaces or tabs count as empty, the same as null.
    return _rawText == null || _rawText.trim().length() == 0;
  }
  
  //////////////////////////////////////////////
  // java.lang.Object overrides:

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    RTString other = (RTString) obj;
    // Two null raw texts are equal without comparing lists, since the constructor leaves both
    // lists empty in that case.
    if (other._rawText == null)
    {
      if (_rawText != null)
      {
        return false;
      }
    }
    else if (!other._rawText.equals(_rawText))
    {
      return false;
    }
    else if (!other._rtDataList.equals(_rtDataList))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Hashes the same two fields that equals compares, so equal values get equal hashes.
    result = prime * result + ((_rawText == null) ? 0 : _rawText.hashCode());
    result = prime * result + _rtDataList.hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return _rawText;
  }

  public String toDisplayString()
  {
    return _displayString;
  }

}
