package com.lhw.qo.query.exception;

/**
 * thrown when a query cannot be built or run.
 */
public class QueryExecuterException extends Exception {
	public QueryExecuterException(String message) {
		super(message);
	}
}
