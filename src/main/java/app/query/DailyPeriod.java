/*
 * Steps a day-by-day cursor through date strings in yyyy-MM-dd form. setRange sets start, end and
 * the cursor, normalizeMax keeps its argument unchanged, and each next() call moves the cursor one
 * calendar day forward and returns it.
 */
package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class DailyPeriod
    implements DatePeriod
{
  String     start   = "1999-01-01";
  String     current = "1999-01-01";
  String     end     = "2000-02-01";
  String     max     = "2000-01-02";
  String     day     = "01";
  GregorianCalendar calendar = new GregorianCalendar();
 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

  static Logger logger = Logger.getLogger(DailyPeriod.class.getName());
  public DailyPeriod()
  {
  }

  /**
   * set period range
   */
  public void setRange(String start, String end, String current)
  {
    // The fixed yyyy-MM-dd width lets callers order these values by plain string comparison.
    this.start = start;
    this.current = current;
    this.end = end;
  }

  public void setDay2(String day)
  {
    this.day = day;
  }

  public void setDay(String day)
  {
    this.day = day;
  }

  public String getCurrent()
  {
    return current;
  }

  /**
   * get next day
   */
  public String next()
  {
    try
    {
      // The calendar handles month and year rollover, so '1999-12-31' becomes '2000-01-01'; an
      // unparsable cursor ends in IllegalArgumentException and leaves current unchanged.
      Date d = formatter.parse(current);
      calendar.setTime(d);
      calendar.add(GregorianCalendar.DATE, 1);
      Date d2 = calendar.getTime();
      current = formatter.format(d2);
     }
   catch (Exception e)
   {
     throw new IllegalArgumentException("bad date " + current);
   }

    return current;
  }

  public String getStart()
  {
    return start;
  }

  public String getEnd()
  {
    return end;
  }

  public String normalizeMax(String max)
  {
    this.max = max;
    return max;
  }

  public String getMax()
  {
    return max;
  }
}
