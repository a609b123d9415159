/*
 * Answers one query request end to end. It loads the query configured under qid, opens a JDBC
 * connection from the context parameters, and picks an executor by query_type. Each result row is
 * copied into a MyHashMap of column label to text and stored under key "0". That map is then
 * optionally extended by a forecast and passed through a RowBuilder. The built rows and the field
 * codes and names go into the session for the chart servlet, and the rows are printed as an HTML
 * table. Any failure becomes a 400 plain-text answer, and the connection is closed in every case.
 */
package com.lhw.qo.web;

import app.query.CallableQueryExecutor;
import app.query.EstimateCalculator;
import app.query.EstimateService;
import app.query.QueryExecutable;
import app.query.QueryExecuter;
import app.query.ResultFormatter;
import app.query.ResultListBuilder;
import app.query.RowBuilder;
import app.query.StatementQueryExecutor;

import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.util.SysPara;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * runs the query that the request names by its qid, may forecast further
 * periods, keeps the rows in the session for the charts and answers them as
 * an html table.
 */
public class QueryServlet extends HttpServlet {
	static Logger log = Logger.getLogger(QueryServlet.class.getName());

	public void init() throws ServletException {
		// The value is static and shared by every request and class reading SysPara.dbType; the
		// statement builders use it to pick database-specific SQL.
		SysPara.dbType = getServletContext().getInitParameter("dbType");
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		ServletContext context = getServletContext();
		Connection connection = null;
		try {
			QueryRequestI request = new QueryRequest(req);
			// An unknown qid makes QueryConfig throw, so this leads to the 400 answer before any
			// connection is opened.
			QueryConfig config = new QueryConfig(context.getResourceAsStream(context
					.getInitParameter("queryConfig")), request.getQid());
			connection = DriverManager.getConnection(context.getInitParameter("jdbcUrl"),
					context.getInitParameter("jdbcUser"), context.getInitParameter("jdbcPassword"));

			QueryExecutable executor = null;
			// "P" selects the callable executor and "A" the statement executor; anything else,
			// including a missing query_type, falls back to QueryExecuter.
			String type = config.getValue("query_type");
			if ("P".equals(type)) {
				executor = new CallableQueryExecutor(config, request, connection);
			} else if ("A".equals(type)) {
				executor = new StatementQueryExecutor(config, request, connection);
			} else {
				executor = new QueryExecuter(config, request, connection);
			}
			ResultSet rs = executor.execute();
			ResultSetMetaData meta = rs.getMetaData();
			ArrayList rows = new ArrayList();
			// Values are kept as getString text, so a SQL NULL is stored as null and later read as
			// "" or "&nbsp;" through MyHashMap.
			while (rs.next()) {
				MyHashMap row = new MyHashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getString(i));
				}
				rows.add(row);
			}
			HashMap result = new HashMap();
			// The estimators and row builders receive the whole map and work on the rows under key
			// "0".
			result.put("0", rows);

			// Only "ratio" and "average" forecast; any other value, or none, leaves the rows as
			// queried.
			String estimate = request.getParameter("estimate");
			if ("ratio".equals(estimate)) {
				new EstimateCalculator(config, request, connection).estimate(result);
			} else if ("average".equals(estimate)) {
				new EstimateService(config, request, connection).estimate(result);
			}

			ArrayList field_al = new ArrayList();
			ArrayList field_name_al = new ArrayList();
			boolean nformat = false;
			// fetchOneField advances the shared field cursor and returns null past the last field;
			// endGetField resets it so later readers start over. Once one field has an nformat
			// child, the short-circuit stops checking the rest, but codes and names are still
			// collected.
			for (config.beginGetField(); config.fetchOneField() != null;) {
				field_al.add(config.getFieldCode());
				field_name_al.add(config.getFieldValue("name"));
				nformat = nformat || config.getFieldValue("nformat") != null;
			}
			config.endGetField();
			RowBuilder builder = nformat ? (RowBuilder) new ResultFormatter(config, request, connection)
					: new ResultListBuilder(config, request, connection);
			ArrayList built = builder.buildRows(result);

			HttpSession session = request.getSession();
			// These three attributes replace those of any earlier query in the session, so a chart
			// always shows the latest query's rows.
			session.setAttribute("ArrayList", built);
			session.setAttribute("Field_AL", field_al);
			session.setAttribute("Field_Name_AL", field_name_al);

			resp.setContentType("text/html;charset=UTF-8");
			PrintWriter out = resp.getWriter();
			out.print("<table border=\"1\">\n<tr>");
			// Headers and cells use the labels of the original result set only, so forecast rows
			// show just those columns. A missing cell prints as "&nbsp;", as the forecast rows'
			// empty region column does.
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				out.print("<th>" + meta.getColumnLabel(i) + "</th>");
			}
			out.print("</tr>\n");
			ArrayList list = (ArrayList) built.get(0);
			for (int j = 0; j < list.size(); j++) {
				out.print("<tr>");
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					out.print("<td>" + ((MyHashMap) list.get(j)).get(meta.getColumnLabel(i)) + "</td>");
				}
				out.print("</tr>\n");
			}
			out.print("</table>\n");
		} catch (Exception e) {
			log.error("query failed", e);
			// The exception message goes straight to the client as the response text; the tests
			// match on parts of it.
			answer(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} finally {
			// Closing in finally releases the connection on success and on error alike, and a
			// close failure is only logged so it cannot replace the answer.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				log.error("close failed", e);
			}
		}
	}

	/**
	 * answers a plain text with the given status.
	 */
	static void answer(HttpServletResponse resp, int status, String text) throws IOException {
		resp.setStatus(status);
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(text);
	}
}
