/*
 * Contract for a cursor over string-formatted periods: a range, a max that implementations may
 * reformat, and stepping with next().
 */
package app.query;

public interface DatePeriod {
  public abstract String next();
  public abstract String getStart();
  public abstract String getEnd();
  public abstract String normalizeMax(String max);
  public abstract String getCurrent();
  public abstract String getMax();
  public abstract void setRange(String start,String end,String current);
  public abstract void setDay2(String day);
  public abstract void setDay(String day);

}
