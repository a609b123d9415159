/*
 * Builds a stored-procedure call from the query configuration and request, prepares it on the
 * supplied connection, binds one positional parameter per configured condition and returns the
 * query's result set. CallStatementBuilder, driven by StatementBuilderRunner, produces the SQL
 * text, and any failure there is rethrown as QueryExecuterException carrying the original message.
 * setParameters walks the configuration's condition cursor in order, so its bindings must line up
 * with the placeholders the builder emitted. Non-blank condition values are also collected and
 * stored in the session under "con_al".
 */
package app.query;

import com.lhw.qo.query.exception.QueryExecuterException;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.ConCodeValue;
import com.lhw.qo.web.QueryRequestI;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CallableQueryExecutor implements QueryExecutable {
	QueryConfig config = null;
	QueryRequestI request = null;
	Connection connection = null;
	static Logger log = Logger.getLogger(CallableQueryExecutor.class
			.getName());

	public CallableQueryExecutor(QueryConfig config, QueryRequestI request,
			Connection connection) {
		this.config = config;
		this.request = request;
		this.connection = connection;
	}

	public ResultSet execute() throws Exception {
		String sql = null;
		try {
			StatementBuilder builder = new CallStatementBuilder(config, request);
			StatementBuilderRunner runner = new StatementBuilderRunner(builder);
			runner.build();
			sql = builder.toSql();
			log.debug("QueryExecuterForP select =" + sql);
		} catch (Exception e) {
			throw new QueryExecuterException("QueryExecuterExeception Err!"
					+ e.getMessage());
		}
		// The statement is not closed here because closing it would also close the returned result
		// set; errors from preparing or executing are not wrapped.
		CallableStatement call = connection.prepareCall(sql);
		setParameters(call);
		return call.executeQuery();
	}

	private void setParameters(CallableStatement call) throws Exception {
		// JDBC parameter indexes start at 1, and the for loop advances i once per condition
		// whether or not a value was supplied.
		int i = 1;
		String s = null;
		ArrayList con_al = new ArrayList();
		try {
			// beginGetCondition resets the configuration's condition cursor, fetchOneCondition
			// advances it, and getConditionCode and getConditionType read the current entry.
			for (config.beginGetCondition(); config.fetchOneCondition() != null; i++) {
				s = request.getParameter(config.getConditionCode());
				log.debug("QueryControlBean getpara "
						+ config.getConditionCode() + " s=" + s);
				// A missing request parameter is treated as blank, so it falls through to the
				// wildcard or NULL bindings below.
				if (s == null) {
					s = "";
				}
				if (s.trim().length() > 0) {
					ConCodeValue ccv = new ConCodeValue(config
							.getConditionCode(), s);
					con_al.add(ccv);
				}
				// The type checks are independent ifs; for a given type and blank state at most
				// one of them binds index i.
				if (config.getConditionType().equalsIgnoreCase("char")
						&& s.trim().length() > 0) {
					log.debug("string i=" + i + " s=" + s);
					call.setString(i, s);
				}
				// A blank char condition is bound as the string "%" rather than NULL.
				if (config.getConditionType().equalsIgnoreCase("char")
						&& s.trim().length() == 0) {
					s = "%";
					log.debug("s=null set to %,string i=" + i + " s=" + s);
					call.setString(i, s);
				}
				if (config.getConditionType().equalsIgnoreCase("int")
						&& s.trim().length() > 0) {
					log.debug("int i=" + i + " s=" + s);
					// The untrimmed value is parsed, so text with surrounding spaces or non-digits
					// throws NumberFormatException, which is wrapped below.
					call.setInt(i, Integer.valueOf(s).intValue());
				}
				if (config.getConditionType().equalsIgnoreCase("long")
						&& s.trim().length() > 0) {
					log.debug("long i=" + i + " s=" + s);
					call.setLong(i, Long.valueOf(s).longValue());
				}
				if (config.getConditionType().equalsIgnoreCase("datetime")
						&& s.trim().length() > 0) {
					log.debug("date i=" + i + " s=" + s);
					// Date.valueOf accepts only dash-separated year-month-day, so slash or
					// backslash separators are rewritten first, e.g. yyyy/mm/dd becomes
					// yyyy-mm-dd.
					s = s.replace('/', '-');
					s = s.replace('\\', '-');
					log.debug("date i=" + i + " s=" + s);
					call.setDate(i, Date.valueOf(s));
				}
				if (config.getConditionType().equalsIgnoreCase("numeric")
						&& s.trim().length() > 0) {
					log.debug("numeric i=" + i + " s=" + s);
					call.setBigDecimal(i, new BigDecimal(s));
				}
				// Blank values of every type except char are bound as SQL NULL using Types.NULL.
				if (!config.getConditionType().equalsIgnoreCase("char")
						&& s.trim().length() == 0) {
					call.setNull(i, Types.NULL);
				}
			}
			config.endGetCondition();
			request.getSession().setAttribute("con_al", con_al);
		} catch (Exception e) {
			log.debug("querycontrolbean setparaForP error!" + e.getMessage());
			throw new QueryExecuterException("querycontrolbean setparaForP error!" + e.getMessage());
		}
	}
}
