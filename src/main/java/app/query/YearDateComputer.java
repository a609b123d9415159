package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class YearDateComputer implements DatePeriod {
	String startYear = "1999";
	String endYear = "1999";
	String limitYear = "2000";
	String estimateYear = "2000";
	String month = "01";
	static Logger log = Logger.getLogger(YearDateComputer.class.getName());
	GregorianCalendar calendar = new GregorianCalendar();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public void setRange(String start, String end, String max) {
		startYear = start;
		endYear = max;
		limitYear = end;
	}

	public void setDay2(String day) {
		month = day;
	}

	public void setDay(String day) {
		month = day;
	}

	public String getCurrent() {
		return endYear;
	}

	public String next() {
		try {
			String s = endYear.substring(0, 4) + "-01-01";
			Date currentTime_1 = formatter.parse(s);
			calendar.setTime(currentTime_1);
			calendar.add(1, 1);
			Date data = calendar.getTime();
			endYear = formatter.format(data).substring(0, 4);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad year " + endYear);
		}
		return endYear;
	}

	public String getStart() {
		return startYear;
	}

	public String getEnd() {
		return limitYear;
	}

	public String normalizeMax(String est_grma) {
		if ((Integer.valueOf(month).intValue()) <= (Integer.valueOf(
				est_grma.substring(5, 7)).intValue())) {
			estimateYear = est_grma.substring(0, 4);
		} else {
			estimateYear = String.valueOf(Integer.valueOf(est_grma.substring(0,
					4)).intValue() - 1);
		}
		return estimateYear;
	}

	public String getMax() {
		return estimateYear;
	}
}
