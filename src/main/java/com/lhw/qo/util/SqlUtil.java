package com.lhw.qo.util;

/**
 * turns Access-style sql functions into their SQL Server forms.
 */
public class SqlUtil {
	public static String a2sql4null(String sql) {
		return sql.replaceAll("(?i)\\bnz\\(", "isnull(");
	}

	public static String a2sql4mid(String sql) {
		return sql.replaceAll("(?i)\\bmid\\(", "substring(");
	}

	public static String a2sql4int(String sql) {
		return sql.replaceAll("(?i)\\bint\\(", "floor(");
	}
}
