package org.lorleto.util.version;

import java.io.Serializable;

/**
 * A numeric product version in x.y.z format (i.e. 2.4.1). May be followed by a qualifier (i.e. 2.4.1-RC).
 */
public class VersionNumber implements Comparable<VersionNumber>, Serializable {

  /**
   * serial version uid
   */
  private static final long serialVersionUID = 1L;
  private static final char NUMBER_SEPARATOR = '.';
  private static final char QUALIFIER_SEPARATOR = '-';
  
  private final int _majorVersion;
  private final int _minorVersion;
  private final int _microVersion;
  private final String _qualifier;
  
  /**
   * Constructs a version number from the major, minor, and micro build numbers. There is no qualifier.
   * 
   * @param majorVersion
   * @param minorVersion
   * @param microVersion
   */
  public VersionNumber(int majorVersion, int minorVersion, int microVersion) {
    this(majorVersion, minorVersion, microVersion, null);
  }

  /**
   * Constructs a version number from the major, minor, and micro build numbers and a qualifier.
   * 
   * @param majorVersion
   * @param minorVersion
   * @param microVersion
   * @param qualifier
   */
  public VersionNumber(int majorVersion, int minorVersion, int microVersion, String qualifier) {
    // Negatives are rejected, so every component is at least zero; compareTo relies on this, since
    // the difference of two non-negative ints cannot overflow.
    if (majorVersion < 0)
      throw new IllegalStateException("Major version cannot be negative");
    if (minorVersion < 0)
      throw new IllegalStateException("Minor version cannot be negative");
    if (microVersion < 0)
      throw new IllegalStateException("Micro version cannot be negative");
    this._majorVersion = majorVersion;
    this._minorVersion = minorVersion;
    this._microVersion = microVersion;
    this._qualifier = qualifier;
  }

  /**
   * Parses a version string of the form major.minor.micro[-qualifier]. Numeric tokens beyond the third become part of
   * the qualifier. If a numeric token cannot be parsed to an integer, throws an exception.
   * 
   * @param version
   * @return
   */
  public static VersionNumber parse(String version) {
    // Null throws, but an empty string means 0.0.0 with no qualifier.
    if (version == null)
      throw new IllegalStateException("Cannot parse version number from null or an empty string");
    if (version.length() == 0)
      return new VersionNumber(0, 0, 0);
    String qualifier = null;
    // Only the first '-' splits, so "1.2.3-RC-1" gets the qualifier "RC-1"; later dashes stay
    // inside the qualifier.
    int qualifierIndex = version.indexOf(QUALIFIER_SEPARATOR);
    if (qualifierIndex >= 0) {
      qualifier = version.substring(qualifierIndex + 1);
      version = version.substring(0, qualifierIndex);
    }
    // Input such as "-RC" leaves no numeric part and yields 0.0.0-RC.
    if (version.length() == 0)
      return new VersionNumber(0, 0, 0, qualifier);
    // String.split drops trailing empty tokens, so "1.2." parses as 1.2.0, while an inner empty
    // token as in "1..2" fails parseInt. Missing components default to zero: "4" is 4.0.0.
    String[] tokens = version.split("\\.");
    int major = 0;
    int minor = 0;
    int micro = 0;
    try {
      if (tokens.length > 0)
        major = Integer.parseInt(tokens[0]);
      if (tokens.length > 1)
        minor = Integer.parseInt(tokens[1]);
      if (tokens.length > 2)
        micro = Integer.parseInt(tokens[2]);
    }
    catch (NumberFormatException e) {
      // The message shows the version without its qualifier, because version was cut at the dash
      // above.
      throw new IllegalStateException("Could not parse version number from " + version);
    }
    // Extra tokens are joined with '.' ahead of any dashed qualifier: "1.2.3.4.5-RC" becomes 1.2.3
    // with the qualifier "4.5-RC".
    if (tokens.length > 3) {
      StringBuilder builder = new StringBuilder();
      for (int x = 3; x < tokens.length; x++) {
        if (builder.length() != 0)
          builder.append(NUMBER_SEPARATOR);
        builder.append(tokens[x]);
      }
      if (qualifier != null)
        builder.append(QUALIFIER_SEPARATOR).append(qualifier);
      qualifier = builder.toString();
    }
    return new VersionNumber(major, minor, micro, qualifier);
  }

  /**
   * Returns the major version number.
   * 
   * @return
   */
  public int getMajorVersion() {
    return _majorVersion;
  }

