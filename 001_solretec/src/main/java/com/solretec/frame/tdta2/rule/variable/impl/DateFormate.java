/*
 * Reformats a date string from the row: classParam is the source pattern, and the result is always
 * text in the yyyy-MM-dd HH:mm:ss.SSS pattern. A pattern containing MMM is parsed with the English
 * locale, so abbreviated month names such as "Jan" match whatever the default locale is. Parse
 * errors propagate to the caller.
 */
package com.solretec.frame.tdta2.rule.variable.impl;

import com.solretec.frame.tdta2.rule.variable.IRuleVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormate implements IRuleVariable {

	@Override
	public Object handle(Map<String, Object> fieldMap, String fieldName, String classParam,
			Map<String, Object> variableMap) throws Exception {
		// Throws NullPointerException if the field is absent or null.
		String value = fieldMap.get(fieldName).toString();
		Locale local = null;
		if (classParam.contains("MMM")) {
			local = Locale.ENGLISH;
		} else {
			local = Locale.getDefault();
		}
		SimpleDateFormat df = new SimpleDateFormat(classParam, local);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = null;
		date = df.parse(value);
		df.format(date);
		return format.format(date);
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		// Demo that parses an English month-name timestamp with a 12-hour clock and an AM/PM
		// marker.
		String strDate = "Jan 31 2007 11:12:02:000AM";
		String fieldName = "strDate";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(fieldName, strDate);
		String classParam = "MMM dd yyyy hh:mm:ss:SSSa";
		DateFormate df = new DateFormate();
		Map<String, Object> data = null;
		Object newdate = df.handle(map, fieldName, classParam, data);
		System.out.println(newdate);
		
		strDate = "2014-05-24 27:05";
		fieldName = "strDate";
		 map = new HashMap<String, Object>();
		map.put(fieldName, strDate);
		classParam = "yyyy-mm-dd mm:ss";
		 df = new DateFormate();
		 newdate = df.handle(map, fieldName, classParam, data);
		System.out.println(newdate);
	}

}
