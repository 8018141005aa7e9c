/*
 * Reports like its parent, but sets the data source's pool to proxool before connecting.
 */
package com.solretec.frame.tdta2.report.impl;

import com.solretec.pub.connector.bean.DataSourceBean;

public class InsertDBByProxool extends InsertDB {

	@Override
	public DataSourceBean dealConnection(DataSourceBean ds) {
		ds.setPool("proxool");
		return ds;
	}
}
