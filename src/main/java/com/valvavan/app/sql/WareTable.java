package com.valvavan.app.sql;

/**
 * 课件表
 * 由于课件下载和非下载形成了两套流程，因此将两部分不同的信息（评论一部分，习题一部分）记录在了另一个表里。
 */
public class WareTable {
    /**
     * 表 名
     */
    public static final String TABLE_NAME = "ware";

    /**
     * 课件名称
     */
    public static String NAME = "name";

    /**
     * WARE_ID
     */
    public static String ID = "id";

    /**
     * 课件類型：
     * 1.	Video
     * 2.	Word
     * 3.	Excel
     * 4.	Slide
     * 5.	Audio
     * 6.	LiveVideo
     * 7.	LiveAudio
     * 8.	Office2007(pptx,docx,xlsx)
     */
    public static String TYPE = "type";

    /**
     * 课程ID
     */
    public static String COURSE_ID = "course_id";

    /**
     * 课件在列表中的序号。从1开始
     */
    public static String IS_SEEK = "is_seek";

    /**
     * 学习状态
     */
    public static String STUDY_STATUS = "study_status";

    /**
     * 是否有练习题。
     */
    public static String EXAM = "exam";

    /**
     * 播放地址
     */
    public static String PLAY_ADDRESS = "play_address";

    /**
     * 下载地址
     */
    public static String DOWNLOAD_URL = "download_url";

    /**
     * 是否下载
     * 1已下载
     * 0未下载
     * -1 正在下载
     */
    public static String IS_DOWNLOAD = "is_download";

    /**
     * 课件锁
     * 0 未锁
     * 1 锁住
     */
    public static String IS_LOCK = "is_lock";
}
