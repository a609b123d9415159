/*
 * Exercises the statement builder, the forecast periods and the number formatter without a
 * database. Queries are built from inline XML wrapped as query "q", and request parameters are set
 * on a QueryRequest over a Mockito mock, so only the values set locally are seen. Each expected
 * SQL string ends with its list of bound parameters, so the assertions show both what is inlined
 * and what is bound.
 */
package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;

import com.lhw.qo.query.exception.StatementBuilderException;
import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.util.SysPara;
import com.lhw.qo.web.QueryFactory;
import com.lhw.qo.web.QueryRequest;
import com.lhw.qo.web.QueryRequestI;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * the rules that the query jobs rest on: the where clause, the forecast periods
 * and the number formats.
 */
public class QueryRulesTest {
	/**
	 * The first condition has an or_ group, so the name and name2 parameters can combine into one
	 * parenthesised OR. The second condition's id "min" is its parameter name instead of its code,
	 * and the third is a datetime condition.
	 */
	static final String CONDITIONS = "<condition><code>name</code><type>char</type><expr>=</expr>"
			+ "<or_id>name2</or_id><or_code>alias</or_code><or_type>char</or_type><or_expr>=</or_expr></condition>"
			+ "<condition><id>min</id><code>qty</code><type>numeric</type><expr>&gt;=</expr></condition>"
			+ "<condition><code>day</code><type>datetime</type><expr>=</expr></condition>";

	static QueryConfig config(String query) throws Exception {
		String xml = "<queries><query id=\"q\">" + query + "</query></queries>";
		return new QueryConfig(new ByteArrayInputStream(xml.getBytes("UTF-8")), "q");
	}

	/**
	 * The arguments are read as name/value pairs, so an odd count would index past the end.
	 */
	static String build(String query, String... parameters) throws Exception {
		QueryRequestI request = new QueryRequest(mock(HttpServletRequest.class));
		for (int i = 0; i < parameters.length; i += 2) {
			request.setParameter(parameters[i], parameters[i + 1]);
		}
		StatementBuilder builder = new SqlBuilder(config(query), request);
		new StatementBuilderRunner(builder).build();
		// The parameter list is appended after a space; for example, "[3, 2025-01-02]" means two
		// bound values in that order.
		return builder.toSql() + " " + ((SqlBuilder) builder).params;
	}

	static String sql(String... parameters) throws Exception {
		return build("<statement>select * from t</statement>" + CONDITIONS, parameters);
	}

	/**
	 * dbType is static and set by the test below, so it is reset after each test to keep the other
	 * tests independent of order.
	 */
	@After
	public void resetDbType() {
		SysPara.dbType = null;
	}

	@Test
	public void whereClause() throws Exception {
		// A value ending in "%" on a char condition turns "=" into "like".
		assertEquals("select * from t where name like ? [ab%]", sql("name", "ab%"));
		// A bare "%" drops the char condition, and "5%" drops the numeric one, leaving no where
		// clause at all.
		assertEquals("select * from t  []", sql("name", "%", "min", "5%"));
		// The datetime value written with slashes is expected bound with dashes.
		assertEquals("select * from t where qty>=? and day=? [3, 2025-01-02]", sql("min", "3", "day", "2025/01/02"));
		// The quote-bearing value is bound as a parameter, never inlined, and the two OR branches
		// share one pair of parentheses.
		assertEquals("select * from t where (name=? or  alias=?) and qty>=? [a' or 'b, b, 3]",
				sql("name", "a' or 'b", "name2", "b", "min", "3"));
	}

	@Test
	public void additionalCondition() throws Exception {
		String query = "<statement>select * from t</statement>" + CONDITIONS
				+ "<additional_con>a ne 1 and b lt 2 and c ge 3 and d gt 4 and e le 5</additional_con>";
		// The additional condition's word operators are replaced by symbols and joined after any
		// bound conditions with "and"; with no bound conditions it alone forms the where clause.
		assertEquals("select * from t where a <> 1 and b < 2 and c >= 3 and d > 4 and e <= 5 []", build(query));
		assertEquals("select * from t where name=? and a <> 1 and b < 2 and c >= 3 and d > 4 and e <= 5 [x]",
				build(query, "name", "x"));
	}

