/*
 * Holds one row of T_CF_COLLECTOR_CONFIG as an id and a config text. find loads such rows: it
 * builds the query, lets DBTools fill one object per row, and closes what it opened.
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
 * Row of T_CF_COLLECTOR_CONFIG (采集器启动配置, S_CONFIG is a JSON text).
 */
public class CollectorConfig
{
	/**
	 * Returns null when conn is null. A maxRows of 0 or below means no limit.
	 */
	public static List<CollectorConfig> find(Connection conn, String whereClause, int maxRows) throws Exception
	{
		if (conn == null)
		{
			return null;
		}
		List<CollectorConfig> list = new ArrayList<CollectorConfig>();
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT I_ID, S_CONFIG FROM T_CF_COLLECTOR_CONFIG ");
			if (whereClause != null)
			{
				// The condition is added as raw SQL after WHERE, so pass it without the keyword,
				// or pass null for all rows.
				sb.append("WHERE " + whereClause);
			}

			stm = conn.createStatement();
			rs = stm.executeQuery(sb.toString());
			while (rs.next())
			{
				CollectorConfig obj = (CollectorConfig) DBTools.getObjectValue(rs, CollectorConfig.class);
				list.add(obj);

				// With maxRows 2, the loop stops right after the second object and leaves any
				// further rows unread.
				if (maxRows > 0 && list.size() == maxRows)
				{
					break;
				}
			}
		}
		finally
		{
			// Closed in finally, so a failing query or mapping still releases the result set and
			// statement; conn itself stays open.
			DBUtils.close(rs);
			DBUtils.close(stm);
		}

		return list;
	}

	public CollectorConfig()
	{
		super();
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getId()
	{
		return id;
	}

	public void setConfig(String config)
	{
		this.config = config;
	}

	public String getConfig()
	{
		return config;
	}

	private Integer id;
	private String config;
}
