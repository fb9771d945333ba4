/*
 * Holds the table name and column names of the user district table as constants;
 * DBHelper.onUpgrade drops the table by this name.
 */
package com.valvavan.app.sql;

/**
 * 用户行政区县表,用于中国区用户选择地址
 *
 */
public class UserDistrict {

    public static final String TABALE_NAME = "USER_DISTRICT";

    /**
     * 主键，自增
     */
    public static final String ID = "_ID";

    /**
     * ID
     */
    public static final String DISTRICT_ID = "DISTRICT_ID";

    /**
     * 名称
     */
    public static final String DISTRICT_NAME = "DISTRICT_NAME";

    /**
     * 上级ID,(0-省/直辖 1—市/直辖区 2—区县)
     */
    public static final String PARENT_ID = "PARENT_ID";

}
