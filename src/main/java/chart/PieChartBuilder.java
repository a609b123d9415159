/*
 * Draws a flat pie chart from the drill-down rows in the session, saves it as a PNG and returns
 * the file name. Every listed measure is read from every row, with the row's fxjd_ value as the
 * slice key and placeholder or total rows left out.
 */
package chart;

import com.lhw.qo.util.MyHashMap;

import java.awt.Color;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.general.DefaultPieDataset;

public class PieChartBuilder implements ChartBuilder {

    HttpServletRequest request = null;
    static Logger logger = Logger.getLogger(PieChartBuilder.class.getName());

    public PieChartBuilder(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * 分析任务分析结果:生成饼图
     */
    public String buildChart() throws Exception {
        // 饼图数据集合
        DefaultPieDataset objPieDataset = new DefaultPieDataset();
        String primaryKey = "fxjd_";

        ArrayList measureFields = new ArrayList();

        String measure = request.getParameter("measures");//分析项
        // An absent or empty measures parameter fails before the session is read.
        if (measure == null || measure.length() == 0) {
            throw new Exception("无分析项");
        }

        String fields[] = measure.split(",");
        for (int i = 0; i < fields.length; i++) {
            measureFields.add(fields[i]);
        }
        logger.debug(new StringBuffer("PieChartBuilder:getFileName:").append(measure).toString());

        ArrayList arr = (ArrayList) (request.getSession().getAttribute("ArrayList"));
        // Only the first element of the session list holds the rows that become slices.
        ArrayList DrillResultSet = (ArrayList) arr.get(0);

        // No rows means no image, and an empty string is returned.
        if (DrillResultSet.size() == 0) {
            return "";
        }

        // All measures write into the same slice keys. With "sales,cost", each dimension's slice
        // ends up holding the cost value, and the sales value set first is replaced.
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
                if (fieldValue.endsWith("%")) {
                    // A percent cell such as "8.5%" is cut at the first % and divided by 100,
                    // giving 0.085. Non-numeric text throws NumberFormatException out of
                    // buildChart.
                    objPieDataset.setValue(dimensionValue, Double.valueOf(fieldValue.substring(0, fieldValue.indexOf("%"))) / 100);
                } else {
                    objPieDataset.setValue(dimensionValue, Double.valueOf(fieldValue));
                }

            }
        }

        JFreeChart objChart = ChartFactory.createPieChart(
                "饼图分析", // 图表标题
                objPieDataset, // 数据集
                true, // 是否显示图例
                true, // 是否生成工具提示
                false // 是否生成URL链接
                );

        //设置分析图表的背景色
        objChart.setBackgroundPaint(new Color(230, 237, 249));
        PiePlot plot = (PiePlot) objChart.getPlot();

        plot.setBackgroundPaint(new Color(230, 237, 249));
        // Shown instead of a pie when every row was skipped and no slice was added.
        plot.setNoDataMessage("No data available");

        //将分析图表保存到磁盘上
        return ServletUtilities.saveChartAsPNG(objChart, 700, 300, request.getSession());

    }

    /**
     * Returns the display name at the index where the field matches in Field_AL, or "" when the
     * field is absent.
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
