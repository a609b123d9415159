package app.query;

public interface DatePeriod {
  public abstract String next();
  public abstract String getStart();
  public abstract String getEnd();
  public abstract String normalizeMax(String str);
  public abstract String getCurrent();
  public abstract String getMax();
  public abstract void setRange(String str1,String str2,String str3);
  public abstract void setDay2(String str);
  public abstract void setDay(String str);

}
