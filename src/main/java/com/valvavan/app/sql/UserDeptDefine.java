/*
 * Holds the table name and column names of the user department table as constants;
 * DBHelper.onUpgrade drops the table by this name.
 */
package com.valvavan.app.sql;

/**
 * 用户科室实体
 *
 */
public class UserDeptDefine {

    public static final String TABALE_NAME = "USER_DEPT_DEFINE";

    /**
     * 主键，自增
     */
    public static final String ID = "_ID";

    /**
     * ID
     */
    public static final String DEPT_ID = "DEPT_ID";

    /**
     * 名称
     */
    public static final String DEPT_NAME = "DEPT_NAME";

    /**
     * 科室ID
     */
    public static final String DEPT2_ID = "DEPT2_ID";

    /**
     * 科室名称
     */
    public static final String DEPT2_NAME = "DEPT2_NAME";

}
