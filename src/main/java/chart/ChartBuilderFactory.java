package chart;

import javax.servlet.http.HttpServletRequest;

public class ChartBuilderFactory {

    HttpServletRequest request = null;

    public ChartBuilderFactory(HttpServletRequest request) {
        this.request = request;
    }


    /**
     * Picks the builder by the exact, case-sensitive "chart_type" value. Any other value returns
     * null, so callers must check for null before calling buildChart.
     */
    public ChartBuilder createBuilder() {

        if (request.getParameter("chart_type").equals("Pie")) { //饼图
            return new PieChartBuilder(request);
        } else if (request.getParameter("chart_type").equals("Line")) {
            return new LineChartBuilder(request);
        } else if (request.getParameter("chart_type").equals("Bar")) {
            return new BarChartBuilder(request);
        } else if (request.getParameter("chart_type").equals("Bar3D")) {
            return new BarChart3DBuilder(request);
        } else if (request.getParameter("chart_type").equals("Pie3D")) { //3D饼图
            return new PieChart3DBuilder(request);
        } else {
            return null;
        }
    }
}
