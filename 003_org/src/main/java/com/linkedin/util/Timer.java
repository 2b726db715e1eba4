/*
 * Times spans between start and stop and keeps running min, max, total and count over repeated
 * measurements, plus static helpers that format the current time or parse a string with fixed
 * SimpleDateFormat patterns. Each stop folds the latest duration into the running statistics, so
 * start must come before stop for a measurement to mean anything. The instance fields are plain
 * unsynchronized longs shared by every instance method; the static helpers touch no shared state
 * and build a new formatter on each call.
 */
package com.linkedin.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timer
{
  /**
   * The DMY patterns spell out day and month names, which SimpleDateFormat renders in the default
   * locale; the file variants use dashes instead of spaces and colons so the text can appear in a
   * file name.
   */
  private static final String DMY_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
  private static final String DMY_FILE_FORMAT = "EEE-MMM-dd-HH-mm-ss-yyyy";

  /**
   * The YMD patterns lead with a numeric year-month-day and end in a fraction-of-second field; the
   * file variant again swaps the space and colons for dashes.
   */
  private static final String YMD_FORMAT = "yyyyMMdd HH:mm:ss.SSSS";
  private static final String YMD_FILE_FORMAT = "yyyyMMdd-HH-mm-ss.SSSS";

  /**
   * Running statistics for all stops since the last reset; copy carries these five fields but not
   * the start or end time.
   */
  private long _minTime;
  private long _maxTime;
  private long _totalTime;
  private long _timeCount;
  private long _duration;
  private long _startTime;
  private long _endTime;

  /** Creates an instance of Timer */
  public Timer()
  {
    reset();
  }

  public Timer(Timer inTime)
  {
    reset();
    copy(inTime);
  }

  public void reset()
  {
    // 100000 is the starting minimum: getMin returns it until a stop records a shorter duration,
    // and a timer that was never stopped reports "100000/0/0" from getStats.
    _minTime = 100000L;
    _maxTime = 0L;
    _totalTime = 0L;
    _timeCount = 0L;
    _duration = 0L;
    _startTime = 0L;
    _endTime = 0L;
  }

  public void start()
  {
    // Clearing the duration makes getDuration read 0 between start and the matching stop.
    _duration = 0;
    _startTime = System.currentTimeMillis();
  }

  public void stop()
  {
    // Without a prior start, _startTime is 0, so the duration becomes the full epoch milliseconds
    // of now and enters max and total.
    _endTime = System.currentTimeMillis();
    _timeCount++;
    _duration = _endTime - _startTime;

    if (_duration > _maxTime)
    {
      _maxTime = _duration;
    }

    if (_duration < _minTime)
    {
      _minTime = _duration;
    }

    _totalTime += _duration;
  }

  public Timer xerox()
  {
    // Built through a new Timer and copy, so the clone shares no fields with this one and its
    // start and end times are 0.
    Timer xeroxed = new Timer();
    xeroxed.copy(this);
    return xeroxed;
  }

  public static String getCurrentTimeDMY()
  {
    return getCurrentTimeDMY(false);
  }

  public static Date getAsDateDMY(String time)
  {
    return getASDateDMY(time, false);
  }

  public static String getCurrentTimeDMY(boolean forFileNaming)
  {
    if (!forFileNaming)
    {
      return getCurrentTime(DMY_FORMAT);
    }
    else
    {
      return getCurrentTime(DMY_FILE_FORMAT);
    }
  }

  public static Date getASDateDMY(String time, boolean forFileNaming)
  {
    if (!forFileNaming)
    {
      return getAsDate(time, DMY_FORMAT);
    }
    else
    {
      return getAsDate(time, DMY_FILE_FORMAT);
    }
  }

  public static String getCurrentTime()
  {
    return getCurrentTime(false);
  }

  public static Date getAsDate(String time)
  {
    return getAsDate(time, false);
  }

  public static String getCurrentTime(boolean forFileNaming)
  {
    if (!forFileNaming)
    {
      return getCurrentTime(YMD_FORMAT);
    }
    else
    {
      return getCurrentTime(YMD_FILE_FORMAT);
    }
  }

  public static Date getAsDate(String time, boolean forFileNaming)
  {
    if (!forFileNaming)
    {
      return getAsDate(time, YMD_FORMAT);
    }
    else
    {
      return getAsDate(time, YMD_FILE_FORMAT);
    }
  }

  public static String getTagDate()
  {
    Date now = new Date(System.currentTimeMillis());
    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
    return formatter.format(now);
  }

  public long getMin()
  {
    return _minTime;
  }

  public long getMax()
  {
    return _maxTime;
  }

  /**
   * Integer division truncates: a total of 250 over a count of 3 gives 83; with no stop yet the
   * count is 0 and 0 is returned instead of dividing.
   */
  public long getAvg()
  {
    long average = 0L;
    if (_timeCount > 0L)
    {
      average = _totalTime / _timeCount;
    }

    return average;
  }

  /**
   * For example min 10, total 250 over 3 stops and max 200 give "10/83/200".
   */
  public String getStats()
  {
    return getMin() + "/" + getAvg() + "/" + getMax();
  }

  public long getTotalTime()
  {
    return _totalTime;
  }

  public long getDuration()
  {
    return _duration;
  }

  /**
   * Measured from the last start with a strict greater-than, so a span exactly equal to duration
   * does not count as elapsed; before any start it measures from epoch 0.
   */
  public boolean hasTimeElapsed(long duration)
  {
    boolean timeElapsed = false;
    long curTime = System.currentTimeMillis();
    long curDur = curTime - _startTime;
    if (curDur > duration)
    {
      timeElapsed = true;
    }
    return timeElapsed;
  }

  public static long getSecondsSince1970()
  {
    return System.currentTimeMillis() / 1000L;
  }

  public long getStartTime()
  {
    return _startTime;
  }

  public long getEndTime()
  {
    return _endTime;
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(500);
    buffer.append("[");
    buffer.append(" _minTime = ");
    buffer.append(this._minTime);
    buffer.append(" _maxTime = ");
    buffer.append(this._maxTime);
    buffer.append(" _totalTime = ");
    buffer.append(this._totalTime);
    buffer.append(" _timeCount = ");
    buffer.append(this._timeCount);
    buffer.append(" _duration = ");
    buffer.append(this._duration);
    buffer.append(" _startTime = ");
    buffer.append(this._startTime);
    buffer.append(" _endTime = ");
    buffer.append(this._endTime);
    buffer.append("]");
    return buffer.toString();
  }

  /**
   * Calling reset first zeroes the start and end times; only the statistics are taken from inTime.
   */
  protected void copy(Timer inTime)
  {
    reset();
    this._minTime = inTime._minTime;
    this._maxTime = inTime._maxTime;
    this._totalTime = inTime._totalTime;
    this._timeCount = inTime._timeCount;
    this._duration = inTime._duration;
  }

  /**
   * The ParsePosition overload of SimpleDateFormat.parse returns null instead of throwing when the
   * text does not match, and ignores any text after the parsed part.
   */
  private static Date getAsDate(String time, String format)
  {
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    ParsePosition pp = new ParsePosition(0);
    return formatter.parse(time, pp);
  }

  /**
   * A new formatter per call, because SimpleDateFormat instances are not thread-safe and these
   * static methods may run concurrently.
   */
  private static String getCurrentTime(String format)
  {
    Date now = new Date(System.currentTimeMillis());
    SimpleDateFormat formatter = new SimpleDateFormat(format);

    return formatter.format(now);
  }
}
