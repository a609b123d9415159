package chart;

/**
 * draws the session's result rows and returns the saved PNG's file name, "" when there are no rows.
 */
public interface ChartBuilder {
    public abstract String buildChart() throws Exception;
}
