/*
 * Holds the SQLite table name and column names of the cart table as string constants, so code that
 * queries or drops the table uses the same identifiers.
 */
package com.valvavan.app.sql;

public class Cart {

    /**
     * DBHelper.onUpgrade drops the table by this name, so it must match the name the asset script
     * creates. Otherwise the drop finds nothing and the old table stays.
     */
    public static final String TABALE_NAME = "Cart";

    /**
     * 主键，自增
     *
     */
    public static final String ID = "_ID";

    /**
     * 用户名
     */
    public static final String USER = "USER";

    /**
     * 卡类型ID
     */
    public static final String CARD_ID = "CARD_ID";

    /**
     * 卡名
     */
    public static final String CARD_NAME = "CARD_NAME";

    /**
     * 购卡数量(学习卡则传项目学分累计)
     */
    public static final String CARD_COUNT = "CARD_COUNT";

    /**
     * 价格
     */
    public static final String PRICE = "PRICE";

    /**
     * 总学分
     */
    public static final String TOTAL_POINTS = "TOTAL_POINTS";

    /**
     * 支付范围(Eshop,App,Both)
     */
    public static final String PAY_RANGE = "PAY_RANGE";

    /**
     * 进修范围(Onsite,Online,Both)
     */
    public static final String COURSE_RANGE = "COURSE_RANGE";

    /**
     * 到期日(学分卡需到期日)
     */
    public static final String EXPIREDATE = "EXPIREDATE";

    /**
     * 是否开具发票(0不开具，1开具)
     */
    public static final String IS_NEED_INVOICE = "IS_NEED_INVOICE";

    /**
     * 收件人
     */
    public static final String RECIPIENT = "RECIPIENT";

    /**
     * 开具名称
     */
    public static final String INVOICE_NAME = "INVOICE_NAME";

    /**
     * 抬头名称
     */
    public static final String INVOICE_TITLE = "INVOICE_TITLE";

    /**
     * 配送信息(收件人号码，收件人、邮寄地址以逗号分隔)
     */
    public static final String PHONENUM = "PHONENUM";

    /**
     * 邮寄地址
     */
    public static final String MAILINGADDRESS = "MAILINGADDRESS";

    /**
     * 学分类型。0,全部，1,进修,2,考试,3,培训,4,其它
     */
    public static final String STUDY_POINT_TYPE = "STUDY_POINT_TYPE";
}
