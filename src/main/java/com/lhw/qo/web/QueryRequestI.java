package com.lhw.qo.web;

import javax.servlet.http.HttpSession;

/**
 * a query request: the client's parameters, which the service may set anew.
 */
public interface QueryRequestI {
	public abstract String getParameter(String name);

	public abstract void setParameter(String name, String value);

	public abstract void setAttribute(String name, Object value);

	public abstract HttpSession getSession();

	public abstract String getQid();
}
