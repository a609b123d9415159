/*
 * Builds a 3D vertical bar chart from the drill-down rows held in the HTTP session, saves it as a
 * PNG and returns the file name. buildChart splits the comma-separated measures parameter and
 * makes one series per measure, named through getFieldName. Each row's fxjd_ value becomes one
 * category. The session attributes ArrayList, Field_AL and Field_Name_AL must be set before
 * buildChart runs.
 */
package chart;

import com.lhw.qo.util.MyHashMap;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChart3DBuilder implements ChartBuilder {

    HttpServletRequest request = null;
    static Logger logger = Logger.getLogger(BarChart3DBuilder.class.getName());

    public BarChart3DBuilder(HttpServletRequest request) {
        this.request = request;
    }

    public String buildChart() throws Exception {
        String primaryKey = "fxjd_";

        //柱状图量化指标数据集合
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        ArrayList measureFields = new ArrayList();

        String measure = request.getParameter("measures");
        // A missing or empty parameter fails at once; a value such as "sales,cost" gives two
        // measure fields and so two bar series.
        if (measure == null || measure.length() == 0) {
            throw new Exception("无分析项");
        }
        String fields[] = measure.split(",");
        for (int i = 0; i < fields.length; i++) {
            measureFields.add(fields[i]);
        }
        logger.debug(new StringBuffer("BarChart3DBuilder:getFileName:").append(measure).toString());

        ArrayList arr = (ArrayList) (request.getSession().getAttribute("ArrayList"));
        // Only the first element of the session list is charted, and it must hold the MyHashMap
        // rows.
        ArrayList DrillResultSet = (ArrayList) arr.get(0);

        // With no rows, no image is written and an empty string is returned instead of a file
        // name.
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
                // Percent cells become fractions: "12.5%" is cut at the first % to "12.5" and
                // divided by 100, giving 0.125. A non-numeric cell makes Double.valueOf throw
                // NumberFormatException out of buildChart.
                if (fieldValue.endsWith("%")) {
                    dataset.setValue(Double.valueOf(fieldValue.substring(0, fieldValue.indexOf("%"))) / 100, getFieldName(field), dimensionValue);
                } else {
                    // The series key is the display name, so two measures missing from Field_AL
                    // both map to "" and the later value replaces the earlier one in the same
                    // category.
                    dataset.setValue(Double.valueOf(fieldValue), getFieldName(field), dimensionValue);
                }

            }
        }

        JFreeChart chart = ChartFactory.createBarChart3D(
                "3D柱状图分析", // 图表标题
                "分析项", // 目录轴的显示标签
                "分析值", // 数值轴的显示标签
                dataset, // 数据集
                PlotOrientation.VERTICAL, // 图表方向：水平、垂直(竖直||水平)
                true, // 是否显示图例
                true, // 是否生成工具提示
                false // 是否生成URL链接
                );

        //设置整个图片的背景色
        chart.setBackgroundPaint(new Color(230, 237, 249));


        CategoryPlot plot = chart.getCategoryPlot();
        //设置图表的背景色
        plot.setBackgroundPaint(new Color(230, 237, 249));
        plot.setForegroundAlpha(0.5f);

        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        //定义Y轴刻度为整数
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Adds 15% of the data range above and below, which leaves room for the value labels
        // printed on the bars.
        axis.setUpperMargin(0.15D);
        axis.setLowerMargin(0.15D);

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setLabelGenerator(new StandardCategoryLabelGenerator());
        renderer.setItemLabelFont(new Font("黑体", Font.PLAIN, 12));
        renderer.setItemLabelsVisible(true);

        // Category labels are rotated upward by PI/8 radians, that is 22.5 degrees.
        CategoryAxis domainAxis = plot.getDomainAxis();
        //以下几行使X轴的label倾斜显示
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8));
        domainAxis.setMaxCategoryLabelWidthRatio(5.0f); //水平位置之外的位置上显示的标签分配的最大空间
        return ServletUtilities.saveChartAsPNG(chart, 700, 300, request.getSession());
    }

    /**
     * Finds the display name by position: the index where the field matches in Field_AL picks the
     * entry at the same index in Field_Name_AL. The first match wins, and no match gives an empty
     * string.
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
