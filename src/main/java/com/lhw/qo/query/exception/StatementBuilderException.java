package com.lhw.qo.query.exception;

/**
 * thrown when the configuration does not make a valid statement.
 */
public class StatementBuilderException extends Exception {
	public StatementBuilderException(String message) {
		super(message);
	}
}
