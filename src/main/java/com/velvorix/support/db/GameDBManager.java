/*
 * Gives one table of a SQLite file insert, replace, delete, select and clear operations. The
 * constructor opens the database for writing through GameDBHelper, so the table exists before any
 * method runs. Each write runs in its own transaction, reads return Cursors that the caller must
 * close, and closeDB ends use of the connection.
 */
package com.velvorix.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理
 */
public class GameDBManager {

    private GameDBHelper mEglsDBHelper;
    private SQLiteDatabase db;
    private String tableName = null;

    public GameDBManager(Context context, String dbName, String tableName) {
        // 获得EglsDBHelper实例
        mEglsDBHelper = new GameDBHelper(context, dbName, tableName);
        // 获得数据库
        db = mEglsDBHelper.getWritableDatabase();
        this.tableName = tableName;
    }

    /**
     * 往表中插入数据
     *
     * @param initialValues
     */
    public void tableInsert(String nullColumnHack, ContentValues initialValues) {
        if (null != db) {
            db.beginTransaction();//开始事务

            try {
                // SQLiteDatabase.insert returns -1 instead of throwing when a row with the same
                // egls_order_id exists; the result is dropped, so that row is not stored and the
                // transaction still commits.
                db.insert(tableName, nullColumnHack, initialValues);

                db.setTransactionSuccessful(); //调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
            } catch (Exception e) {

            } finally {
                db.endTransaction(); //由事务的标志决定是提交事务，还是回滚事务
            }
        }
    }

    /**
     * 往表中插入或替换数据
     *
     * @param initialValues
     */
    public void tableReplace(String nullColumnHack, ContentValues initialValues) {
        if (null != db) {
            db.beginTransaction();//开始事务

            try {
                // replace removes the row whose key matches and inserts the new one, so writing a
                // known egls_order_id again overwrites its row.
                db.replace(tableName, nullColumnHack, initialValues);

                db.setTransactionSuccessful(); //调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
            } catch (Exception e) {

            } finally {
                db.endTransaction(); //由事务的标志决定是提交事务，还是回滚事务
            }
        }
    }

    /**
     * 根据给定条件删除表中的数据
     *
     * @param whereClause：
     * @param whereArgs
     */
    public void tableDelete(String whereClause, String whereArgs[]) {
        if (null != db) {
            db.beginTransaction();//开始事务

            try {
                db.delete(tableName, whereClause, whereArgs);

                db.setTransactionSuccessful(); //调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
            } catch (Exception e) {

            } finally {
                db.endTransaction(); //由事务的标志决定是提交事务，还是回滚事务
            }
        }
    }

    /**
     * Binds the value instead of joining it into the SQL; for example (FIELD_EGLS_ORDER_ID, "A1")
     * deletes with egls_order_id=? and the argument A1. A literal null second argument matches
     * both overloads and won't compile without a cast; the same holds for tableSelect.
     */
    public void tableDelete(String deleteField, String deleteValue) {
        if (null != db) {
            db.beginTransaction();//开始事务

            try {
                db.delete(tableName, deleteField + "=?", new String[]{deleteValue});

                db.setTransactionSuccessful(); //调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
            } catch (Exception e) {

            } finally {
                db.endTransaction(); //由事务的标志决定是提交事务，还是回滚事务
            }
        }
    }

    public Cursor tableSelectAll() {
        return db.rawQuery("SELECT * FROM " + tableName, null);
    }

    public Cursor tableSelect(String selection, String[] selectionArgs) {
        return db.query(tableName, null, selection, selectionArgs, null, null, null);
    }

    public Cursor tableSelect(String selectField, String selectValue) {
        return db.query(tableName, null, selectField + "=?", new String[]{selectValue}, null, null, null);
    }

    public void tableClear() {
        // Deletes every row but keeps the table, as a single statement outside the per-call
        // transactions used by the other writes.
        db.execSQL("delete from " + tableName);
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        if (null != db) {
            db.close();
        }
    }

}
