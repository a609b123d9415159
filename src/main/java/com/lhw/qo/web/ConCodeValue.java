package com.lhw.qo.web;

/**
 * a condition's code and the value it was given, kept for the page in con_al.
 */
public class ConCodeValue {
	String code = null;
	String value = null;

	public ConCodeValue(String code, String value) {
		this.code = code;
		this.value = value;
	}
}
