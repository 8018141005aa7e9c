/*
 * Loads one task's adaptation configuration from the database when constructed. It reads the task
 * row and its adapter relations, then for each enabled relation the template, field rules,
 * variable rules, report settings and data source. Per-template data go into maps keyed by
 * template name, and the templates are then sorted by level. Both constructors run init, so a
 * constructed instance is either fully loaded or an exception was thrown.
 */
package com.solretec.frame.tdta2.entity;

import com.solretec.frame.tdta2.dao.ConfDao;
import com.solretec.frame.tdta2.exception.TdtaInitRuleExecption;
import com.solretec.pub.connector.bean.DataSourceBean;
import com.solretec.util.lang.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * 描述文本适配程序中主业务类，描述的是自己要适配的内容
 * 以及相应的数据库配置信息。
 */
public class AllRule extends TimerTask {

    private static final Logger LOG = LoggerFactory.getLogger(AllRule.class);

    private String taskName = null;

    private String adapterName = null;

    private Task task = null;

    /**
     * Holds every relation returned for the adapter, including disabled ones; only relations with
     * enable equal to 1 feed the template and rule collections.
     */
    private List<RelAdapter> relAdapters = new ArrayList<>();

    /**
     * After init this is in ascending template level, with one entry per enabled relation, so a
     * template named by two relations appears twice.
     */
    private List<Template> templates = new ArrayList<Template>();

    /**
     * Keyed by template name; a template whose field rules come back null gets no key, so get
     * returns null for it, and the same holds for ruleVariables and reports.
     */
    private Map<String, List<RuleField>> ruleFields = new HashMap<String, List<RuleField>>();

    private Map<String, List<RuleVariable>> ruleVariables = new HashMap<String, List<RuleVariable>>();

    private Map<String, List<Report>> reports = new HashMap<String, List<Report>>();

    private Map<String, DataSourceBean> datasources = new HashMap<String, DataSourceBean>();

    // 是否同时启动刷新线程。默认不刷新。
    protected boolean reflash = false;

    // 刷新周期，默认为60。
    protected long reflashPeriod = 60;

    protected Timer timer;

    protected Object fileLock = new Object();

    /**
     * Set to null when init finishes, so getConn returns null on a constructed instance unless
     * setConn is called afterwards.
     */
    private Connection conn = null;

    /**
     * 初始化时指定任务名称。
     *
     * @param taskName
     * @throws TdtaInitRuleExecption
     * @throws SQLException
     */
    public AllRule(String taskName) throws TdtaInitRuleExecption, SQLException {
        this.taskName = taskName;
        init();
    }

    /**
     * 构造方法中，利用传入的数据库连接创建对象。
     *
     * @param conn
     * @param taskName
     * @throws TdtaInitRuleExecption
     * @throws SQLException
     */
    public AllRule(Connection conn, String taskName) throws TdtaInitRuleExecption, SQLException {
        this.taskName = taskName;
        this.conn = conn;
        init();
    }

