/*
 * Generates JavaBean source files for nine configuration tables in one run. It opens the TDTA
 * database connection and registers table-name prefixes to strip, then passes the connection,
 * target package, output directory and table list to DBTools.getBeanFromDB.
 */
package com.solretec.frame.tdta2.entity;

import com.solretec.frame.tdta2.Config;
import com.solretec.pub.db.DB;
import com.solretec.pub.db.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This program is to batch geneation bean class.
 */
public class Auto {

    public static void main(String[] args) throws SQLException, IOException, ClassNotFoundException {

        Connection conn = null;

        String packageName = null;

        String path = null;

        //表移除前缀数组名，数据生成时去除前缀
        String[] tablePres = null;

        // Config is constructed before DB.getConnection is called, and the instance is not kept.
        new Config();

        //生成哪些表的bean！表名都是数据库表名，不要写Bean名称！
        String[] tableArray = new String[]{"T_PUB_DATASOURCE", "T_TDTA_ENUM",
                "T_TDTA_FILE_LOG", "T_TDTA_REL_ADAPTER", "T_TDTA_REPORT",
                "T_TDTA_RULE_FIELD", "T_TDTA_RULE_VARIABLE", "T_TDTA_TASK",
                "T_TDTA_TEMPLATE"};

        tablePres = new String[]{"T_PUB_", "T_TDTA_"};

        conn = DB.getConnection("TDTA");
        System.out.println(conn);

        //生成后的bean放哪里！
        path = "E:\\Workspace_maven2\\DynamicTextAdaptation\\src\\main\\java\\com\\catt\\frame\\tdta2\\entity";

        //生成的bean所属的包名
        packageName = "com.solretec.frame.tdta2.entity";

        System.out.println(path);
        // Must run before getBeanFromDB, the step in which the prefixes are removed from the table
        // names.
        DBTools.addRemoveTablePre(tablePres);
        //真正开始生成
        DBTools.getBeanFromDB(conn, packageName, path, tableArray);
        System.out.println("success");

    }

}
