package com.linkedin.util.text;

/**
 * An immutable version string composed of consecutive integer versionParts separated by "." (dot/period).
 *
 * For example "5.2.3".  String versionString and int[] versionParts contain equivalent information in
 * different representations, and either form may be accessed for the same version information.
 *
 */
public class DottedVersion implements Comparable<DottedVersion>
{
  /**
   * When we are constructing new versions from int[], or new versions from Strings in which the length is
   * not expected to be known ahead of time, we generally accept only the actual number of parts.  However, there
   * are cases more appropriate to accept a fixed number of versionParts.  Use this case to additionally
   * indicate that there may be any number of versionParts.
   */
  public static final int MAX_PARTS_NO_LIMIT = -1;
  private final int[] _versionParts;
  private final String _versionString;

  /**
   * Construct a new version with the provided versionParts.
   */
  public DottedVersion(int ... versionParts)
  {
    if (versionParts.length == 0)
    {
      throw new IllegalArgumentException("Illegal versionParts array: has 0 elements, must have at least 1");
    }

    for (int i=0; i<versionParts.length; i++)
    {
      if (versionParts[i] < 0)
      {
        throw new IllegalArgumentException("Illegal versionParts array: negative version part at index " + i + ": " +
                                           versionParts[i]);
      }
    }

    // Copied so that later changes to the caller's array cannot alter this version.
    _versionParts = versionParts.clone();
    // The string is always rebuilt from the numbers, so equals and hashCode compare the canonical
    // form.
    _versionString = versionPartsToString(_versionParts);
  }

  /**
   * Construct a new version with the provided versionString.  Equivalent to DottedVersion(versionString, -1).
   */
  public DottedVersion(String versionString)
  {
    this(versionString, MAX_PARTS_NO_LIMIT);
  }

  /**
   * Construct a new version with the provided versionString.  Allow maxParts versionParts maximum.
   */
  public DottedVersion(String versionString, int maxParts)
  {
    // split drops trailing empty strings, so "5.2." parses as 5.2. "." splits to nothing and is
    // rejected below. "5..2" and "" reach parseInt with an empty part and throw
    // NumberFormatException.
    String[] versionStringParts = versionString.split(DELIM_REGEX);
    if (versionStringParts == null || versionStringParts.length == 0)
    {
      throw new IllegalArgumentException("Illegal versionString: has no parsable content: " + versionString);
    }

    // -1, which is MAX_PARTS_NO_LIMIT, is the only non-positive value accepted.
    if (maxParts < MAX_PARTS_NO_LIMIT || maxParts == 0)
    {
      throw new IllegalArgumentException("Illegal maxParts: must be a positive value, or -1 for no limit: " + maxParts);
    }

    if (maxParts != MAX_PARTS_NO_LIMIT && versionStringParts.length > maxParts)
    {
      throw new IllegalArgumentException("Illegal versionString: has " + versionStringParts.length +
                                         " which exceeds maxParts of " + maxParts + ": " + versionString);
    }

    _versionParts = new int[versionStringParts.length];
    for (int i=0; i<versionStringParts.length; i++)
    {
      // parseInt accepts a sign, so "+5" reads as 5 and "-1" is caught below. "05.2" is stored as
      // the string "5.2".
      _versionParts[i] = Integer.parseInt(versionStringParts[i]);

      if (_versionParts[i] < 0)
      {
        throw new IllegalArgumentException("Illegal versionString: negative version part at index " +
                                           i + ": " + _versionParts[i] + ": " + versionString);
      }
    }

    _versionString = versionPartsToString(_versionParts);
  }


  //EXPOSED API >>>

  /**
   * Get the version string representation of this version.
   * @return the version string representation of this version
   */
  public String getVersionString()
  {
    return _versionString;
  }

  /**
   * Get the version int[] representation of this version.
   * @return the version int[] representation of this version
   */
  public int[] getVersionParts()
  {
    // Returns a copy, so callers cannot change the stored parts.
    return _versionParts.clone();
  }

  /**
   * Get the version part at the given 0-based index.
   * @return the version part at the given index
   */
  public int getVersionPart(int index)
  {
    // An out-of-range index raises IllegalArgumentException rather than
    // ArrayIndexOutOfBoundsException.
    if (index < 0)
    {
      throw new IllegalArgumentException("Illegal index: must be >= 0: " + index);
    }
    else if (index > _versionParts.length-1)
    {
      throw new IllegalArgumentException("Illegal index: for this instance, index must be <= " + (_versionParts.length-1));
    }
    return _versionParts[index];
  }

  /**
   * Get the major version for this version.
   * @return the major version for this version
   */
  public int getMajorVersion()
  {
    return getVersionPart(0);
  }

  //EXPOSED API <<<

  /**
   * Compare this version with another version.  Missing trailing parts count as 0.
   */
  @Override
  public int compareTo(DottedVersion other)
  {
    // For example, "1.2" against "1.2.0" gives 0, and "1.2" against "1.2.1" gives -1.
    int maxLen = Math.max(_versionParts.length, other._versionParts.length);

    for (int i=0; i<maxLen; i++)
    {
      if (i >= _versionParts.length)
      {
        // The other is longer (and not all 0's after our length) => we are smaller
        if (other._versionParts[i] != 0)
        {
          return -1;
        }
      }
      else if (i >= other._versionParts.length)
      {
        // This is longer (and not all zeros after their length) ==> we are bigger
        if (_versionParts[i] != 0)
        {
          return 1;
        }
      }
      else
      {
        // Parts are never negative, so the subtraction cannot overflow. Only the sign is
        // meaningful: 5.2 against 3.9 gives 2.
        int diff = _versionParts[i] - other._versionParts[i];

        if (diff != 0)
        {
          return diff;
        }
      }
    }

    return 0;
  }

  @Override
  public String toString()
  {
    return _versionString;
  }

  @Override
  public int hashCode()
  {
    // Based on the canonical string, like equals, so "1.2" and "1.2.0" compare as 0 yet are not
    // equal and may hash differently.
    final int prime = 31;
    int result = 1;
    result = prime * result
             + ((_versionString == null) ? 0 : _versionString.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DottedVersion other = (DottedVersion) obj;
    if (_versionString == null)
    {
      if (other._versionString != null)
        return false;
    }
    else if (!_versionString.equals(other._versionString))
      return false;
    return true;
  }

  // PRIVATE >>>

  private static final String DELIM_RAW = ".";
  private static final String DELIM_REGEX = "\\" + DELIM_RAW; //need to escape for regex split

  private static String versionPartsToString(int[] versionParts)
  {
    StringBuilder sb = new StringBuilder();

    for(int i=0; i<versionParts.length; i++)
    {
      if (i != 0)
      {
        sb.append(DELIM_RAW);
      }
      sb.append(versionParts[i]);
    }

    return sb.toString();
  }

  // PRIVATE <<<
}
