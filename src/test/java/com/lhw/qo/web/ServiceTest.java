/*
 * Runs the web application in an embedded Jetty and checks the servlets over real HTTP, against
 * sample data in a live database. A default CookieManager keeps the session cookie, so chart
 * requests see the rows that the preceding query stored. The static status field holds the code of
 * the last request, and each assertion on it must follow the request it checks.
 */
package com.lhw.qo.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the service as web.xml joins it, on the sample schema (src/main/sql/sample.sql).
 */
public class ServiceTest {
	static Server server;
	static String base;
	static int status;

	@BeforeClass
	public static void start() throws Exception {
		// Without a cookie handler, every request would open a new session and the chart servlet
		// would find no stored rows.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 lets the system pick a free port; the real one is read back after start.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the webapp use the test classpath's classes and libraries.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// getResponseCode follows redirects by default, so a chart request records the status of
		// the DisplayChart response.
		status = c.getResponseCode();
		return c;
	}

	static String get(String path) throws Exception {
		HttpURLConnection c = open(path);
		// Error bodies come only from getErrorStream; the "\\A" delimiter reads the whole stream
		// as one token.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	static int rows(String html) {
		// Splitting on "<tr>" gives the text before the table, the header row and one piece per
		// data row; for example, a header plus three rows gives 5 pieces, hence 3.
		return html.split("<tr>").length - 2;
	}

	@Test
	public void queryWithConditions() throws Exception {
		// region and region2 fill the OR group, and min_amount the numeric lower bound.
		String html = get("/query?qid=sales&region=north&region2=south&min_amount=600");
		assertEquals(200, status);
		assertTrue(html, html.contains("<tr><td>202504</td><td>south</td><td>610.00</td>"));
		assertFalse(html, html.contains("<td>south</td><td>520.00</td>"));
		assertEquals(9, rows(html));
		// A quote in region2 is matched as a literal value, so only the north rows above 1400
		// remain.
		html = get("/query?qid=sales&region=north&region2=south%27s&min_amount=1400");
		assertEquals(200, status);
		assertEquals(2, rows(html));
		// A value with a quote returns an empty table with status 200, not an error.
		assertEquals(0, rows(get("/query?qid=sales&region=north%27s")));
		assertEquals(200, status);
	}

	@Test
	public void statementQuery() throws Exception {
		String html = get("/query?qid=sales_a&region=south");
		assertEquals(200, status);
		assertTrue(html, html.contains("<tr><td>202501</td><td>south</td><td>500.00</td><td>450.00</td>"));
		assertEquals(6, rows(html));
		assertEquals(0, rows(get("/query?qid=sales_a&region=south%27s")));
		assertEquals(200, status);
	}

	@Test
	public void procedureQuery() throws Exception {
		String html = get("/query?qid=sales_proc&region=north");
		// The procedure query takes the same parameters; leaving out region returns both regions'
		// rows.
		assertTrue(html, html.contains("<tr><td>202506</td><td>north</td><td>1610.51</td><td>1200.00</td></tr>"));
		assertEquals(6, rows(html));
		assertEquals(12, rows(get("/query?qid=sales_proc")));
		assertEquals(2, rows(get("/query?qid=sales_proc&min_amount=1400")));
	}

	@Test
	public void formattedRows() throws Exception {
		String html = get("/query?qid=sales&region=south");
		// The last cell shows a percentage field rendered by the formatter.
		assertTrue(html, html.contains("<td>560.00</td><td>480.00</td><td>14.29%</td>"));
	}

