/*
 * Contract for handlers that derive a value from a row's fields, a field name, a parameter and
 * variables.
 */
package com.solretec.frame.tdta2.rule.variable;

import java.util.Map;

/**
 * 业务变量接口
 */

public interface IRuleVariable {

	public abstract Object handle(Map<String, Object> fieldMap, String fieldName, String classParam,
			Map<String, Object> variableMap) throws Exception;

}
