package app.query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class MonthDateComputer implements DatePeriod {
	String startDate = "1999-01-01";
	String endDate = "1999-01-01";
	String limitDate = "2000-02-01";
	String estimateDate = "2000-01-02";
	String month = "01";
	static Logger log = Logger.getLogger(MonthDateComputer.class.getName());
	GregorianCalendar calendar = new GregorianCalendar();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public void setRange(String start, String end, String max) {
		startDate = start;
		endDate = max;
		limitDate = end;
	}

	public void setDay2(String day) {
		month = day;
	}

	public void setDay(String day) {
		month = day;
	}

	public String getCurrent() {
		return endDate;
	}

	public String next() {
		try {
			int day = (Integer.valueOf(endDate.substring(8))).intValue();
			Date currentTime_1 = formatter.parse(endDate);
			calendar.setTime(currentTime_1);
			// two months ahead, then back to the last day of the month before
			calendar.add(2, 2);
			Date data1 = calendar.getTime();
			String s1 = formatter.format(data1);
			String s2 = s1.substring(0, 8) + "01";
			currentTime_1 = formatter.parse(s2);
			calendar.setTime(currentTime_1);
			calendar.add(5, -1);
			data1 = calendar.getTime();
			String s3 = formatter.format(data1);
			int max = (Integer.valueOf(s3.substring(8))).intValue();
			if (day <= max) {
				if (day < 10)
					endDate = s3.substring(0, 8) + "0"
							+ String.valueOf(day);
				else
					endDate = s3.substring(0, 8) + String.valueOf(day);
			} else {
				endDate = s1.substring(0, 8) + String.valueOf(day);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("bad date " + endDate);
		}
		return endDate;
	}

	public String getStart() {
		return startDate;
	}

	public String getEnd() {
		return limitDate;
	}

	public String normalizeMax(String est_grma) {
		int max = (Integer.valueOf(est_grma.substring(8))).intValue();
		int day = (Integer.valueOf(month)).intValue();
		if (day <= max) {
			if (day < 10) {
				estimateDate = est_grma.substring(0, 8) + "0"
						+ String.valueOf(day);
			} else {
				estimateDate = est_grma.substring(0, 8) + String.valueOf(day);
			}
		} else {
			try {
				String s = est_grma.substring(0, 8) + "01";
				Date currentTime_1 = formatter.parse(s);
				calendar.setTime(currentTime_1);
				calendar.add(5, -1);
				Date data = calendar.getTime();
				s = formatter.format(data);
				max = (Integer.valueOf(s.substring(8))).intValue();
				if (day > max) {
					s = s.substring(0, 8) + "01";
					currentTime_1 = formatter.parse(s);
					calendar.setTime(currentTime_1);
					calendar.add(5, -1);
					data = calendar.getTime();
					s = formatter.format(data);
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
				log.error("EstimateLongitudinalDayComputer" + pe);
			}
		}
		return estimateDate;
	}

	public String getMax() {
		return estimateDate;
	}
}
