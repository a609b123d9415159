package com.lhw.qo.util;

import com.lhw.qo.query.exception.QueryExecuterException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * one query of the xml configuration file, found by its id:
 * <blockquote><pre>
 * &lt;queries&gt;&lt;query id=".."&gt;
 *   &lt;query_type&gt;, &lt;statement&gt;, &lt;order_by&gt;, other values,
 *   &lt;condition&gt;.. and &lt;field&gt;.., each a list of child elements
 * </pre></blockquote>
 */
public class QueryConfig {
	Element query = null;
	NodeList conditions = null;
	NodeList fields = null;
	int conditionIndex = -1;
	int fieldIndex = -1;

	public QueryConfig(InputStream in, String qid) throws Exception {
		NodeList queries = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(in).getElementsByTagName("query");
		for (int i = 0; i < queries.getLength(); i++) {
			Element e = (Element) queries.item(i);
			if (e.getAttribute("id").equals(qid)) {
				query = e;
			}
		}
		if (query == null) {
			throw new QueryExecuterException("no query configured for qid=" + qid);
		}
		conditions = query.getElementsByTagName("condition");
		fields = query.getElementsByTagName("field");
	}

	/**
	 * text of the first child element of the given name, null when absent.
	 */
	private static String childText(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return n.getTextContent();
			}
		}
		return null;
	}

	public String getValue(String name) {
		return childText(query, name);
	}

	public String getQueryString() {
		return getValue("statement");
	}

	public String getOrderByString() {
		String s = getValue("order_by");
		return s == null ? "" : s;
	}

	public void beginGetCondition() {
		conditionIndex = -1;
	}

	/**
	 * the next condition, made current; null after the last.
	 */
	public Element fetchOneCondition() {
		if (conditionIndex < conditions.getLength()) {
			conditionIndex++;
		}
		return (Element) conditions.item(conditionIndex);
	}

	public void endGetCondition() {
		conditionIndex = -1;
	}

	public String getConditionValue(String name) {
		return childText(conditions.item(conditionIndex), name);
	}

	public String getConditionCode() {
		return getConditionValue("code");
	}

	public String getConditionId() {
		return getConditionValue("id");
	}

	public String getConditionType() {
		return getConditionValue("type");
	}

	public String getConditionExpr() {
		return getConditionValue("expr");
	}

	public void beginGetField() {
		fieldIndex = -1;
	}

	/**
	 * the next field, made current; null after the last.
	 */
	public Element fetchOneField() {
		if (fieldIndex < fields.getLength()) {
			fieldIndex++;
		}
		return (Element) fields.item(fieldIndex);
	}

	public void endGetField() {
		fieldIndex = -1;
	}

	public String getFieldValue(String name) {
		return childText(fields.item(fieldIndex), name);
	}

	public String getFieldCode() {
		return getFieldValue("code");
	}
}
