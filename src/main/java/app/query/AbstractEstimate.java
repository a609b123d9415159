package app.query;

import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;

/**
 * base of the estimators: keeps the query and reads the forecast range from the request.
 */
public abstract class AbstractEstimate {
	QueryConfig config = null;
	QueryRequestI request = null;
	Connection connection = null;
	String estStart = null;
	String estEnd = null;
	String estMax = null;

	public void init(QueryConfig config, QueryRequestI request,
			Connection connection) throws Exception {
		this.config = config;
		this.request = request;
		this.connection = connection;
		estStart = request.getParameter("est_start");
		estEnd = request.getParameter("est_end");
		estMax = request.getParameter("est_max");
	}
}
