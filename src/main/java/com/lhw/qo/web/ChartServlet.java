/*
 * Handles a chart request by asking ChartBuilderFactory for a builder matching chart_type. A drawn
 * chart is answered with a redirect to DisplayChart. An unknown type, or any exception the builder
 * throws, gets a 400 plain-text answer, and an empty result gets a 200 plain-text note.
 */
package com.lhw.qo.web;

import chart.ChartBuilder;
import chart.ChartBuilderFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * draws the rows that the last query kept in the session as the request's
 * chart_type and redirects to the saved PNG.
 */
public class ChartServlet extends HttpServlet {
	static Logger log = Logger.getLogger(ChartServlet.class.getName());

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			ChartBuilder builder = new ChartBuilderFactory(req).createBuilder();
			// A null builder means the factory matched no type for chart_type.
			if (builder == null) {
				QueryServlet.answer(resp, HttpServletResponse.SC_BAD_REQUEST,
						"unknown chart_type: " + req.getParameter("chart_type"));
				return;
			}
			String filename = builder.buildChart();
			// An empty name is the builder's signal that the session holds no rows.
			if (filename.length() == 0) {
				QueryServlet.answer(resp, HttpServletResponse.SC_OK, "no rows to chart");
				return;
			}
			resp.sendRedirect("DisplayChart?filename=" + filename);
		} catch (Exception e) {
			log.error("chart failed", e);
			QueryServlet.answer(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}
}
