/*
 * Turns a result map keyed "0", "1", … into a list ordered by those keys.
 */
package app.query;

import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultListBuilder implements RowBuilder {
	QueryConfig config = null;
	QueryRequestI request = null;
	Connection connection = null;

	public ResultListBuilder(QueryConfig config, QueryRequestI request,
			Connection connection) {
		this.config = config;
		this.request = request;
		this.connection = connection;
	}

	public ArrayList buildRows(HashMap result) throws Exception {
		int i = 0;
		ArrayList rows = new ArrayList();
		// Keys must run consecutively from "0": a gap adds a null, and keys at or beyond the map's
		// size are never read.
		for (i = 0; i < result.size(); i++) {
			rows.add(result.get(String.valueOf(i)));
		}

		return rows;
	}
}
