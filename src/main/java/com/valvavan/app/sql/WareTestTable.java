package com.valvavan.app.sql;

/**
 * 课件考题表
 */
public class WareTestTable {
    /**
     * 表 名
     */
    public static final String TABLE_NAME = "ware_test";

    /**
     * 课件考题id
     */
    public static final String TEST_ID = "test_id";

    /**
     * 课件id
     */
    public static final String WARE_ID = "ware_id";

    /**
     * 考题类型
     * 1 课前
     * 2课中
     * 3课后
     */
    public static final String TEST_TYPE = "test_type";

    /**
     * 课件考试时间
     */
    public static final String TIMER = "timer";

    /**
     * 课件退出考试返回时间
     */
    public static final String RETURN_TIMER = "return_timer";
}
