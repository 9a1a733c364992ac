package com.velvorix.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvorix.support.utils.LogUtil;

/**
 * Handling the Android database.
 *
 */
public class SupportDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "info_support.db";

    /**
     * onUpgrade only runs when this number is raised above the version stored in an existing
     * database file.
     */
    private static final int DATABASE_VERSION = 1;

    SupportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// event_time alone is the primary key, so a replace with an already stored time overwrites
		// that row whatever its event name.
		createTable(db, SupportDBConstants.TABLE_NAME_EVENT,
				new String[] {
						SupportDBConstants.FIELD_EVENT_NAME,
						SupportDBConstants.FIELD_EVENT_DATA,
						SupportDBConstants.FIELD_EVENT_TIME
				},
				new String[] {
						"VARCHAR NOT NULL",
						"VARCHAR NOT NULL",
						"VARCHAR NOT NULL"
				},
				new String[] {
						SupportDBConstants.FIELD_EVENT_TIME
				});
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			dropTable(db, SupportDBConstants.TABLE_GOOGLE_PLAY);
			onCreate(db);
		}
    }

    /**
     * Create table
     *
     * @param db
     * @param tableName
     *            Table name
     * @param fieldNameArray
     *            Field names
     * @param fieldAttributeArray
     *            Field attributes
     * @param primaryKeyNameArray
     *            Primary key name
     */
	private void createTable(SQLiteDatabase db, String tableName, String[] fieldNameArray,
			String[] fieldAttributeArray, String[] primaryKeyNameArray) {
		LogUtil.d(tableName);
		// Any missing or empty argument makes this a silent no-op. No table is created and only
		// the name is logged.
		if (null == tableName || 0 == tableName.length()) {
			return;
		}

		if (null == fieldNameArray || 0 == fieldNameArray.length) {
			return;
		}

		if (null == fieldAttributeArray || 0 == fieldAttributeArray.length) {
			return;
		}

		if(null == primaryKeyNameArray || 0 == primaryKeyNameArray.length) {
			return;
		}

		// Table fields and attributes must match
		if (fieldNameArray.length != fieldAttributeArray.length) {
			return;
		}

		// Example: fields {a, b}, attributes {"VARCHAR NOT NULL", "VARCHAR NOT NULL"}, key {b}
		// give "CREATE TABLE IF NOT EXISTS T(a VARCHAR NOT NULL, b VARCHAR NOT NULL, PRIMARY KEY
		// (b))".
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
			+ makeSQLParamString(fieldNameArray, fieldAttributeArray)
			+ "PRIMARY KEY (" + makeSQLPrimaryKeyString(primaryKeyNameArray) + ")"
			+ ")");
	}

    /**
     * Make the string in sql sentence
     *
     * @param fieldNameArray
     *            Field names
     * @param fieldAttributeArray
     *            Field attributes
     * @return The string in sql sentence
     */
	private String makeSQLParamString(String[] fieldNameArray, String[] fieldAttributeArray) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < fieldNameArray.length; i++) {
            // Every pair ends with ", ", including the last, because createTable always appends
            // the PRIMARY KEY clause after it.
            stringBuffer.append(fieldNameArray[i] + " " + fieldAttributeArray[i]+", ");
        }
        return stringBuffer.toString();
    }

	/**
	 * Make the primary key string
	 *
	 * @param primaryKeyNameArray
	 * @return
	 */
	private String makeSQLPrimaryKeyString(String[] primaryKeyNameArray) {
		StringBuffer stringBuffer = new StringBuffer();

		for(int i=0; i<primaryKeyNameArray.length; i++) {
			stringBuffer.append(primaryKeyNameArray[i]+",");
		}

		// Removes the trailing comma, so {a, b} becomes "a,b".
		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length()-1);
		}

		return stringBuffer.toString();
	}

    /**
     * Delete table
     *
     * @param db
     * @param tableName
     */
    private void dropTable(SQLiteDatabase db, String tableName){
        db.execSQL("DROP TABLE IF EXISTS "+ tableName);
    }
}
