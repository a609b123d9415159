package com.lhw.qo.web;

import app.query.DailyPeriod;
import app.query.DatePeriod;
import app.query.MonthDateComputer;
import app.query.MonthlyPeriod;
import app.query.YearDateComputer;

import com.lhw.qo.util.QueryConfig;

import java.sql.Connection;

public class QueryFactory {

	/**
	 * the forecast's period by the query's est_period: day (default), month,
	 * year or monthday; est_day, where given, is handed to setDay.
	 */
	public DatePeriod getDatePeriod(QueryConfig config, QueryRequestI request,
			Connection connection) {
		String type = config.getValue("est_period");
		DatePeriod period = null;
		if ("month".equals(type)) {
			period = new MonthlyPeriod();
		} else if ("year".equals(type)) {
			period = new YearDateComputer();
		} else if ("monthday".equals(type)) {
			period = new MonthDateComputer();
		} else {
			period = new DailyPeriod();
		}
		String day = config.getValue("est_day");
		if (day != null) {
			period.setDay(day);
		}
		return period;
	}
}
