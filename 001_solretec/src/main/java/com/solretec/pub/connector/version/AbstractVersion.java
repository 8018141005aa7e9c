package com.solretec.pub.connector.version;

import com.solretec.pub.conf2.MultipleUtilityConf;
import com.solretec.pub.connector.bean.VersionBean;
import com.solretec.pub.db.DB;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentException;

/**
 * 版本信息的共用部分：子类在静态块中设置这些字段并用addVersion登记各版本。
 * BaseVersion以实例方法show、Version以静态方法show调用run。
 * 选项：-u/-U 依次执行所列的升级脚本（相同的只执行一次）；-r/-R 倒序执行回滚脚本；其他只打印版本历史。
 * 脚本的数据源从工作目录 conf/ 下的XML配置中按ID查找。
 */
public abstract class AbstractVersion {
	protected static String procName;
	protected static String projectNote;
	protected static String teamName;
	protected static String defDataSourceId;
	protected static String supportScriptName;
	protected static String scriptCharset = "UTF-8";
	protected static List<VersionBean> versions = new ArrayList<VersionBean>();

	protected static void addVersion(VersionBean vb) {
		versions.add(vb);
	}

	protected static void run(String[] args) {
		// Only the first argument counts, matched case-insensitively; with no argument the history
		// is only printed.
		String opt = args == null || args.length == 0 ? "" : args[0];
		System.out.println(print());
		if ("-u".equalsIgnoreCase(opt)) {
			Set<String> done = new LinkedHashSet<String>();
			for (VersionBean vb : versions) {
				for (String[] s : vb.getUpdateScripts()) {
					// The id|path key skips a pair already run in this call, for example one
					// script listed by two versions.
					if (done.add(s[0] + "|" + s[1])) {
						runScript(s[0], s[1]);
					}
				}
			}
		} else if ("-r".equalsIgnoreCase(opt)) {
			Set<String> done = new LinkedHashSet<String>();
			// Both loops count down, so v1 rollback [a, b] and v2 rollback [c] run as c, b, a.
			for (int i = versions.size() - 1; i >= 0; i--) {
				List<String[]> scripts = versions.get(i).getRollbackScripts();
				for (int j = scripts.size() - 1; j >= 0; j--) {
					String[] s = scripts.get(j);
					if (done.add(s[0] + "|" + s[1])) {
						runScript(s[0], s[1]);
					}
				}
			}
		}
	}

	/**
	 * 执行一个脚本：语句以行尾的分号结束，以--开头的行为注释
	 */
	private static void runScript(String dataSourceId, String script) {
		System.out.println("执行脚本[" + dataSourceId + "]：" + script);
		Connection conn = null;
		int ok = 0;
		int fail = 0;
		try {
			// Configuration is reloaded before every script; re-adding a file replaces its stored
			// document, so repeated loads do not pile up.
			loadConf();
			List<String> lines = Files.readAllLines(new File(script).toPath(), Charset.forName(scriptCharset));
			conn = DB.getConnection(dataSourceId);
			StringBuilder sql = new StringBuilder();
			for (String line : lines) {
				String t = line.trim();
				// A '--' line is skipped even when it sits inside a multi-line statement.
				if (t.startsWith("--") || t.length() == 0) {
					continue;
				}
				sql.append(line).append('\n');
				// A statement ends only at a line ending in ';', and that final ';' is cut off
				// before execution; text after the last ';' is never run.
				if (t.endsWith(";")) {
					String s = sql.toString().trim();
					sql.setLength(0);
					try {
						DB.update(conn, s.substring(0, s.length() - 1));
						ok++;
					} catch (Exception e) {
						// A failing statement is counted and the next one still runs; an error
						// reading the file or connecting ends only this script.
						fail++;
						System.out.println("语句执行失败：" + e.getMessage());
					}
				}
			}
			System.out.println("完成：成功" + ok + "条，失败" + fail + "条");
		} catch (Exception e) {
			System.out.println("脚本执行失败：" + e);
		} finally {
			// Also runs when no connection was opened, since DB.close accepts null.
			DB.close(conn);
		}
	}

	private static void loadConf() throws IOException, DocumentException {
		File[] files = new File("conf").listFiles();
		// listFiles returns null when conf is missing or is not a directory.
		if (files == null) {
			throw new IOException("目录conf不存在：" + new File("conf").getAbsolutePath());
		}
		MultipleUtilityConf conf = new MultipleUtilityConf(AbstractVersion.class);
		for (File f : files) {
			// Files named logback* are skipped; any other XML that fails to parse throws here and
			// aborts the current script.
			if (f.getName().endsWith(".xml") && !f.getName().startsWith("logback")) {
				conf.addXMLFile(f);
			}
		}
	}

	/**
	 * 版本历史
	 */
	protected static String print() {
		StringBuilder sb = new StringBuilder();
		// An unset field prints as null, which is what StringBuilder.append does with a null
		// String.
		sb.append("程序：").append(procName).append("\n说明：").append(projectNote).append("\n团队：").append(teamName);
		for (VersionBean vb : versions) {
			sb.append("\n----------------------------------------\n版本：").append(vb.getVer()).append("  发布时间：")
					.append(vb.getReleaseTime()).append("  作者：").append(vb.getAuthor()).append("  脚本版本：")
					.append(vb.getScriptVersion()).append("\n修改内容：").append(vb.getLastModifyContent());
			if (vb.getUpdateStep() != null) {
				sb.append("\n升级步骤：").append(vb.getUpdateStep());
			}
			if (vb.getVerifyStep() != null) {
				sb.append("\n验证步骤：").append(vb.getVerifyStep());
			}
		}
		return sb.toString();
	}
}
