package com.lhw.qo.util;

/**
 * system parameters, set when the service starts.
 */
public class SysPara {
	/** database type: mysql, mssql or access */
	public static String dbType = null;
}
