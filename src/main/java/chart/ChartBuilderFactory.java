/*
 * Picks the chart builder for a request from its chart_type parameter. The values Pie, Line, Bar,
 * Bar3D and Pie3D are matched exactly and case-sensitively.
 */
package chart;

import javax.servlet.http.HttpServletRequest;

public class ChartBuilderFactory {

    HttpServletRequest request = null;

    public ChartBuilderFactory(HttpServletRequest request) {
        this.request = request;
    }


    public ChartBuilder createBuilder() {

        if ("Pie".equals(request.getParameter("chart_type"))) { //饼图
            return new PieChartBuilder(request);
        } else if ("Line".equals(request.getParameter("chart_type"))) {
            return new LineChartBuilder(request);
        } else if ("Bar".equals(request.getParameter("chart_type"))) {
            return new BarChartBuilder(request);
        } else if ("Bar3D".equals(request.getParameter("chart_type"))) {
            return new BarChart3DBuilder(request);
        } else if ("Pie3D".equals(request.getParameter("chart_type"))) { //3D饼图
            return new PieChart3DBuilder(request);
        } else {
            // Any other value, or a missing parameter, yields null, so callers must check for null
            // before calling buildChart.
            return null;
        }
    }
}
