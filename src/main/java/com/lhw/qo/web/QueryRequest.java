/*
 * Wraps the servlet request so the service can set parameters of its own. getParameter checks the
 * local map first and only then falls back to the client's value, and getQid reads through the
 * same lookup.
 */
package com.lhw.qo.web;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * QueryRequestI over an HttpServletRequest; a parameter set here hides the client's.
 */
public class QueryRequest implements QueryRequestI {
	HttpServletRequest request = null;
	HashMap parameters = new HashMap();

	public QueryRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getParameter(String name) {
		// containsKey is used rather than a null check, so a name set to null still hides the
		// client's value and returns null.
		if (parameters.containsKey(name)) {
			return (String) parameters.get(name);
		}
		return request.getParameter(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public String getQid() {
		return getParameter("qid");
	}
}
