/*
 * Extends a query result by projecting further periods from the base rows. estimate takes the row
 * list stored under key "0", obtains a DatePeriod from QueryFactory and sets its range from the
 * inherited estStart and estEnd plus the normalized estMax, which becomes the period's current
 * point. After the date and row-count checks, estimateNext recursively appends one projected row
 * per period until the next period passes the end. Each projected value is the last value times
 * one plus the average period-over-period ratio, and the normalized max is written back to the
 * request as "est_max".
 */
package app.query;

import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryFactory;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class EstimateCalculator extends AbstractEstimate implements Estimator {
	static Logger log = Logger.getLogger(EstimateCalculator.class.getName());
	/**
	 * Any period-over-period ratio above this cap is replaced by 1.0, limiting a single step to
	 * 100% growth.
	 */
	double est_max_ratio = 1;
	/**
	 * Set by estimate and advanced by estimateNext, so estimateNext only works after estimate has
	 * run.
	 */
	DatePeriod dc = null;

	public EstimateCalculator(QueryConfig config, QueryRequestI request,
			Connection connection) throws Exception {
		super.init(config, request, connection);
	}

	public HashMap estimate(HashMap result) throws Exception {
		ArrayList base_ar = (ArrayList) result.get("0");
		dc = (new QueryFactory()).getDatePeriod(config, request, connection);
		// normalizeMax snaps estMax onto the period's configured day or month before it is used as
		// the current point.
		String est_max = dc.normalizeMax(estMax);
		dc.setRange(estStart, estEnd, est_max);
		log.debug("here est_start=" + estStart + " est_end=" + estEnd
				+ " est_max=" + est_max);
		if (base_ar.size() == 0) {
			log.debug("Input parameter cause no base data result! No estimate!");
			throw new Exception(
					"Input parameter cause no base data result! No estimate!");
		}
		// Dates are compared as strings, so all three must share one fixed-width format to order
		// chronologically; current at or after end, start at or after end, or start after max are
		// rejected.
		if (dc.getCurrent().compareTo(dc.getEnd()) >= 0
				|| dc.getStart().compareTo(dc.getEnd()) >= 0
				|| dc.getStart().compareTo(dc.getMax()) > 0) {
			log.debug("Input parameter cause date error. No estimate!");
			throw new Exception(
					"Input parameter cause date error. No estimate!");
		}
		// Ratios come from consecutive rows, so a single row would leave k at zero.
		if (base_ar.size() == 1) {
			log.debug("Input parameter cause only one record.No estimate!");
			throw new Exception(
					"Input parameter cause only one record.No estimate!");
		}
		estimateNext(base_ar, 0);
		log.debug("here est_max=" + dc.getMax());
		request.setParameter("est_max", dc.getMax());
		return result;
	}

	public ArrayList estimateNext(ArrayList base_ar, int n) throws Exception {
		String est_next = dc.next();
		log.debug("here est_end=" + estEnd + " est_next=" + est_next
				+ " n="
				+ n);
		// Recursion stops only when the next period sorts strictly after the end, so a period
		// equal to the end is still projected; each period adds one stack frame.
		if (est_next.compareTo(dc.getEnd()) > 0) {
			return base_ar;
		}

		MyHashMap hm = new MyHashMap();
		hm.put("fxjd_", est_next);
		for (config.beginGetField(); config.fetchOneField() != null;) {
			double progress = 0.0D;
			String last_data = "0.00";
			String ratio = null;
			int k = 0;
			for (int j = 0; j < base_ar.size(); j++) {
				MyHashMap hm1 = (MyHashMap) base_ar.get(j);
				String data_tmp = hm1.get(config.getFieldCode());
				// "&nbsp;" placeholder cells count as zero.
				if (data_tmp.equals("&nbsp;")) {
					data_tmp = "0";
				}
				if (j > 0) {
					// The ratio is (current − previous) / previous; for values 100, 120, 90 the
					// ratios are 0.2 and −0.25, so rate = −0.025 and the projection is 90 × 0.975
					// = 87.75.
					ratio = String
							.valueOf((Double.valueOf(data_tmp).doubleValue() - Double.valueOf(
									last_data).doubleValue())
									/ Double.valueOf(last_data).doubleValue());
					// A previous value of zero gives NaN for 0/0, which becomes 0, and +Infinity
					// for positive/0, which the cap then turns into 1.0.
					if (Double.isNaN(Double.valueOf(ratio).doubleValue()))
						ratio = String.valueOf(0.0); // no change from 0 to 0
					if (Double.valueOf(ratio).doubleValue() > est_max_ratio)
						ratio = String.valueOf(1.0);
					progress += Double.valueOf(ratio).doubleValue();
					k++;
				}
				last_data = data_tmp;
			}

			double rate = progress / k;
			String next_data = String.valueOf(Double.valueOf(last_data)
					.doubleValue() * (1 + rate));
			hm.put(config.getFieldCode(), next_data);
		}

		// The new row is appended to the shared list in place, so the next projection averages
		// over projected rows as well and the caller's result sees every added row.
		base_ar.add(hm);
		n++;
		return estimateNext(base_ar, n);
	}
}
