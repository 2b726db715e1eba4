package org.lorleto.util;

/**
 * An amount of memory in bytes, printed in the largest unit that keeps it readable, e.g. 1.5 KB.
 */
public class MemorySize implements Sizeable
{
  private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

  private final long _sizeInBytes;

  public MemorySize(long sizeInBytes)
  {
    _sizeInBytes = sizeInBytes;
  }

  public long getSizeInBytes()
  {
    return _sizeInBytes;
  }

  public String toString()
  {
    double size = _sizeInBytes;
    int unit = 0;
    while (Math.abs(size) >= 1024 && unit < UNITS.length - 1)
    {
      size /= 1024;
      unit++;
    }
    if (unit == 0) return _sizeInBytes + " B";
    return String.format(java.util.Locale.US, "%.1f %s", size, UNITS[unit]);
  }
}
