/*
 * Names the one SQLite database file, its three table names and the column names that GameDBHelper
 * joins into each table's CREATE TABLE statement. Callers pass the same constants to GameDBManager
 * as table and column names.
 */
package com.velvorix.support.db;

public class GameDBConsts {

    // 数据库名
    public static final String DB_EGLS_PAYMENT = "egls_payment.db";

    // 表名
    public static final String TABLE_GOOGLE_PLAY = "google_play";
    public static final String TABLE_MYCARD = "mycard";
    public static final String TABLE_ONE_STORE = "one_store";

    // 列名
    public static final String FIELD_APP_ID = "app_id";
    public static final String FILED_CP_ORDER_ID = "cp_order_id";
    /**
     * GameDBHelper makes this column NOT NULL and the primary key in all three tables, so each row
     * is found, replaced or deleted by this value.
     */
    public static final String FIELD_EGLS_ORDER_ID = "egls_order_id";
    public static final String FIELD_CHANNEL_ORDER_ID = "channel_order_id";
    public static final String FIELD_PURCHASE_COST = "purchase_cost";
    public static final String FIELD_PURCHASE_PRODUCT = "purchase_product";
    public static final String FIELD_PURCHASE_SIGNATURE = "purchase_signature";
    public static final String FIELD_PURCHASE_TOKEN = "purchase_token";
    public static final String FIELD_PURCHASE_TIME = "purhase_time";
    public static final String FIELD_PURCHASE_DATA = "purchase_data";
    public static final String FIELD_EXTRA_1 = "extra_1";
    public static final String FIELD_EXTRA_2 = "extra_2";
    public static final String FIELD_EXTRA_3 = "extra_3";
    public static final String FIELD_EXTRA_4 = "extra_4";
    public static final String FIELD_EXTRA_5 = "extra_5";

}
