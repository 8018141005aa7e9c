/*
 * Maps one row of T_ISP_FILTER, which pairs an adapter class name with a filter class name and a
 * sort position. SQL_QUERY aliases each column to the matching property name here, so a row can be
 * copied onto the bean by name. compareTo puts filters in ascending filterSort order.
 */
package com.solretec.frame.isp.bean;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * T_ISP_FILTER
 */
public class FilterBean implements Comparable<FilterBean> {

    /**
     * Each quoted alias must match a property name exactly, case included. Renaming a property
     * therefore means changing its alias too.
     */
    public static final String SQL_QUERY = "SELECT I_ID AS \"id\", S_EN_NAME AS \"enName\", S_ADAPTER_CLASS AS \"adapterClass\", S_FILTER_CLASS AS \"filterClass\", I_FILTER_SORT AS \"filterSort\" FROM T_ISP_FILTER";

    private Integer id;

    private String enName;

    private String adapterClass;

    private String filterClass;

    private Integer filterSort;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getEnName() {
        return this.enName;
    }

    public void setAdapterClass(String adapterClass) {
        this.adapterClass = adapterClass;
    }

    public String getAdapterClass() {
        return this.adapterClass;
    }

    public void setFilterClass(String filterClass) {
        this.filterClass = filterClass;
    }

    public String getFilterClass() {
        return this.filterClass;
    }

    public void setFilterSort(Integer filterSort) {
        this.filterSort = filterSort;
    }

    public Integer getFilterSort() {
        return this.filterSort;
    }

	/**
	 * Integer.compare cannot overflow the way subtracting the two values could. Both filterSort
	 * values must be non-null, because unboxing a null throws NullPointerException. Sorting beans
	 * with sorts 3, 1 and 2 yields 1, 2, 3.
	 */
	@Override
	public int compareTo(FilterBean filter) {
		return Integer.compare(this.filterSort.intValue(), filter.getFilterSort().intValue());
	}

	@Override
    public String toString() {
        return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).toString();
    }
}
