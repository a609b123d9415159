/*
 * Builds a flat vertical bar chart from the drill-down rows in the session, saves it as a PNG and
 * returns the file name. The data handling is the same as in BarChart3DBuilder: one series per
 * comma-separated measure, named through getFieldName, and one category per row's fxjd_ value.
 * Only the styling differs.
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
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartBuilder implements ChartBuilder {

    HttpServletRequest request = null;
    static Logger logger = Logger.getLogger(BarChartBuilder.class.getName());

    public BarChartBuilder(HttpServletRequest request) {
        this.request = request;
    }

    public String buildChart() throws Exception {
        String primaryKey = "fxjd_";

        //柱状图量化指标数据集合
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        ArrayList measureFields = new ArrayList();

        String measure = request.getParameter("measures");
        // An absent or empty measures parameter is rejected before any session data is read.
        if (measure == null || measure.length() == 0) {
            throw new Exception("无分析项");
        }
        String fields[] = measure.split(",");
        for (int i = 0; i < fields.length; i++) {
            measureFields.add(fields[i]);
        }
        logger.debug(new StringBuffer("BarChartBuilder:getFileName:").append(measure).toString());

        ArrayList arr = (ArrayList) (request.getSession().getAttribute("ArrayList"));
        // Only the first element of the session list holds the rows that are charted.
        ArrayList DrillResultSet = (ArrayList) arr.get(0);

        // An empty row list produces no image, and the caller receives "" rather than a file name.
        if (DrillResultSet.size() == 0) {
            return "";
        }
        for (int i = 0; i < measureFields.size(); i++) {
            String field = (String) measureFields.get(i);
            MyHashMap drillResult;
            String dimensionValue;
            String fieldValue;
            for (int j = 0; j < DrillResultSet.size(); j++) {
                drillResult = (MyHashMap) DrillResultSet.get(j);
                dimensionValue = drillResult.get(primaryKey);
                //如果附属是：&nbsp;  和 总计   的话  不添加数据
                if (dimensionValue.equals("&nbsp;") || dimensionValue.equals("__total__")) {
                    continue;
                }
                fieldValue = drillResult.get(field);
                // A value such as "45%" is cut at the first % and divided by 100, giving 0.45. Any
                // other text must parse as a double, or NumberFormatException leaves buildChart.
                if (fieldValue.endsWith("%")) {
                    dataset.setValue(Double.valueOf(fieldValue.substring(0, fieldValue.indexOf("%"))) / 100, getFieldName(field), dimensionValue);
                } else {
                    // Rows and columns are keyed by display name and dimension value, so a
                    // repeated pair overwrites the earlier value instead of adding to it.
                    dataset.setValue(Double.valueOf(fieldValue), getFieldName(field), dimensionValue);
                }

            }
        }
        JFreeChart chart = ChartFactory.createBarChart(
                "柱状图分析", // 图表标题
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
        //显示数值标签
        plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
        // Each bar shows its value as a label, and the 15% range margins set below leave space for
        // those labels.
        plot.getRenderer().setItemLabelsVisible(true);
        NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
        //定义Y轴刻度为整数
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberaxis.setUpperMargin(0.15D);
        numberaxis.setLowerMargin(0.15D);

        //将分析图表保存到磁盘上
        return ServletUtilities.saveChartAsPNG(chart, 700, 300, request.getSession());
    }

    /**
     * Field_AL and Field_Name_AL are parallel lists, so a match at index i returns name i. An
     * unknown field returns "".
     */
    public String getFieldName(String field) {
        ArrayList myfields = (ArrayList) request.getSession().getAttribute("Field_AL");
        ArrayList fields_name = (ArrayList) request.getSession().getAttribute("Field_Name_AL");
        for (int i = 0; i < myfields.size(); i++) {
            if (((String) myfields.get(i)).equals(field)) {
                return (String) fields_name.get(i);
            }
        }
        return "";
    }
}
