package com.linkedin.util;

import java.io.Serializable;
import java.util.Date;

import org.lorleto.util.clock.ClockSingleton;
import org.lorleto.util.clock.ClockUtils;
import org.lorleto.util.enums.DBValue;

/**
 * <p>
 * 
 * This class encapsulates the idea of a duration. A duration can represent a
 * time period in different units: days, months or years. Thus, a duration of
 * 8 months is different than a duration of 8 days.
 * <p>
 * 
 * This class encapsulates a duration and allows an application to express a
 * duration and then, from any arbitrary date, compute the ending date of that
 * duration.
 * <p>
 * 
 * To create a duration: <code>
 * 
 *    an 8 month duration:   new Duration(8, DurationType.MONTH);<br>
 *    an 3 year duration:    new Duration(3, DurationType.YEAR);<br> 
 *    an 400 day duration:   new Duration(400, DurationType.DAY);<br> 
 *  
 * </code> 
 * <p>
 * 
 * To read a duration: <code>
 * 
 *    Duration d = new Duration(3, DurationType.YEAR);<br>
 *    Date d1 = d.addDurationToNow();<br>
 *    Date d2 = d.addDurationTo(new Date());<br>
 * 
 *    int d.getYearFraction()  -> 3<br>
 *    int d.getMonthFraction() -> 0<br>
 * </code> 
 */
public class Duration implements Serializable
{

  /**
   * Duration Types, stored in the database as "D", "M" and "Y".
   */
  public static enum DurationType
  {
    @DBValue("D") DAY,
    @DBValue("M") MONTH,
    @DBValue("Y") YEAR
  }

  private final int _yearFraction;
  private final int _monthFraction;
  private final int _duration;
  private final DurationType _type;

  /**
   * This constructor creates a duration.
   * @param duration duration of the specified time period.
   * @param type     the type of the duration (day, month or year).
   */
  public Duration(int duration, DurationType type)
  {
    _duration = duration;
    _type = type;
    // Each type fills the year and month fractions differently. For example, 400 DAY gives 400 /
    // 365 = 1 year and (400 % 365) / 30 = 1 month, and 14 MONTH gives 1 year and 2 months.
    switch(_type)
    {
      case DAY:
        _yearFraction = (duration / 365);
        _monthFraction = ((duration % 365) / 30);
        break;
      case MONTH:
        _yearFraction = (duration / 12);
        _monthFraction = (duration % 12);
        break;
      case YEAR:
        _yearFraction = duration;
        _monthFraction = 0;
        break;
      default:
        _yearFraction = 0;
        _monthFraction = 0;
        break;
    }
  }

  /**
   * This returns the whole years of the duration.
   * @return The whole years of the duration.
   */
  public int getYearFraction()
  {
    return _yearFraction;
  }

  /**
   * This returns the months of the duration left over after the whole years.
   * @return The remaining months of the duration.
   */
  public int getMonthFraction()
  {
    return _monthFraction;
  }

  /**
   * This returns the duration length in the measured length.
   * @return The duration associated with this type.
   */
  public int getDuration()
  {
    return _duration;
  }

  /**
   * This returns the duration type.
   * @return The duration type: days, months or years.
   */
  public DurationType getType()
  {
    return _type;
  }

  /**
   * This returns the date this duration away from the current date.
   * @return The end date of the duration when started now.
   */
  public Date addDurationToNow()
  {
    // "Now" comes from ClockSingleton, so this follows whatever clock that singleton reports.
    return addDurationTo(ClockSingleton.currentDate());
  }

  /**
   * This method will return a date some duration from 'before.' For example,
   * if the duration is two months, addDurationTo(February 6, 2004) will
   * result in the date April 6 2004.
   *
   * @param startDate start date to determine the ending date from.
   * @return          a date some `duration' away from them argument.
   */
  public Date addDurationTo(Date startDate)
  {
    Date date = null;
    switch(_type)
    {
      case DAY:
        date = ClockUtils.getOffsetDate(startDate, _duration);
        break;
      case MONTH:
        date = ClockUtils.addMonths(startDate, _duration);
        break;
      case YEAR:
        // Years go through the same month arithmetic as MONTH, so 3 YEAR becomes 36 months.
        date = ClockUtils.addMonths(startDate, _duration * 12);
        break;
    }
    return date;
  }

  /**
   * Returns the number of days between the end of this duration, started on
   * startDate, and the computation date. Returns 0 if the computation date
   * lies before the start date or after the end of the duration.
   *
   * @param startDate a start date for this Duration object to use as reference.
   * @param computationDate a date to return a duration remaining for.
   * @return the days remaining of this duration as seen from computationDate.
   */
  public int getDurationRemainder(Date startDate, Date computationDate)
  {
    Date durationEndDate = addDurationTo(startDate);
    // Both out-of-range cases return 0. A computation date equal to the start or end date counts
    // as inside the duration.
    if(startDate.after(computationDate))
    {
      return 0;
    }
    else if(durationEndDate.before(computationDate))
    {
      return 0;
    }
    else
    {
      return (ClockUtils.getDifferenceInDays(durationEndDate, computationDate));
    }
  }

  /**
   * Returns true if this duration has neither whole years nor months.
   */
  public boolean getIsEmptyDuration()
  {
    // This looks only at the fractions, not _duration. For example, 11 DAY gives 0 years and 11 /
    // 30 = 0 months, so it counts as empty.
    return (_yearFraction == 0 && _monthFraction == 0);
  }

  public static Duration createFromMonths(int totalMonths)
  {
    return new Duration(totalMonths, DurationType.MONTH);
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    if(!(obj instanceof Duration))
    {
      return false;
    }
    final Duration duration = (Duration) obj;
    // Equality compares the raw length and type, so 12 MONTH and 1 YEAR are not equal even though
    // their fractions match.
    if(_duration == duration._duration && _type == duration._type)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return 31 * _duration + _type.hashCode();
  }

}
