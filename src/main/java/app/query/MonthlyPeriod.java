/*
 * Steps a month-by-month cursor through yyyyMM strings. normalizeMax turns a yyyy-MM-... date into
 * yyyyMM, setRange appends a month to start and end, and next() moves the cursor one month
 * forward.
 */
package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class MonthlyPeriod implements DatePeriod{
  String start = "199901";
  String current = "199901";
  String end = "200002";
  String max = "200001";
  String day = "01";
  GregorianCalendar calendar = new GregorianCalendar();
  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

  static Logger logger = Logger.getLogger(MonthlyPeriod.class.getName());

 public MonthlyPeriod() {}

  /**
   * set period range
   */

  public void setRange(String start,String end,String current){

    // With start '1999' and end '2000' the range becomes '199901' to '200012'; current is stored
    // as given.
    this.start = new StringBuffer(String.valueOf(start))
                  .append("01").toString();
    this.current = current;
    this.end = new StringBuffer(String.valueOf(end))
               .append("12").toString();

  }

 public void setDay2(String day){
   this.day = day;
  }
   /**
    * Unlike setDay2, this ignores its argument.
    */
   public void setDay(String day){
  }


  public String getCurrent() {
      return current;
  }

  /**
   * get next month
   */
  public String next(){
    try {
      // The cursor is rebuilt as the first of its month so the calendar can add one month:
      // '199912' gives '200001'. A cursor shorter than six characters or not a date ends in
      // IllegalArgumentException.
      Date d = formatter.parse(
                    new StringBuffer(String.valueOf(current.substring(0,4)))
                    .append("-").append(current.substring(4,6))
                    .append("-01").toString());
      calendar.setTime(d);
      calendar.add(GregorianCalendar.MONTH,1);
      Date d2 = calendar.getTime();
      String s = formatter.format(d2);
      current = new StringBuffer(String.valueOf(s.substring(0,4)))
               .append(s.substring(5,7)).toString();

    } catch(Exception e){
      throw new IllegalArgumentException("bad month " + current);
    }

    return current;
 }

  public String getStart(){
    return start;
 }

 public String getEnd(){
  return end;
 }

 public String normalizeMax(String max){
   // Year and month are taken from fixed places, so '2000-01-15' gives '200001'; a value shorter
   // than seven characters throws StringIndexOutOfBoundsException.
   this.max = new StringBuffer(String.valueOf(max.substring(0,4)))
   .append(max.substring(5,7)).toString();
   return this.max;
 }

 public String getMax(){
  return max;
 }

}