    /**
     * 初始化创建对象。连接为空或已关闭时重新获取连接，
     * 加载结束后（成功或失败）关闭该连接。
     *
     * @throws TdtaInitRuleExecption
     * @throws SQLException
     */
    private void init() throws TdtaInitRuleExecption, SQLException {

        // A connection is fetched only when none is given or it is closed. Either way the
        // connection used is passed to ConfDao.closeConn at the end, which leaves open the one
        // the caller gave to ConfDao.setConn.
        if (conn == null || conn.isClosed()) {
            conn = ConfDao.getConn();
        }

        // Every exception below, configuration errors included, still reaches the finally block;
        // because the constructor rethrows, no partly loaded instance reaches the caller.
        try { // 加载失败时也在finally中关闭连接
        //获取任务的规则信息及其他基本信息

        task = ConfDao.getTask(conn, taskName);

        if (task == null) {
            throw new TdtaInitRuleExecption("找不到任务配置:" + taskName);
        }
        // Only 0 counts as disabled here; any other value, such as 1 or 2, lets loading go on.
        if (task.getEnable() == 0) {
            throw new TdtaInitRuleExecption(taskName + "任务数据库配置不启动");
        }

        adapterName = task.getAdapterName();

        relAdapters = ConfDao.getRelAdapters(conn, adapterName);
        // A null or empty relation list is an error, but a list whose relations are all disabled
        // passes and leaves templates empty.
        if (relAdapters == null || relAdapters.size() == 0) {
            throw new TdtaInitRuleExecption("适配关系配置错误:" + adapterName);
        }

        for (RelAdapter rel : relAdapters) {

            int enable = rel.getEnable();

            // Unlike the task check, a relation needs exactly 1: a relation with enable 2 is
            // skipped while a task with enable 2 is accepted.
            if (enable != 1) {
                continue;
            }

            String templateName = rel.getTemplateName();

            Template temp = ConfDao.getTemplate(conn, templateName);

            // A missing template stops the whole load, whereas missing field, variable or report
            // rules only log a warning.
            if (temp == null) {
                throw new TdtaInitRuleExecption("模板配置错误，找不到模板:" + templateName);
            }

            templates.add(temp);

            List<RuleField> fields = ConfDao.getRuleFields(conn, templateName);

            if (fields == null) {
                LOG.warn("字段规则配置错误，找不到模板:" + templateName + "的字段规则");
            } else {
                // If two enabled relations name the same template, the later put replaces the
                // earlier list.
                ruleFields.put(templateName, fields);
            }


            List<RuleVariable> variables = ConfDao.getRuleVariables(conn, templateName);

            if (variables == null) {
                LOG.warn("变量规则配置错误，找不到模板:" + templateName + "的变量规则");
            } else {
                ruleVariables.put(templateName, variables);
            }

            List<Report> res = ConfDao.getReports(conn, templateName);

            if (res == null) {
                LOG.warn("上报方式配置错误，找不到模板:" + templateName + "的上报规则");
            } else {
                reports.put(templateName, res);
            }


            //获取模板对应的数据源类型

            String dsid = rel.getDataSourceId();

            // Data sources are optional: with no id the relation still keeps its template and
            // rules, and only the data source lookup is skipped.
            if (StringUtils.isEmpty(dsid)) {
                LOG.info("{}适配器模板{}没有配置数据源", adapterName, templateName);
                continue;
            }

            DataSourceBean ds = ConfDao.getDataSourceBean(conn, dsid);

            // An id that is set but not found is an error, unlike an empty id.
            if (ds == null) {
                throw new TdtaInitRuleExecption("数据源配置错误，配置文件中找不到模板:" + templateName + "的数据源:" + dsid);
            }
            //数据将用作业务进行处理
            datasources.put(templateName, ds);
        }

        //按照顺序排序

        sortTemplateByLevel(templates);
        } finally {
            ConfDao.closeConn(conn);
            conn = null;
        }

    }

    /**
     * 按照模板层级简单排序，逐步处理，不考虑父亲关系。
     *
     * @param templates
     */
    private void sortTemplateByLevel(List<Template> templates) {

        // Integer.compare avoids the overflow that subtracting two levels could cause.
        Comparator<Template> comparator = new Comparator<Template>() {
            @Override
            public int compare(Template o1, Template o2) {
                return Integer.compare(o1.getTemplateLevel(), o2.getTemplateLevel());
            }
        };
        // Collections.sort is stable, so templates of equal level keep relation order: levels 2,
        // 1, 2 from relations A, B, C become B, A, C.
        Collections.sort(templates, comparator);
    }


    @Override
    public void run() {


    }

    /**
     * Lists every field by reflection, including the nested task, rule lists and data source
     * beans, through their own toString.
     */
    @Override
    public String toString() {
        //返回类的属性信息
        return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
    }

    /**
     * Loads the task named skw_task1 with a connection from ConfDao and prints it; configuration
     * errors surface as the thrown exception.
     */
    public static void main(String[] args) throws TdtaInitRuleExecption, SQLException {
        System.out.println(new AllRule("skw_task1"));
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public List<RelAdapter> getRelAdapters() {
        return relAdapters;
    }

    public void setRelAdapters(List<RelAdapter> relAdapters) {
        this.relAdapters = relAdapters;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * Replacing the list skips the level sort that init applies.
     */
    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    public Map<String, List<RuleField>> getRuleFields() {
        return ruleFields;
    }

    public void setRuleFields(Map<String, List<RuleField>> ruleFields) {
        this.ruleFields = ruleFields;
    }

    public Map<String, List<RuleVariable>> getRuleVariables() {
        return ruleVariables;
    }

    public void setRuleVariables(Map<String, List<RuleVariable>> ruleVariables) {
        this.ruleVariables = ruleVariables;
    }

    public Map<String, List<Report>> getReports() {
        return reports;
    }

    public void setReports(Map<String, List<Report>> reports) {
        this.reports = reports;
    }

    public Map<String, DataSourceBean> getDatasources() {
        return datasources;
    }

    public void setDatasources(Map<String, DataSourceBean> datasources) {
        this.datasources = datasources;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }


}
