/*
 * Turns the drill rows that a prior query stored in the session into a line chart saved as a PNG,
 * and returns the saved file's name. It reads the comma-separated measures from the request and
 * takes the first row list from the session attribute "ArrayList". Each measure becomes one
 * series, each row's fxjd_ value becomes one category, and every measure/row pair adds one point.
 * ChartServlet redirects to the returned name, so the same session must have run QueryServlet
 * first.
 */
package chart;

import com.lhw.qo.util.MyHashMap;

import java.awt.Color;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Draws the session's first drill result table as a line chart, one line per requested measure
 * over the periods, and returns the saved PNG's file name. The series names come from the bar
 * chart's getFieldName.
 */
public class LineChartBuilder extends BarChartBuilder {

    static Logger logger = Logger.getLogger(LineChartBuilder.class.getName());

    public LineChartBuilder(HttpServletRequest request) {
        super(request);
    }

    public String buildChart() throws Exception {
        String primaryKey = "fxjd_";

        //折线图量化指标数据集合
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // The measures check comes before the row check, so a request without measures fails even
        // when the session holds no rows. The split does not trim, so "amount, margin" looks up a
        // key with a leading space.
        String measure = request.getParameter("measures");
        if (measure == null || measure.length() == 0) {
            throw new Exception("无分析项");
        }
        String fields[] = measure.split(",");
        logger.debug(new StringBuffer("LineChartBuilder:getFileName:").append(measure).toString());

        // QueryServlet stores this attribute from RowBuilder.buildRows; element 0 is the list of
        // MyHashMap rows.
        ArrayList arr = (ArrayList) (request.getSession().getAttribute("ArrayList"));
        ArrayList DrillResultSet = (ArrayList) arr.get(0);

        if (DrillResultSet.size() == 0) {
            return "";
        }
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < DrillResultSet.size(); j++) {
                MyHashMap drillResult = (MyHashMap) DrillResultSet.get(j);
                // MyHashMap.get returns "&nbsp;" for a missing or empty key, so rows without a
                // period key are skipped here, as are "__total__" rows.
                String dimensionValue = drillResult.get(primaryKey);
                //如果附属是：&nbsp;  和 总计   的话  不添加数据
                if (dimensionValue.equals("&nbsp;") || dimensionValue.equals("__total__")) {
                    continue;
                }
                // The value must parse as a double. A missing measure comes back as "&nbsp;",
                // makes Double.valueOf throw, and reaches ChartServlet's 400 answer.
                String fieldValue = drillResult.get(fields[i]);
                // "12.5%" is drawn as 0.125.
                if (fieldValue.endsWith("%")) {
                    dataset.setValue(Double.valueOf(fieldValue.substring(0, fieldValue.indexOf("%"))) / 100, getFieldName(fields[i]), dimensionValue);
                } else {
                    dataset.setValue(Double.valueOf(fieldValue), getFieldName(fields[i]), dimensionValue);
                }
            }
        }
        // setValue overwrites an existing series/category pair, so two rows with the same fxjd_
        // value leave only the later row's point.
        JFreeChart chart = ChartFactory.createLineChart(
                "折线图分析", // 图表标题
                "分析项", // 目录轴的显示标签
                "分析值", // 数值轴的显示标签
                dataset, // 数据集
                PlotOrientation.VERTICAL, // 图表方向：水平、垂直
                true, // 是否显示图例
                true, // 是否生成工具提示
                false // 是否生成URL链接
                );
        //设置整个图片的背景色
        chart.setBackgroundPaint(new Color(230, 237, 249));

        CategoryPlot plot = chart.getCategoryPlot();
        //设置图表的背景色
        plot.setBackgroundPaint(new Color(230, 237, 249));
        //设置网格的颜色
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        //设置X轴标签倾斜显示
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8));

        //将分析图表保存到磁盘上
        return ServletUtilities.saveChartAsPNG(chart, 700, 300, request.getSession());
    }
}
