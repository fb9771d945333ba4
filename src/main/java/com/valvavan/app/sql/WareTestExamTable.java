package com.valvavan.app.sql;

/**
 * 下载课件习题表
 *
 */
public class WareTestExamTable {
    /**
     * 表 名
     */
    public static String TABLE_NAME = "ware_test_exam";

    /**
     * 答案
     */
    public static String ANSWER = "answer";

    /**
     * 课件考题id
     */
    public static String TEST_ID = "test_id";

    /**
     * 课件id
     */
    public static String WARE_ID = "ware_id";

    /**
     * 题目id
     */
    public static String QUESTION_ID = "question_id";

    /**
     * 问题标题
     */
    public static String QUESTION_TITLE = "question_title";

    /**
     * 原因
     */
    public static String REASON = "reason";

    /**
     * 问题选项内容
     */
    public static String OPTION_CONTENT = "option_content";

    /**
     * 问题选项值
     */
    public static String OPTION_VALUE = "option_value";
}
