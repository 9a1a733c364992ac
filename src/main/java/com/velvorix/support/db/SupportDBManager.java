/*
 * Wraps one writable SQLite handle for the EVENT table. eventReplace, eventDelete and getTopEvents
 * build EVENT-specific arguments and hand them to the generic table methods, and each write runs
 * in its own transaction. Write errors are printed and swallowed, and the returned row ids or
 * counts are dropped, so callers never learn whether a row changed.
 */
package com.velvorix.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvorix.support.components.GameSupport;

public class SupportDBManager {
    private SupportDBHelper helper;
    private SQLiteDatabase db;

    /**
     * Constructor
     *
     * @param context
     */
    public SupportDBManager(Context context) {
        helper = new SupportDBHelper(GameSupport.getInstance().getApplication());
        // On first open, getWritableDatabase runs the helper's onCreate, so the EVENT table exists
        // before any method here uses it.
        db = helper.getWritableDatabase();
    }

	public void eventReplace(String eventName, String eventData, long eventTime) {
		ContentValues contentValues	= new ContentValues();
		contentValues.put(SupportDBConstants.FIELD_EVENT_NAME, eventName);
		contentValues.put(SupportDBConstants.FIELD_EVENT_DATA, eventData);
		contentValues.put(SupportDBConstants.FIELD_EVENT_TIME, String.valueOf(eventTime));
		// replace inserts or overwrites the row. event_time is the primary key, so a second event
		// with the same time replaces the first row whatever its name.
		tableReplace(SupportDBConstants.TABLE_NAME_EVENT, null, contentValues);
	}

	/**
	 * eventTime must be the exact string eventReplace stored, which is String.valueOf of the long:
	 * for 12345 that is "12345". A row is deleted only when both its name and its time match.
	 */
	public void eventDelete(String eventName, String eventTime) {
		tableDelete(SupportDBConstants.TABLE_NAME_EVENT,
				SupportDBConstants.FIELD_EVENT_NAME+"=? AND "+SupportDBConstants.FIELD_EVENT_TIME+"=?",
				new String[]{eventName, eventTime});
	}

	public Cursor getTopEvents(int amount) {
        // The limit "0,"+amount means offset 0 and at most amount rows, for example "0,10" for 10.
        // The caller owns the returned Cursor and must close it.
        return tableQuery(SupportDBConstants.TABLE_NAME_EVENT, null, null, "0,"+amount);
	}

    /**
     * Table insert
     *
     * @param tableName
     * @param nullColumnHack
     * @param contentValues
     */
    public void tableInsert(String tableName, String nullColumnHack, ContentValues contentValues){
        if (null == db) {
            return;
        }

        // setTransactionSuccessful is reached only if the call does not throw, and endTransaction
        // in finally then commits. If the call throws, the flag is never set and the transaction
        // rolls back.
        db.beginTransaction();
        try {
            db.insert(tableName, nullColumnHack, contentValues);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Table replace
     *
     * @param tableName
     * @param nullColumnHack
     * @param initialValues
     */
    public void tableReplace(String tableName, String nullColumnHack, ContentValues initialValues){
        if (null == db) {
            return;
        }

        db.beginTransaction();
        try {
            db.replace(tableName, nullColumnHack, initialValues);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Table update
     *
     * @param tableName
     * @param values
     * @param whereClause
     * @param whereArgs
     */
    public void tableUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs){
        if (null == db) {
            return;
        }

        db.beginTransaction();
        try {
            db.update(tableName, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Table delete
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     */
    public void tableDelete(String tableName, String whereClause, String[] whereArgs){
        if (null == db) {
            return;
        }

        db.beginTransaction();
        try {
            db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Table query
     *
     * @param tableName
     * @param selection
     * @param selectionArgs
     * @param limit
     * @return
     */
    public Cursor tableQuery(String tableName, String selection, String[] selectionArgs, String limit){
        return db.query(tableName, null, selection, selectionArgs, null, null, null, limit);
    }

    /**
     * Call this only after the last use of this manager. The field keeps the closed handle, so the
     * null guards above do not stop later calls.
     */
    public void closeDB() {
        db.close();
    }
}