	@Test
	public void ratioForecast() throws Exception {
		String html = get("/query?qid=sales&region=north&estimate=ratio&est_start=2025&est_end=2025&est_max=2025-06-30");
		assertEquals(200, status);
		// Forecast rows continue after the last real month through est_end, and their region
		// column is empty.
		assertTrue(html, html.contains("<tr><td>202507</td><td>&nbsp;</td><td>1771.56</td>"));
		assertTrue(html, html.contains("<tr><td>202512</td>"));
		assertEquals(12, rows(html));

		Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", "");
		try {
			// These rows give region east zeros in its first two months; they are deleted in
			// finally so other tests keep the sample data.
			connection.createStatement().execute("insert into monthly_sales values"
					+ " ('2025-01-01','east',0,0), ('2025-02-01','east',0,0), ('2025-03-01','east',100,50)");
			html = get("/query?qid=sales&region=east&estimate=ratio&est_start=2025&est_end=2025&est_max=2025-03-31");
			assertTrue(html, html.contains("<tr><td>202504</td><td>&nbsp;</td><td>150.00</td><td>75.0</td>"));
		} finally {
			// The cleanup runs even when an assertion above fails.
			connection.createStatement().execute("delete from monthly_sales where region='east'");
			connection.close();
		}
	}

	@Test
	public void averageForecast() throws Exception {
		String html = get("/query?qid=sales&region=north&estimate=average&est_start=2025&est_end=2025&est_max=2025-06-30");
		assertEquals(200, status);
		assertTrue(html, html.contains("<tr><td>202507</td><td>&nbsp;</td><td>1285.9"));
		assertTrue(html, html.contains("<td>988.333"));
		assertEquals(12, rows(html));
	}

	@Test
	public void chartsArePng() throws Exception {
		get("/query?qid=sales&region=north&estimate=average&est_start=2025&est_end=2025&est_max=2025-06-30");
		String[] types = { "Pie", "Pie3D", "Bar", "Bar3D", "Line" };
		for (int i = 0; i < types.length; i++) {
			// Each chart call reads the rows the forecast query above stored in this session.
			HttpURLConnection c = open("/chart?chart_type=" + types[i] + "&measures=amount,margin");
			assertEquals(types[i], 200, status);
			assertEquals(types[i], "image/png", c.getContentType());
			byte[] head = new byte[4];
			c.getInputStream().read(head);
			// The first four bytes must be the PNG signature, proving the redirect led to the
			// image itself.
			assertArrayEquals(types[i], new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
		}
	}

	@Test
	public void refusals() throws Exception {
		// An unknown qid answers 400 with the QueryConfig message naming the qid.
		assertTrue(get("/query?qid=nothing").contains("qid=nothing"));
		assertEquals(400, status);
		assertTrue(get("/query?qid=sales&region=west&estimate=average&est_start=2025&est_end=2025&est_max=2025-06-30")
				.contains("no base data"));
		assertEquals(400, status);
		// The 1600 lower bound leaves one north row, too few for the ratio forecast.
		assertTrue(get("/query?qid=sales&region=north&min_amount=1600&estimate=ratio&est_start=2025&est_end=2025&est_max=2025-06-30")
				.contains("only one record"));
		assertEquals(400, status);
		// A start year after the end year is refused by both forecasts.
		assertTrue(get("/query?qid=sales&region=north&estimate=ratio&est_start=2026&est_end=2025&est_max=2025-06-30")
				.contains("date error"));
		assertEquals(400, status);
		assertTrue(get("/query?qid=sales&region=north&estimate=average&est_start=2026&est_end=2025&est_max=2025-06-30")
				.contains("date error"));
		assertEquals(400, status);
	}

	@Test
	public void chartRefusals() throws Exception {
		get("/query?qid=sales&region=north");
		// The factory knows no "Area" type, so the servlet names the requested type in its 400
		// answer.
		assertEquals("unknown chart_type: Area", get("/chart?chart_type=Area&measures=amount"));
		assertEquals(400, status);
		assertEquals("无分析项", get("/chart?chart_type=Bar"));
		assertEquals(400, status);
		get("/query?qid=sales&region=west");
		// The west query stored an empty row list, so the line builder returns an empty name and
		// the servlet answers with this note.
		assertEquals("no rows to chart", get("/chart?chart_type=Line&measures=amount"));
	}
}
