/*
 * Keeps named status values in a two-column SQLite key/value table whose STATUS_NAME is the
 * primary key. The static read and write methods take the database as an argument instead of going
 * through the shared instance, which createTable and release use. setProperty checks with
 * isStatusNameInProperty and then calls either updateProperty or the insert statement, so each
 * name keeps a single row. Keys and values are bound through string concatenation, so a null
 * becomes the text null.
 */
package com.jalberel.achc.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalberel.achc.Global.L;

public class StatusProperty extends AHDB {
	private static final String TABLE_NAME = "Status_Property";
	private static final String STATUS_NAME = "STATUS_NAME";
	private static final String STATUS_VALUE = "STATUS_VALUE";
	public static final String getStatusSQL = "select "+STATUS_VALUE+" from "+TABLE_NAME+" where "+STATUS_NAME+" ='";
	public static final String isStatusNameInPropertySQL = "select "+STATUS_VALUE+" from "+TABLE_NAME+" where "+STATUS_NAME+" ='";
	private static String deletePropertySQL = "delete from "+TABLE_NAME+" where "+STATUS_NAME+" =?";
	public static final String setPropertySql = "insert into "+TABLE_NAME+"("+STATUS_NAME+","+STATUS_VALUE+") values(?,?)";
	private static final String selectValueByNameSQL = "select "+STATUS_VALUE+" from "+TABLE_NAME+" where "+STATUS_NAME+" =?";
	private static StatusProperty statusProperty;
	
	/**
	 * Creates the instance on the first call and returns it until release clears it.
	 */
	public static StatusProperty getInstance() {
		if (statusProperty == null) {
			statusProperty = new StatusProperty();
		}
		return statusProperty;
	}
	
	private StatusProperty() {
	}
	
	protected void createTable(SQLiteDatabase db) {
		synchronized (this) {
			try {
				if (!checkTableExists(db, TABLE_NAME)) {
					StringBuilder sb = new StringBuilder();
					sb.append("CREATE TABLE IF NOT EXISTS ");
					sb.append(TABLE_NAME);
					sb.append("(");
					// Both columns are NOT NULL and the name is the primary key, so inserting an
					// existing name fails; setProperty updates instead in that case.
					sb.append(STATUS_NAME + " TEXT NOT NULL PRIMARY KEY,");
					sb.append(STATUS_VALUE + " TEXT NOT NULL");
					sb.append(");");
					db.execSQL(sb.toString());
					sb.setLength(0);
				}

			} catch (Exception e) {
				L.e(e);
			}
		}
	}
	/**
	 * Empties the table but keeps it, then clears the shared instance.
	 */
	protected void release(SQLiteDatabase db) {
		synchronized (this) {
			db.execSQL("delete from " + TABLE_NAME);
			statusProperty = null;
		}
	}
	/**
	 * True as soon as the cursor has a first row; any query error is caught and reported as false.
	 */
	public static boolean isStatusNameInProperty(SQLiteDatabase db, String key) {
		Cursor cursor = null;
		try {
			cursor= db.rawQuery(selectValueByNameSQL, new String[]{""+key});
			if(cursor != null && cursor.moveToFirst()){
				return true;
			}
			return false;
		}catch (Exception e) {
			L.e(e);
			return false;
		} finally {
			close(cursor);
		}
	}
	/**
	 * Returns the value of the first readable row, or null when the name is absent or the query
	 * fails. A row whose read throws is skipped in favour of the next, though the primary key
	 * allows at most one.
	 */
	public static String getProperty(SQLiteDatabase db, String key) {
		Cursor cursor = null;
		try {
			cursor= db.rawQuery(selectValueByNameSQL, new String[]{""+key});
			if(cursor != null && cursor.moveToFirst()){
				do {
					try {
						return cursor.getString(0);
					} catch (Exception e) {
						L.e(e);
					}
				}while (cursor.moveToNext());
			}
			return null;
		}catch (Exception e) {
			L.e(e);
			return null;
		}finally {
			close(cursor);
		}
		
	}
	/**
	 * Errors are caught, so deleting an absent name simply changes nothing.
	 */
	public static void deleteProperty(SQLiteDatabase db, String key) {
		try {
			db.execSQL(deletePropertySQL, new Object[]{""+key});
		} catch (Exception e) {
			L.e(e);
		}
	}
	/**
	 * The statement is closed after execute and again in finally, so it is released even when
	 * binding or execute throws.
	 */
	public static void updateProperty(SQLiteDatabase db, String key, String value) {
		String sql = "update " + TABLE_NAME ;
		SQLiteStatement sqLiteStatement= null;
		try{
			sql += " set "+STATUS_VALUE+" = ? where "+STATUS_NAME+" =?";
			sqLiteStatement = db.compileStatement(sql);
			sqLiteStatement.bindString(1, ""+value);
			sqLiteStatement.bindString(2, ""+key);
			sqLiteStatement.execute();
			sqLiteStatement.clearBindings();
			sqLiteStatement.close();
		} catch (Exception e) {
			L.e(e);
		} finally {
			if (sqLiteStatement != null)
				sqLiteStatement.close();
		}
		
	}
	/**
	 * Without the existence check the insert would violate the primary key for a known name. For
	 * example, setProperty(db, "x", "1") then setProperty(db, "x", "2") leaves one row with value
	 * 2.
	 */
	public static void setProperty(SQLiteDatabase db, String key, String value) {
		SQLiteStatement sqLiteStatement= null;
		try {
			if(isStatusNameInProperty(db,key)){
				updateProperty(db,key, value);
			}
			else{
				sqLiteStatement = db.compileStatement(setPropertySql);
				sqLiteStatement.bindString(1, ""+key);
				sqLiteStatement.bindString(2, ""+value);
				sqLiteStatement.execute();
				sqLiteStatement.clearBindings();
				sqLiteStatement.close();
			}
		} catch (Exception e) {
			L.e(e);
		} finally {
			if (sqLiteStatement != null)
				sqLiteStatement.close();
		}
	}
}
