/*
 * Draws a 3D pie chart of a single measure across the drill-down rows in the session, saves it as
 * a PNG and returns the file name. Unlike the bar builders, it checks the row list before the
 * measures parameter. It charts only the first listed measure, and appends that measure's display
 * name from getFieldName to the title.
 */
package chart;

import com.lhw.qo.util.MyHashMap;

import java.awt.Color;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class PieChart3DBuilder implements ChartBuilder {
    HttpServletRequest request = null;
    static Logger logger = Logger.getLogger(PieChart3DBuilder.class.getName());

    public PieChart3DBuilder(HttpServletRequest request) {
        this.request = request;
    }

    public String buildChart() throws Exception {
        DefaultPieDataset dataset = new DefaultPieDataset();

        ArrayList arr = (ArrayList) (request.getSession().getAttribute("ArrayList"));
        ArrayList DrillResultSet = (ArrayList) arr.get(0);

        // An empty row list returns "" before the measures parameter is read, so a missing
        // parameter is not reported in that case.
        if (DrillResultSet.size() == 0) {
            return "";
        }

        ArrayList measureFields = new ArrayList();

        String measure = request.getParameter("measures");//分析项
        if (measure == null || measure.length() == 0) {
            throw new Exception("无分析项");
        }

        String fields[] = measure.split(",");
        for (int i = 0; i < fields.length; i++) {
            measureFields.add(fields[i]);
        }
        logger.debug(new StringBuffer("PieChart3DBuilder:getFileName:").append(measure).toString());

        // Only the first measure is charted; with "sales,cost" the pie shows sales and cost is
        // ignored.
        String field = (String) measureFields.get(0);

        String primaryKey = "fxjd_";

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
                // Slices are keyed by the row's fxjd_ value, and "30%" becomes 0.3. A repeated key
                // replaces the earlier slice's value rather than adding to it.
                dataset.setValue(dimensionValue, Double.valueOf(fieldValue.substring(0, fieldValue.indexOf("%"))) / 100);
            } else {
                dataset.setValue(dimensionValue, Double.valueOf(fieldValue));
            }

        }

        JFreeChart chart = ChartFactory.createPieChart3D(
                "3D饼图分析--" + getFieldName(field), // 图表标题
                dataset, // 数据集
                true, // 是否显示图例
                true, // 是否生成工具提示
                false // 是否生成URL链接
                );

        //设置分析图表的背景色
        chart.setBackgroundPaint(new Color(230, 237, 249));

        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        plot.setBackgroundPaint(new Color(230, 237, 249));
        // Shown in place of the pie when every row was skipped and the dataset is empty.
        plot.setNoDataMessage("No data available");

        // The first slice starts at 270 degrees, and the rest follow clockwise at half opacity.
        plot.setStartAngle(270);
        plot.setDirection(Rotation.CLOCKWISE);
        plot.setForegroundAlpha(0.5f);

        return ServletUtilities.saveChartAsPNG(chart, 700, 300, request.getSession());
    }

    /**
     * Matches the field in Field_AL and returns the name at the same index in Field_Name_AL, or ""
     * when there is no match. With "", the title is the prefix alone.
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
