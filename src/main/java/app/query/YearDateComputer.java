/*
 * Steps through four-digit years as a DatePeriod. setDay and setDay2 both store a month number,
 * which normalizeMax compares with the month of a yyyy-MM-dd max date to choose that date's year
 * or the year before. setRange stores start, end and current, next advances the current year by
 * one, and getMax returns the last normalized year.
 */
package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class YearDateComputer implements DatePeriod {
	String startYear = "1999";
	String currentYear = "1999";
	String endYear = "2000";
	String estimateYear = "2000";
	String month = "01";
	static Logger log = Logger.getLogger(YearDateComputer.class.getName());
	GregorianCalendar calendar = new GregorianCalendar();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public void setRange(String start, String end, String current) {
		startYear = start;
		currentYear = current;
		endYear = end;
	}

	public void setDay2(String day) {
		month = day;
	}

	public void setDay(String day) {
		month = day;
	}

	public String getCurrent() {
		return currentYear;
	}

	public String next() {
		try {
			// Only the first four characters are used, so a full date or a bare year both work as
			// the current value.
			String s = currentYear.substring(0, 4) + "-01-01";
			Date currentTime = formatter.parse(s);
			calendar.setTime(currentTime);
			calendar.add(GregorianCalendar.YEAR, 1);
			Date date = calendar.getTime();
			currentYear = formatter.format(date).substring(0, 4);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad year " + currentYear);
		}
		return currentYear;
	}

	public String getStart() {
		return startYear;
	}

	public String getEnd() {
		return endYear;
	}

	public String normalizeMax(String estMax) {
		// With month "07" and a max date in March, 7 exceeds 3, so the year before the max date's
		// year is used; month "03" or lower keeps the max date's year.
		if ((Integer.valueOf(month).intValue()) <= (Integer.valueOf(
				estMax.substring(5, 7)).intValue())) {
			estimateYear = estMax.substring(0, 4);
		} else {
			estimateYear = String.valueOf(Integer.valueOf(estMax.substring(0,
					4)).intValue() - 1);
		}
		return estimateYear;
	}

	public String getMax() {
		return estimateYear;
	}
}
