/*
 * Maps one row of T_ISP_TRANSLATE, which pairs an adapter class name with a translate class name.
 * SQL_QUERY aliases each column to the property name here, so a row can be copied onto the bean by
 * name.
 */
package com.solretec.frame.isp.bean;

/**
 * T_ISP_TRANSLATE
 */
public class TranslateBean {
    /**
     * Keep each quoted alias identical to its property name, case included.
     */
    public static final String SQL_QUERY = "SELECT I_ID AS \"id\", S_EN_NAME AS \"enName\", S_ADAPTER_CLASS AS \"adapterClass\", S_TRANSLATE_CLASS AS \"translateClass\" FROM T_ISP_TRANSLATE";

    private Integer id;

    private String enName;

    private String adapterClass;

    private String translateClass;

    /**
     * Prints the database column names as labels, not the property names.
     */
    @Override
    public String toString() {
        return "T_ISP_TRANSLATE [I_ID=" + this.id + ", S_EN_NAME=" + this.enName + ", S_ADAPTER_CLASS=" + this.adapterClass + ", S_TRANSLATE_CLASS="
                + this.translateClass + "]";
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEnName() {
        return this.enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getAdapterClass() {
        return this.adapterClass;
    }

    public void setAdapterClass(String adapterClass) {
        this.adapterClass = adapterClass;
    }

    public String getTranslateClass() {
        return this.translateClass;
    }

    public void setTranslateClass(String translateClass) {
        this.translateClass = translateClass;
    }
}
