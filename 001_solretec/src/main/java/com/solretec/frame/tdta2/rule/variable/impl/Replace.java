/*
 * Rule-variable handler that returns null for every input, whatever map, field or parameter it is
 * given.
 */
package com.solretec.frame.tdta2.rule.variable.impl;

import com.solretec.frame.tdta2.rule.variable.IRuleVariable;

import java.util.Map;

public class Replace implements IRuleVariable {

	@Override
	public Object  handle(Map<String, Object> map, String fieldName, String classParam, Map<String, Object> data) {
		return null;
	}

}
