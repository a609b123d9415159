package app.query;

import java.sql.ResultSet;

/**
 * runs a configured query.
 */
public interface QueryExecutable {
    public abstract ResultSet execute() throws Exception;
}
