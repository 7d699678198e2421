package com.seltevel.cctong.database;

/**
 * 存放所有数据库内表名称的常量
 */

public class DBConfig {
    /**
     * 表名 --历史地址
     */
    public static final String TABLENAME_HISTORY_LOCATION = "history_location";

}
