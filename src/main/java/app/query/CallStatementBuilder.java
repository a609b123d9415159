/*
 * Builds a JDBC procedure-call escape string: each build phase fills one text piece and toSql
 * joins them, so StatementBuilderRunner.build must run first. The procedure name is the configured
 * query string, and one '?' is written per configured condition.
 */
package app.query;

import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

public class CallStatementBuilder implements StatementBuilder {
    QueryConfig config;

    QueryRequestI request;

    String callPrefix;

    String procName;

    String params;

    String extra;

    String callSuffix;

    public CallStatementBuilder(QueryConfig config, QueryRequestI request) {
        this.config = config;
        this.request = request;
    }

    public void initSelect() throws Exception {
        callPrefix = " { call ";
    }

    public void loadStatement() throws Exception {
        procName = config.getQueryString(); // load from config
    }

    public void buildWhere() throws Exception {
        StringBuffer sb = new StringBuffer(1000);
        sb.append(" ");

        boolean first = true;

        config.beginGetCondition();
        sb.append("( ");
        // One placeholder per fetched condition, comma-separated; two conditions give ' ( ?,? )'
        // and none give ' (  )'.
        while ((config.fetchOneCondition()) != null) {
            if (!first) {
                sb.append(",");
            }

            sb.append("?");
            first = false;
        }
        sb.append(" )");

        config.endGetCondition();
        params = sb.toString();
    }

    public void initGroupBy() throws Exception {
        extra = "";
    }

    public void loadOrderBy() throws Exception {
        callSuffix = "}";
    }

    /**
     * With procedure name P and two conditions the result is ' { call P ( ?,? )}'.
     */
    public String toSql() {
        return new StringBuffer(String.valueOf(callPrefix)).append(procName).append(params).append(
                extra).append(callSuffix).toString();
    }
}
