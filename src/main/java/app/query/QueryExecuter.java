/*
 * Runs a configured query: SqlBuilder, driven through its build phases by StatementBuilderRunner,
 * produces the SQL text and its parameter values, which are then prepared, bound and executed on
 * the given connection.
 */
package app.query;

import com.lhw.qo.query.exception.QueryExecuterException;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * build sql,(just like 'select col1,col2 from db_table'),then run it.
 */

public class QueryExecuter implements QueryExecutable {
    QueryConfig config;

    QueryRequestI request;

    Connection connection;

    /**
     * Kept so the caller can reach, and close, the statement behind the returned ResultSet; each
     * execute call replaces it.
     */
    PreparedStatement statement;

    static Logger logger = Logger.getLogger(QueryExecuter.class.getName());

    public QueryExecuter(QueryConfig config, QueryRequestI request, Connection connection) throws
            Exception {
        this.config = config;
        this.request = request;
        this.connection = connection;
    }

    public ResultSet execute() throws Exception {
        SqlBuilder builder = null;
        String sql;

        try {
            // call sql generator builder directly
            builder = new SqlBuilder(config, request);
            (new StatementBuilderRunner(builder)).build(); // build sql
            sql = builder.toSql();

            logger.debug("QueryExecuterForV  select =" + sql);

        } catch (Exception e) {
            // Only build failures are wrapped here; SQLExceptions from preparing or running the
            // statement propagate unchanged.
            throw new QueryExecuterException(new StringBuffer(
                "QueryExecuterForVException Err!").append(e.getMessage()).toString());
        }

        statement = connection.prepareStatement(sql);
        // Parameter values exist only after buildWhere has run, so binding must follow the build.
        builder.setParameters(statement);
        return statement.executeQuery();
    }

    public Statement getStatement() {
        return statement;
    }
}