  /**
   * Returns the minor build number.
   * 
   * @return
   */
  public int getMinorVersion() {
    return _minorVersion;
  }

  /**
   * Returns the micro build number.
   * 
   * @return
   */
  public int getMicroVersion() {
    return _microVersion;
  }

  /**
   * Returns the qualifier, or null if there is no qualifier.
   * 
   * @return
   */
  public String getQualifier() {
    return _qualifier;
  }

  /**
   * Two version numbers are equal if the major, minor, and micro build numbers are equal and the qualifiers are also
   * equal
   * 
   * @param obj
   * @return
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof VersionNumber))
      return false;
    VersionNumber version = (VersionNumber)obj;
    if (_majorVersion != version._majorVersion || _minorVersion != version._minorVersion
        || _microVersion != version._microVersion)
      return false;
    if (_qualifier == null)
      return version._qualifier == null;
    return _qualifier.equals(version._qualifier);
  }

  /**
   * Generates a hashcode from the major, minor, and micro build numbers and a hashcode from the qualifier.
   * 
   * @return
   */
  @Override
  public int hashCode() {
    // Uses exactly the fields equals compares, so equal versions hash equally.
    int hashcode = 100000 * _majorVersion + 10000 * _minorVersion + 1000 * _microVersion;
    return _qualifier != null ? hashcode + _qualifier.hashCode() : hashcode;
  }

  /**
   * Returns true if this version number is strictly before <code>versionNumber</code> (i.e. this.compareTo(that) is
   * less than zero.
   * 
   * @param versionNumber
   * @return
   */
  public boolean before(VersionNumber versionNumber) {
    // A null argument gives false here and true in after, so null ranks below every version.
    return versionNumber != null && compareTo(versionNumber) < 0;
  }

  /**
   * Returns true if this version number is strictly after <code>versionNumber</code> (i.e. this.compareTo(that) is
   * greater than zero.
   * 
   * @param versionNumber
   * @return
   */
  public boolean after(VersionNumber versionNumber) {
    return versionNumber == null || compareTo(versionNumber) > 0;
  }

  /**
   * Comparison between version numbers is determined according to the following rules, taken in order.
   * <ol>
   * <li>If the major build numbers are not equal, then the version number with the lesser major build number is
   * considered to be less than the other.</li>
   * <li>If the minor build numbers are not equal, then the version number with the lesser minor build number is
   * considered to be less than the other.</li>
   * <li>If the micro build numbers are not equal, then the version number with the lesser micro build number is
   * considered to be less than the other.</li>
   * <li>If neither qualifier is set, then the version numbers are equal. Otherwise, the qualifiers are compared using
   * string comparison. However, any qualifier which is not set is considered to be less than any qualifier which is set.
   * For instance, 3.2.1 &lt; 3.2.1.1, 3.2.1-RC1 &lt; 3.2.1-RC2.</li>
   * </ol>
   * 
   * @param versionNumber
   * @return
   */
  @Override
  public int compareTo(VersionNumber versionNumber) {
    // Each difference has the sign of the comparison but no fixed magnitude; callers should test
    // only for below, equal to or above zero.
    if (_majorVersion != versionNumber._majorVersion)
      return _majorVersion - versionNumber._majorVersion;
    if (_minorVersion != versionNumber._minorVersion)
      return _minorVersion - versionNumber._minorVersion;
    if (_microVersion != versionNumber._microVersion)
      return _microVersion - versionNumber._microVersion;
    // Any qualifier sorts above none, so 3.2.1 < 3.2.1-RC. Qualifiers compare as plain strings,
    // character by character: "RC10" sorts before "RC2".
    if (_qualifier == null)
      return (versionNumber._qualifier == null ? 0 : -1);
    if (versionNumber._qualifier == null)
      return 1;
    return _qualifier.compareTo(versionNumber._qualifier);
  }

  /**
   * Returns a string in the format <major>.<minor>.<micro>[-<qualifier>]. The qualifier portion is omitted if there is
   * no qualifier.
   * 
   * @return
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(_majorVersion).append(NUMBER_SEPARATOR);
    builder.append(_minorVersion).append(NUMBER_SEPARATOR);
    builder.append(_microVersion);
    if (_qualifier != null)
      builder.append(QUALIFIER_SEPARATOR).append(_qualifier);
    return builder.toString();
  }

}
