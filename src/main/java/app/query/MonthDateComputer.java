/*
 * Steps a yyyy-MM-dd date one month at a time while keeping the configured day of month, stored by
 * either setDay or setDay2, wherever the month is long enough. setRange stores start, end and
 * current; next advances the current date and returns it; normalizeMax snaps a max date onto the
 * configured day and keeps it for getMax. The shared GregorianCalendar and SimpleDateFormat are
 * mutable and not thread-safe, so an instance should not be used from several threads at once.
 */
package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class MonthDateComputer implements DatePeriod {
	String startDate = "1999-01-01";
	String currentDate = "1999-01-01";
	String endDate = "2000-02-01";
	String estimateDate = "2000-01-02";
	String monthDay = "01";
	static Logger log = Logger.getLogger(MonthDateComputer.class.getName());
	GregorianCalendar calendar = new GregorianCalendar();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Argument order is start, end, current, which differs from the field order.
	 */
	public void setRange(String start, String end, String current) {
		startDate = start;
		currentDate = current;
		endDate = end;
	}

	public void setDay2(String day) {
		monthDay = day;
	}

	public void setDay(String day) {
		monthDay = day;
	}

	public String getCurrent() {
		return currentDate;
	}

	public String next() {
		try {
			// Characters from index 8 on are the day of month.
			int day = (Integer.valueOf(currentDate.substring(8))).intValue();
			Date currentTime = formatter.parse(currentDate);
			calendar.setTime(currentTime);
			// two months ahead, then back to the last day of the month before
			calendar.add(GregorianCalendar.MONTH, 2);
			Date date = calendar.getTime();
			String s1 = formatter.format(date);
			String s2 = s1.substring(0, 8) + "01";
			currentTime = formatter.parse(s2);
			calendar.setTime(currentTime);
			calendar.add(GregorianCalendar.DATE, -1);
			date = calendar.getTime();
			String s3 = formatter.format(date);
			int max = (Integer.valueOf(s3.substring(8))).intValue();
			// If the day fits that month it is kept, so yyyy-01-15 becomes yyyy-02-15; otherwise
			// the two-months-ahead month is used with the same day, so yyyy-01-31 becomes
			// yyyy-03-31.
			if (day <= max) {
				if (day < 10)
					currentDate = s3.substring(0, 8) + "0"
							+ String.valueOf(day);
				else
					currentDate = s3.substring(0, 8) + String.valueOf(day);
			} else {
				// No zero padding is needed here because this branch is only reached when the day
				// is 29 or more.
				currentDate = s1.substring(0, 8) + String.valueOf(day);
			}
		} catch (Exception e) {
			// Parse failures and non-numeric days surface as IllegalArgumentException naming the
			// current value.
			throw new IllegalArgumentException("bad date " + currentDate);
		}
		return currentDate;
	}

	public String getStart() {
		return startDate;
	}

	public String getEnd() {
		return endDate;
	}

	public String normalizeMax(String estMax) {
		int max = (Integer.valueOf(estMax.substring(8))).intValue();
		int day = (Integer.valueOf(monthDay)).intValue();
		// If the configured day fits within estMax's day, estMax's month is kept, so day 05 with
		// yyyy-03-15 gives yyyy-03-05.
		if (day <= max) {
			if (day < 10) {
				estimateDate = estMax.substring(0, 8) + "0"
						+ String.valueOf(day);
			} else {
				estimateDate = estMax.substring(0, 8) + String.valueOf(day);
			}
		} else {
			try {
				// Otherwise move to the last day of the previous month; with day 20 and yyyy-05-10
				// that is yyyy-04-30, giving yyyy-04-20.
				String s = estMax.substring(0, 8) + "01";
				Date currentTime = formatter.parse(s);
				calendar.setTime(currentTime);
				calendar.add(GregorianCalendar.DATE, -1);
				Date date = calendar.getTime();
				s = formatter.format(date);
				max = (Integer.valueOf(s.substring(8))).intValue();
				// If the day still exceeds that month's length, go back one more month; day 31
				// with yyyy-03-15 passes a 28- or 29-day February and gives yyyy-01-31.
				if (day > max) {
					s = s.substring(0, 8) + "01";
					currentTime = formatter.parse(s);
					calendar.setTime(currentTime);
					calendar.add(GregorianCalendar.DATE, -1);
					date = calendar.getTime();
					s = formatter.format(date);
					estimateDate = s.substring(0, 8) + String.valueOf(day);
				} else {
					if (day < 10) {
						estimateDate = s.substring(0, 8) + "0"
								+ String.valueOf(day);
					} else {
						estimateDate = s.substring(0, 8) + String.valueOf(day);
					}
				}
			} catch (Exception pe) {
				// Parse errors are only logged, leaving estimateDate at its previous or initial
				// value.
				log.error("EstimateLongitudinalDayComputer" + pe);
			}
		}
		return estimateDate;
	}

	public String getMax() {
		return estimateDate;
	}
}
