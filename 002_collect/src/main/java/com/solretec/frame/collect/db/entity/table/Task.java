/*
 * Holds one T_CF_TASK row and loads such rows. find selects the ten listed columns and adds an
 * optional WHERE condition. It turns each row into a Task with DBTools.getObjectValue and stops at
 * maxRows. Only the columns named in the SELECT reach the mapping, so a new field needs its column
 * added there too.
 */
package com.solretec.frame.collect.db.entity.table;

import com.solretec.pub.db.DBTools;
import com.solretec.pub.db.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of T_CF_TASK (采集任务). Columns map to fields by DBTools.getObjectValue.
 */
public class Task
{
	/**
	 * Returns null when conn is null. A maxRows of 0 or below means no limit.
	 */
	public static List<Task> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		if (conn == null)
		{
			return null;
		}
		List<Task> list = new ArrayList<Task>();
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			// The trailing space keeps the next part from running into this one, and FROM
			// T_CF_TASK likewise ends with a space before WHERE.
			sb.append("SELECT S_TASK_ID, S_CLAZZ, S_CODE, S_IP, I_PORT, S_TIMER, S_URL, ");
			sb.append("S_PARAMS, I_COLLECTOR_CONF_ID, I_ACTIVATE FROM T_CF_TASK ");
			if (whereClause != null)
			{
				// whereClause is raw SQL without the WHERE keyword; null selects every row.
				sb.append("WHERE " + whereClause);
			}

			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next())
			{
				Task obj = (Task) DBTools.getObjectValue(rs, Task.class);
				list.add(obj);

				// Checked after each add, so with maxRows 3 the loop ends as the third task is
				// added.
				if (maxRows > 0 && list.size() == maxRows)
				{
					break;
				}
			}
		}
		finally
		{
			// The caller's connection is left open; only the result set and statement made here
			// are closed.
			DBUtils.close(rs);
			DBUtils.close(stm);
		}

		return list;
	}

	public Task()
	{
		super();
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void setClazz(String clazz)
	{
		this.clazz = clazz;
	}

	public String getClazz()
	{
		return clazz;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getIp()
	{
		return ip;
	}

	public void setPort(Integer port)
	{
		this.port = port;
	}

	public Integer getPort()
	{
		return port;
	}

	public void setTimer(String timer)
	{
		this.timer = timer;
	}

	public String getTimer()
	{
		return timer;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setParams(String params)
	{
		this.params = params;
	}

	public String getParams()
	{
		return params;
	}

	public void setCollectorConfId(Integer collectorConfId)
	{
		this.collectorConfId = collectorConfId;
	}

	public Integer getCollectorConfId()
	{
		return collectorConfId;
	}

	public void setActivate(Integer activate)
	{
		this.activate = activate;
	}

	public Integer getActivate()
	{
		return activate;
	}

	private String taskId;
	private String clazz;
	private String code;
	private String ip;
	private Integer port;
	private String timer;
	private String url;
	private String params;
	private Integer collectorConfId;
	private Integer activate;
}
