/*
 * Stores transport entries, an id and a name, in a SQLite table keyed by TRANSID. getInstance
 * returns one shared object whose save method updates an existing row or inserts a new one,
 * mapping Trans objects to columns through getFieldValues and back through getContentBycursor.
 * getAllTrans lists only names, getTranSport returns a single entry, and release empties the table
 * and clears the shared instance.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Trans;

import java.util.ArrayList;

public class TranSportTable extends AHDB {
	public static final String TABLE_NAME = "TranSportTable";
	public static final String TRANSID = "TRANSID";
	public static final String TRANSNAME = "TRANSNAME";
	
	
	public static TranSportTable transportTable;
	
	/**
	 * Creates the instance on the first call and returns that same object until release clears it.
	 */
	public static TranSportTable getInstance() {
		if (transportTable == null) {
			transportTable = new TranSportTable();
		}
		return transportTable;
	}
	
	private TranSportTable() {
	}
	
	protected void createTable(SQLiteDatabase db) {
		synchronized (this) {
			try {
				if(!checkTableExists(db, TABLE_NAME)){
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
					stringBuilder.append(TABLE_NAME);
					stringBuilder.append("(");
					stringBuilder.append(TRANSID);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(TRANSNAME);
					stringBuilder.append(" TEXT");
					// TRANSID is the primary key, so each id has at most one row and the update in
					// save touches at most one.
					stringBuilder.append(",PRIMARY KEY(");
					stringBuilder.append(TRANSID);
					stringBuilder.append("));");
					db.execSQL(stringBuilder.toString());
					stringBuilder.setLength(0);
				}
				
				
			} catch (Exception e) {
				L.e(e);
			}
		}
	}
	public void deleteAll(){
		L.d("砍掉Content ");
		SQLiteDatabase db = getDbCommon();
		db.execSQL("delete from "+TABLE_NAME);
	}
	
	/**
	 * Fields for which isNullOrEmpty holds are left out, so on update they keep their stored
	 * values and on insert they stay NULL.
	 */
	public ContentValues getFieldValues(Trans trans) {
		ContentValues values = new ContentValues();
		if(!T.isNullOrEmpty(trans.transID))
			values.put(TRANSID, trans.transID);
		if(!T.isNullOrEmpty(trans.transName))
			values.put(TRANSNAME, trans.transName);
		return values;
	}
	/**
	 * Only an update that changed no row, meaning no row had this TRANSID, leads to insert;
	 * exceptions from either step are caught here.
	 */
	public void save(Trans trans) {
		try {
			L.d("save " + trans);
			long effected = update(trans);
			if(effected <= 0) {
				insert(trans);
			}
		} catch (Exception e) {
			L.e(e);
		}
	}
	
	private long insert(Trans trans) {
		ContentValues values = getFieldValues(trans);
		long effected = this.getDbCommon().insert(TABLE_NAME, null, values);
		L.d("insert筆數  " + effected + " " + trans);
		return effected;
	}

	public int update(Trans trans) {
		ContentValues values = getFieldValues(trans);
		String whereClause = TRANSID +"=?";
		// Concatenating with an empty string turns a null transID into the text null.
		String [] whereArgs = {""+trans.transID};
		int i = this.getDbCommon().update(TABLE_NAME, values, whereClause, whereArgs );
		L.d("update筆數  " + i + " " + trans);
		return i;
	}
	
	
	/**
	 * Reads index 0 and 1, matching the column order in createTable; the cursor must already sit
	 * on a row.
	 */
	public Trans getContentBycursor( Cursor cursor){
		Trans trans =  new Trans();
		trans.transID = cursor.getString(0);
		trans.transName = cursor.getString(1);
		return trans;
		
	}
	/**
	 * Returns names only, sorted by TRANSID. Because the column is TEXT, the sort compares
	 * characters, so an id of 10 comes before 2. A failing query yields an empty list.
	 */
	public ArrayList<String> getAllTrans() {
		ArrayList<String> transports= new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql =  "select * from " + TABLE_NAME +" order by "+TRANSID;
			cursor = this.getDbCommon().rawQuery(sql, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						Trans trans = getContentBycursor(cursor);
						L.d("get "+trans.transName);
						transports.add(trans.transName);
					} catch (Exception e) {
						L.e(e);
					}
				}while (cursor.moveToNext());
			}
		}catch (Exception e){
			L.e(e);
		}finally {
			close(cursor);
		}
		L.d("getCust count "+transports.size());
		return transports;
	}
	/**
	 * Reads every row but keeps only the last one the cursor returns; with no ORDER BY, which row
	 * that is depends on SQLite. Returns null for an empty table or a failed query.
	 */
	public Trans getTranSport() {
		Trans  trans = null;
		Cursor cursor = null;
		try {
			String sql =  "select * from " + TABLE_NAME ;
			cursor = getDbCommon().rawQuery(sql, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						trans = getContentBycursor(cursor);
						L.d("get "+trans);
					} catch (Exception e) {
						L.e(e);
					}
				}while (cursor.moveToNext());
			}
		}catch (Exception e){
			L.e(e);
		} finally {
			close(cursor);
		}
		return trans;
	}

	/**
	 * Deletes the rows but keeps the table, then clears the shared instance so the next
	 * getInstance call creates a new object.
	 */
	@Override
	protected void release(SQLiteDatabase db) {
		synchronized (this) {
			db.execSQL("delete from " + TABLE_NAME);
			transportTable = null;
		}
	}

	
	
}
