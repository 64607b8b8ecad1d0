/*
 * Stores push items in a SQLite table keyed by NEWSID, with every column held as text. One shared
 * instance, reached through getInstance, maps Push objects to rows through getFieldValues on the
 * way in and getContentBycursor on the way out. save picks between update and insert, the read
 * methods walk a cursor into Push objects, and release empties the table and drops the shared
 * instance so the next getInstance call builds a fresh one. createTable has to have run on the
 * database from getDbCommon before the other methods can touch the table.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Push;

import java.util.ArrayList;

public class PushTable extends AHDB {
	public static final String TABLE_NAME = "PushTable";
	public static final String NEWSID = "NEWSID";
	public static final String SOURCEID = "SOURCEID";
	public static final String TITLE = "TITLE";
	public static final String UPLOADIMAGE = "UPLOADIMAGE";
	public static final String CONTENT = "CONTENT";
	public static final String TYPE = "TYPE";
	public static final String STARTDATE = "STARTDATE";
	public static final String ENDDATE = "ENDDATE";
	
	/**
	 * Holds the shared instance; release sets it back to null.
	 */
	public static PushTable pushTable;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls until
	 * release clears it.
	 */
	public static PushTable getInstance() {
		if (pushTable == null) {
			pushTable = new PushTable();
		}
		return pushTable;
	}
	
	private PushTable() {
	}
	
	protected void createTable(SQLiteDatabase db) {
		synchronized (this) {
			try {
				// The existence check and the IF NOT EXISTS clause both keep a repeated call from
				// failing on an existing table; any SQL error is caught here rather than passed to
				// the caller.
				if(!checkTableExists(db, TABLE_NAME)){
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
					stringBuilder.append(TABLE_NAME);
					stringBuilder.append("(");
					stringBuilder.append(NEWSID);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(SOURCEID);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(TITLE);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(UPLOADIMAGE);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(CONTENT);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(TYPE);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(STARTDATE);
					stringBuilder.append(" TEXT,");
					stringBuilder.append(ENDDATE);
					stringBuilder.append(" TEXT");
					// NEWSID is the primary key, so at most one row exists per news id, which save
					// and getPushById rely on. The column order declared here is the order select
					// * returns, and getContentBycursor reads it by position.
					stringBuilder.append(",PRIMARY KEY(");
					stringBuilder.append(NEWSID);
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
	 * Binds the id as a parameter, so only the row whose NEWSID equals pid is removed.
	 */
	public void delete(String pid){
		L.d("砍掉Content ");
		SQLiteDatabase db = getDbCommon();
		db.execSQL("delete from "+TABLE_NAME +" where "+ NEWSID +"=?", new Object[]{pid});
	}
	public void deleteByPid(int pid){
		L.d("砍掉Content ");
		SQLiteDatabase db = getDbCommon();
		db.execSQL("delete from "+TABLE_NAME +" where "+ NEWSID +"= "+pid);
	}
	
	/**
	 * Leaves out each field for which isNullOrEmpty holds, so on update a left-out column keeps
	 * its stored value and on insert it stays NULL. For example, a Push with only newsId and title
	 * set yields two entries.
	 */
	public ContentValues getFieldValues(Push push) {
		ContentValues values = new ContentValues();
		if(!T.isNullOrEmpty(push.newsId))
			values.put(NEWSID, push.newsId);
		if(!T.isNullOrEmpty(push.sourceId))
			values.put(SOURCEID, push.sourceId);
		if(!T.isNullOrEmpty(push.type))
			values.put(TYPE, push.type);
		if(!T.isNullOrEmpty(push.title))
			values.put(TITLE, push.title);
		if(!T.isNullOrEmpty(push.uploadImage))
			values.put(UPLOADIMAGE, push.uploadImage);
		if(!T.isNullOrEmpty(push.content))
			values.put(CONTENT, push.content);
		if(!T.isNullOrEmpty(push.startDate))
			values.put(STARTDATE, push.startDate);
		if(!T.isNullOrEmpty(push.endDate))
			values.put(ENDDATE, push.endDate);
		
		return values;
	}
	/**
	 * For a Push whose newsId already has a row, update reports 1 and no insert runs; for a new id
	 * it reports 0 and insert adds the row. Exceptions from either step are caught, so the caller
	 * gets no signal of failure.
	 */
	public void save(Push push) {
		try {
			L.d("save " + push);
			// update first, insert only when no row was updated
			long effected = update(push);
			if(effected <= 0) {
				insert(push);
			}
		} catch (Exception e) {
			L.e(e);
		}
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, for
	 * example on a duplicate NEWSID.
	 */
	private long insert(Push push) {
		ContentValues values = getFieldValues(push);
		long effected = this.getDbCommon().insert(TABLE_NAME, null, values);
		L.d("insert筆數  " + effected + " " + push);
		return effected;
	}

	public int update(Push push) {
		ContentValues values = getFieldValues(push);
		String whereClause = NEWSID +"=?";
		// Concatenating with an empty string turns a null newsId into the text null rather than a
		// SQL NULL.
		String [] whereArgs = {""+push.newsId};
		int i = this.getDbCommon().update(TABLE_NAME, values, whereClause, whereArgs );
		L.d("update筆數  " + i + " " + push);
		return i;
	}
	
	
	/**
	 * Reads columns by index 0 to 7, matching the column order in createTable; changing that order
	 * would shift fields. The cursor must already sit on a row.
	 */
	public Push getContentBycursor( Cursor cursor){
		Push push =  new Push();
		push.newsId = cursor.getString(0);
		push.sourceId = cursor.getString(1);
		push.title = cursor.getString(2);
		push.uploadImage = cursor.getString(3);
		push.content = cursor.getString(4);
		push.type = cursor.getString(5);
		push.startDate = cursor.getString(6);
		push.endDate = cursor.getString(7);
		return push;
		
	}
	/**
	 * Returns null when no row matches or the query fails. The loop keeps the last row read, which
	 * with NEWSID as primary key is the only one.
	 */
	public Push getPushById(String newsId) {
		Push  push = null;
		Cursor cursor = null;
		try {
			String sql =  "select * from " + TABLE_NAME + " where "+ NEWSID +" = ?";
			cursor = getDbCommon().rawQuery(sql, new String[]{newsId});
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						push = getContentBycursor(cursor);
						L.d("get "+push);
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
		return push;
	}
	/**
	 * A row that fails to convert is skipped and the rest are still returned; a failing query
	 * yields an empty list, never null.
	 */
	public ArrayList<Push> getAllPush() {
		ArrayList<Push> pushs= new ArrayList<Push>();
		Cursor cursor = null;
		try {
			String sql =  "select * from " + TABLE_NAME ;
			cursor = this.getDbCommon().rawQuery(sql, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						Push push = getContentBycursor(cursor);
						L.d("get "+push);
						pushs.add(push);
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
		L.d("getCust count "+pushs.size());
		return pushs;
	}

	/**
	 * Deletes the rows but keeps the table, then clears the shared instance so later getInstance
	 * calls create a new object.
	 */
	@Override
	protected void release(SQLiteDatabase db) {
		synchronized (this) {
			db.execSQL("delete from " + TABLE_NAME);
			pushTable = null;
		}
	}

	
	
}
