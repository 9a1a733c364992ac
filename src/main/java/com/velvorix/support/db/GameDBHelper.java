/*
 * Creates and keeps one table of a shared SQLite file through the Android open helper. Each
 * instance is bound to one table name. The framework calls onCreate when the file is new,
 * onUpgrade when the file's stored version is below DATABASE_VERSION, and onOpen on every open,
 * and each of these acts on that name only. The create step matches the name against the
 * GameDBConsts table constants and runs one of three builders, all producing the same
 * fifteen-column schema keyed by the egls order id.
 */
package com.velvorix.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDBHelper extends SQLiteOpenHelper {

    //版本
    private static final int DATABASE_VERSION = 2;
    /**
     * Decides which create method runs; a name equal to none of the three table constants makes
     * createTable do nothing, so no table is built.
     */
    private String tableName = null;

    /**
     * Package-private, so only classes in this package, such as GameDBManager, can build a helper.
     */
    GameDBHelper(Context context, String dbName, String tableName) {
        // Passing DATABASE_VERSION makes the framework stamp the file as version 2; raising it
        // makes the next open run onUpgrade for any file stamped lower.
        super(context, dbName, null, DATABASE_VERSION);
        this.tableName = tableName;
    }

    /**
     * The framework calls this only when the file does not exist yet, so only the table of the
     * helper that opens the file first is made here.
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, tableName);
    }


    /**
     * The three tables share one database file, so a table whose helper did not create the file
     * is created when its helper opens it.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // It also runs after onCreate or onUpgrade during that same open, so the create statement
        // may run twice; IF NOT EXISTS makes the second run do nothing.
        createTable(db, tableName);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The framework calls this only for a lower stored version, so the check holds there.
        // Example: a version 1 file opened by the google_play helper drops and rebuilds
        // google_play, losing its rows, and is then stamped version 2, so a mycard helper opening
        // it later sees no upgrade and keeps its old table.
        if (newVersion > oldVersion) {
            dropTable(db, tableName);
            createTable(db, tableName);
        }
    }

    // 删除表
    private void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS keeps the drop from failing when this table was never made in the file.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    // 创建表
    private void createTable(SQLiteDatabase db, String tableName) {

        // String.equals on the stored name, so a null table name throws NullPointerException here.
        if (tableName.equals(GameDBConsts.TABLE_GOOGLE_PLAY)) {

            createGooglePlayTable(db, tableName);

        } else if (tableName.equals(GameDBConsts.TABLE_MYCARD)) {

            createMycardTable(db, tableName);

        } else if (tableName.equals((GameDBConsts.TABLE_ONE_STORE))) {

            createOneStoreTable(db, tableName);

        }
    }

    /**
     * For google_play this yields CREATE TABLE IF NOT EXISTS google_play(app_id VARCHAR,
     * cp_order_id VARCHAR, egls_order_id VARCHAR NOT NULL, ... extra_5 VARCHAR, PRIMARY KEY
     * (egls_order_id)); the last column also ends with a comma because the PRIMARY KEY clause
     * follows it. With this key, insert refuses a second row with the same id and replace
     * overwrites the old one.
     */
    private void createGooglePlayTable(SQLiteDatabase db, String tableName) {
        StringBuilder builder = new StringBuilder();
        String createTableSql = builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append("(")

                .append(GameDBConsts.FIELD_APP_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FILED_CP_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append(" VARCHAR NOT NULL, ")

                .append(GameDBConsts.FIELD_CHANNEL_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_COST)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_PRODUCT)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_SIGNATURE)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TOKEN)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TIME)
                .append(" VARCHAR, ")


                .append(GameDBConsts.FIELD_PURCHASE_DATA)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_1)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_2)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_3)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_4)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_5)
                .append(" VARCHAR, ")

                .append("PRIMARY KEY (")
                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append("))")
                .toString();
        // An SQL error here throws out of onCreate or onOpen, so opening the database fails as a
        // whole.
        db.execSQL(createTableSql);

    }

    /**
     * Same column list and key as createGooglePlayTable, with only the table name differing; a
     * column added to one builder must be added to the other two to keep the tables alike.
     */
    private void createMycardTable(SQLiteDatabase db, String tableName) {
        StringBuilder builder = new StringBuilder();
        String createTableSql = builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append("(")

                .append(GameDBConsts.FIELD_APP_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FILED_CP_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append(" VARCHAR NOT NULL, ")

                .append(GameDBConsts.FIELD_CHANNEL_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_COST)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_PRODUCT)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_SIGNATURE)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TOKEN)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TIME)
                .append(" VARCHAR, ")


                .append(GameDBConsts.FIELD_PURCHASE_DATA)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_1)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_2)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_3)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_4)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_5)
                .append(" VARCHAR, ")

                .append("PRIMARY KEY (")
                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append("))")
                .toString();
        db.execSQL(createTableSql);

    }

    private void createOneStoreTable(SQLiteDatabase db, String tableName) {
        StringBuilder builder = new StringBuilder();
        String createTableSql = builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append("(")

                .append(GameDBConsts.FIELD_APP_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FILED_CP_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append(" VARCHAR NOT NULL, ")

                .append(GameDBConsts.FIELD_CHANNEL_ORDER_ID)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_COST)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_PRODUCT)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_SIGNATURE)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TOKEN)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_PURCHASE_TIME)
                .append(" VARCHAR, ")


                .append(GameDBConsts.FIELD_PURCHASE_DATA)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_1)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_2)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_3)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_4)
                .append(" VARCHAR, ")

                .append(GameDBConsts.FIELD_EXTRA_5)
                .append(" VARCHAR, ")

                .append("PRIMARY KEY (")
                .append(GameDBConsts.FIELD_EGLS_ORDER_ID)
                .append("))")
                .toString();
        db.execSQL(createTableSql);

    }
}
