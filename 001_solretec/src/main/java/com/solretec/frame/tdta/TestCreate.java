/*
 * Builds a complete in-memory rule set for one adapter: adapter settings, a template whose head
 * and tail patterns enclose each record, four field patterns, five variables and one insert
 * report. All of these are tied together by the template name "template1". createAllRule builds
 * the rule set through the private helpers. The report's datasource is read from the static
 * dbDriver, so setDbDriver has to be called before createAllRule, or the report gets null. The
 * remaining public methods only start worker threads and return at once, and main starts just the
 * file writer.
 */
package com.solretec.frame.tdta;

import com.solretec.frame.tdta.entity.Adapter;
import com.solretec.frame.tdta.entity.AllRule;
import com.solretec.frame.tdta.entity.Report;
import com.solretec.frame.tdta.entity.RuleField;
import com.solretec.frame.tdta.entity.RuleVariable;
import com.solretec.frame.tdta.entity.Template;

import java.util.ArrayList;
import java.util.List;

public class TestCreate {
	
	/**
	 * Shared by every call and read only by createReports; it stays null until setDbDriver is
	 * called.
	 */
	private static String dbDriver;

	public static void setDbDriver(String dbDriver) {
		TestCreate.dbDriver = dbDriver;
	}

	public static AllRule createAllRule(String adName){
		AllRule allRule = new AllRule();
		allRule.setAdapterName(adName);
		Adapter ad = new Adapter();
		ad.setAdapterName(adName);
		ad.setEnable(1);
		ad.setEncoding("gbk");
		ad.setFolder("tmpFile");
		ad.setMaxReadLine(10);
		// Matches the names WriteFile produces when its configured fileName is "testFile", e.g.
		// testFile0000000001.log, testFile0000000002.log.
		ad.setRuleFileName("^testFile.*\\.log$");
		ad.setTemplateName("template1");
		Template tmp = new Template();
		tmp.setTemplateName("template1");
		// "-+" matches one or more dashes, so these match the "--start--" and "--end--" lines that
		// WriteFile writes around each record.
		tmp.setRuleHead("-+start-+");
		tmp.setRuleTail("-+end-+");
		allRule.setAdapter(ad);
		allRule.setTemplateName("template1");
		allRule.setTemplate(tmp);
		allRule.setRuleFields(createRuleFields());
		allRule.setRuleVariables(createRuleVariables());
		allRule.setReports(createReports());
		return allRule;
	}
	private static List<Report> createReports(){
		List<Report> reports = new ArrayList<Report>();
		Report re1 = new Report();
		re1.setDatasource(dbDriver);
		// The column names in insertVariable are listed in the same order as the four ?
		// placeholders. A variable outside this list, such as S_DEPT, is not inserted.
		re1.setInsert("INSERT INTO T_USER(S_USER, S_PWD, I_AGE, D_DATE) VALUES (?, ?, ?, ?)");
		re1.setInsertVariable("S_USER,S_PWD,I_AGE,D_DATE");
		re1.setReportType(1);
		re1.setEnable(1);
		re1.setTemplateName("template1");
		reports.add(re1);
		return reports;
	}
	/**
	 * rv1 to rv4 each take their value from a field named in createRuleFields, with ruleType 1.
	 * rv5 instead has ruleType 2, a non-empty enumName and a fieldName that matches none of those
	 * fields.
	 */
	private static List<RuleVariable> createRuleVariables(){
		List<RuleVariable> ruleVariables = new ArrayList<RuleVariable>();
		RuleVariable rv1 = new RuleVariable();
		rv1.setVariableName("S_USER");
		rv1.setVariableType(1);
		rv1.setRuleType(1);
		rv1.setFieldName("user");
		rv1.setEnumName("");
		ruleVariables.add(rv1);
		RuleVariable rv2 = new RuleVariable();
		rv2.setVariableName("S_PWD");
		rv2.setVariableType(1);
		rv2.setFieldName("pwd");
		rv2.setEnumName("");
		rv2.setRuleType(1);
		ruleVariables.add(rv2);
		RuleVariable rv3 = new RuleVariable();
		rv3.setVariableName("D_DATE");
		rv3.setVariableType(3);
		rv3.setFieldName("date");
		rv3.setEnumName("");
		rv3.setRuleType(1);
		ruleVariables.add(rv3);
		RuleVariable rv4 = new RuleVariable();
		rv4.setVariableName("I_AGE");
		rv4.setVariableType(2);
		rv4.setFieldName("age");
		rv4.setEnumName("");
		rv4.setRuleType(1);
		ruleVariables.add(rv4);
		RuleVariable rv5 = new RuleVariable();
		rv5.setVariableName("S_DEPT");
		rv5.setVariableType(1);
		rv5.setFieldName("100");
		rv5.setEnumName("DEPT");
		rv5.setRuleType(2);
		ruleVariables.add(rv5);
		return ruleVariables;
	}
	/**
	 * Each pattern captures the rest of the line after "name=". For "age=27\r\n" the group is
	 * "27". Inside the brackets '|' is a literal, so a '|' also ends the capture.
	 */
	private static List<RuleField> createRuleFields(){
		List<RuleField> ruleFields = new ArrayList<RuleField>();
		RuleField rf1 = new RuleField();
		rf1.setFieldName("user");
		rf1.setFieldType("String");
		rf1.setRuleField("user=([^\n|\r]*)");
		rf1.setTemplateName("template1");
		ruleFields.add(rf1);
		RuleField rf2 = new RuleField();
		rf2.setFieldName("pwd");
		rf2.setFieldType("String");
		rf2.setRuleField("pwd=([^\n|\r]*)");
		rf2.setTemplateName("template1");
		ruleFields.add(rf2);
		RuleField rf3 = new RuleField();
		rf3.setFieldName("date");
		rf3.setFieldType("String");
		rf3.setRuleField("date=([^\n|\r]*)");
		rf3.setTemplateName("template1");
		ruleFields.add(rf3);
		RuleField rf4 = new RuleField();
		rf4.setFieldName("age");
		rf4.setFieldType("String");
		rf4.setRuleField("age=([^\n|\r]*)");
		rf4.setTemplateName("template1");
		ruleFields.add(rf4);
		return ruleFields;
	}
	public static void writeFile(){
		WriteFile write = new WriteFile();
		write.start();
	}
	/**
	 * Note the argument order is (sint, sDate) here but (sDate, sInt) in addReport. Each call
	 * starts a new thread.
	 */
	public static void addAdapted(Object sint,Object sDate){
		AddAdaptedQueue add = new AddAdaptedQueue();
		add.setsInt(sint);
		add.setsDate(sDate);
		add.start();
	}
	public static void addReport(Object sDate,Object sInt){
		AddReportQueue add = new AddReportQueue();
		add.setsDate(sDate);
		add.setsInt(sInt);
		add.start();
	}
	public static void main(String [] args){
		writeFile();
	}
}
