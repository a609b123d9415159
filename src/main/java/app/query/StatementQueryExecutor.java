/*
 * Runs a plain SQL query: SqlBuilder, driven by StatementBuilderRunner, produces the SQL text,
 * build failures are rethrown as QueryExecuterException, and the same builder then binds the
 * parameters before execution.
 */
package app.query;

import com.lhw.qo.query.exception.QueryExecuterException;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class StatementQueryExecutor implements QueryExecutable {
	QueryConfig config = null;
	QueryRequestI request = null;
	Connection connection = null;
	static Logger log = Logger.getLogger(StatementQueryExecutor.class
			.getName());

	public StatementQueryExecutor(QueryConfig config, QueryRequestI request,
			Connection connection) {
		this.config = config;
		this.request = request;
		this.connection = connection;
	}

	public ResultSet execute() throws Exception {
		String sql = null;
		// Declared outside the try so the same builder that produced the SQL can bind its
		// parameters afterwards.
		SqlBuilder builder = null;
		try {
			builder = new SqlBuilder(config, request);
			StatementBuilderRunner runner = new StatementBuilderRunner(builder);
			runner.build();
			sql = builder.toSql();
			log.debug("QueryExecuterForA select =" + sql);
		} catch (Exception e) {
			throw new QueryExecuterException("QueryExecuterException Err!"
					+ e.getMessage());
		}
		// Preparing, binding and executing happen outside the try, so their exceptions propagate
		// unwrapped; the statement stays open because the returned result set depends on it.
		PreparedStatement statement = connection.prepareStatement(sql);
		builder.setParameters(statement);
		return statement.executeQuery();
	}
}