	@Test
	public void statementLockAndDbType() throws Exception {
		try {
			// A _statement_ parameter does not stand in for a missing statement element, so
			// building fails with the message below.
			build("<order_by>order by 1</order_by>", "_statement_", "select 1");
			fail();
		} catch (StatementBuilderException e) {
			assertEquals("no statement configured for query null", e.getMessage());
		}
		// _lockread_ appends " for update " by default, but not when dbType is "access".
		assertEquals("select * from t  for update  []", sql("_lockread_", "true"));
		SysPara.dbType = "access";
		assertEquals("select * from t  []", sql("_lockread_", "true"));
		SysPara.dbType = "mssql";
		// Under mssql, Nz, mid and INT are rewritten case-insensitively, while print, which is not
		// one of them, is left as written.
		assertEquals("select isnull(a,0), substring(b,1,2), floor(c), print(d) from t  []",
				build("<statement>select Nz(a,0), mid(b,1,2), INT(c), print(d) from t</statement>"));
	}

	static DatePeriod period(String type, String day) throws Exception {
		// getDatePeriod reads only the config, so the request and connection can be null here.
		return new QueryFactory().getDatePeriod(config("<est_period>" + type + "</est_period>"
				+ (day == null ? "" : "<est_day>" + day + "</est_day>")), null, null);
	}

	@Test
	public void periods() throws Exception {
		DatePeriod day = period("", null);
		assertEquals("2025-02-28", day.normalizeMax("2025-02-28"));
		day.setRange("2025-01-01", "2025-12-31", "2025-02-28");
		assertEquals("2025-03-01", day.next());

		DatePeriod month = period("month", null);
		assertEquals("202512", month.normalizeMax("2025-12-15"));
		month.setRange("2025", "2026", "202512");
		assertEquals("202601", month.next());
		assertEquals("202612", month.getEnd());

		DatePeriod year = period("year", "07");
		// With est_day "07", a maximum of 2025-06-15 is expected to normalise to the year before.
		assertEquals("2024", year.normalizeMax("2025-06-15"));
		year.setRange("2020", "2030", "2024");
		assertEquals("2025", year.next());

		DatePeriod monthday = period("monthday", "31");
		assertEquals("2025-01-31", monthday.normalizeMax("2025-03-15"));
		monthday.setRange("2024-01-01", "2025-12-31", "2025-01-31");
		// With day 31, the period after 2025-01-31 is expected to be 2025-03-31.
		assertEquals("2025-03-31", monthday.next());
	}

	@Test
	public void formats() throws Exception {
		QueryConfig config = config("<field><code>a</code><nformat>0.00</nformat></field>"
				+ "<field><code>b</code><nformat>%</nformat></field><field><code>c</code></field>");
		MyHashMap row = new MyHashMap();
		row.put("a", "12.5");
		row.put("b", "0.125");
		row.put("c", "7.123");
		MyHashMap empty = new MyHashMap();
		ArrayList rows = new ArrayList();
		rows.add(row);
		rows.add(empty);
		HashMap result = new HashMap();
		result.put("0", rows);
		// buildRows formats the rows in place, so the assertions read the same MyHashMap objects
		// that were put in.
		new ResultFormatter(config, null, null).buildRows(result);
		assertEquals("12.50", row.get("a"));
		assertEquals("12.50%", row.get("b"));
		assertEquals("7.123", row.get("c"));
		// A row missing the value still gets the formatted zero, while a field without nformat
		// keeps its text unchanged.
		assertEquals("0.00", empty.get("a"));
		assertEquals("0.00%", empty.get("b"));
	}
}
