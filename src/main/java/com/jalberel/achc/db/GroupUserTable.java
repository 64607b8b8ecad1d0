/*
 * Stores group user records in one SQLite table keyed by USERID, reached through AHDB's
 * getDbCommon, using a single lazily created instance. Writes pass through getFieldValues and
 * save, which tries update on USERID first and inserts only when no row changed. Every read runs
 * "select *" and converts rows with getContentBycursor, which reads columns by position, so it
 * depends on the column order fixed in createTable. Lookups filter by type or user id, and
 * checkGroupUserType reports whether any row has TYPE '1'. release empties the table and drops the
 * instance.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.GroupUser;

import java.util.ArrayList;

public class GroupUserTable extends AHDB {
	/**
	 * Stays null until getInstance first runs and is reset to null by release.
	 */
	public static GroupUserTable groupUserTable;
	public static final String TABLE_NAME = "GroupUserTable";

	// PrimaryKey
	public static final String USERID = "USERID";

	// Field
	public static final String PERNR = "PERNR";
	public static final String NACHN = "NACHN";
	public static final String VORNA = "VORNA";
	public static final String TELNUMBER = "TELNUMBER";
	public static final String TELEXTENS = "TELEXTENS";
	public static final String FAXNUMBER = "FAXNUMBER";
	public static final String FAXEXTENS = "FAXEXTENS";
	public static final String MOBILE = "MOBILE";
	public static final String HEADSHOT = "HEADSHOT";
	public static final String EMAIL = "EMAIL";
	public static final String GENDER = "GENDER";
	public static final String TYPE = "TYPE";

	private GroupUserTable() {
	}

	public static GroupUserTable getInstance() {
		if (groupUserTable == null)
			groupUserTable = new GroupUserTable();
		return groupUserTable;
	}

	/**
	 * Skips creation when checkTableExists reports the table; exceptions go to L.e and are not
	 * rethrown.
	 */
	@Override
	protected void createTable(SQLiteDatabase dbCommon) {
		synchronized (this) {
			try {
				if (checkTableExists(dbCommon, TABLE_NAME))
					return;
				// All columns are TEXT with USERID as primary key; this order gives the indexes
				// getContentBycursor reads, USERID at 0 through TYPE at 12.
				StringBuilder strbSql = new StringBuilder();
				strbSql.append("CREATE TABLE IF NOT EXISTS ");
				strbSql.append(TABLE_NAME);
				strbSql.append("(");
				strbSql.append(USERID);
				strbSql.append(" TEXT,");
				strbSql.append(PERNR);
				strbSql.append(" TEXT,");
				strbSql.append(NACHN);
				strbSql.append(" TEXT,");
				strbSql.append(VORNA);
				strbSql.append(" TEXT,");
				strbSql.append(TELNUMBER);
				strbSql.append(" TEXT,");
				strbSql.append(TELEXTENS);
				strbSql.append(" TEXT,");
				strbSql.append(FAXNUMBER);
				strbSql.append(" TEXT,");
				strbSql.append(FAXEXTENS);
				strbSql.append(" TEXT,");
				strbSql.append(MOBILE);
				strbSql.append(" TEXT,");
				strbSql.append(HEADSHOT);
				strbSql.append(" TEXT,");
				strbSql.append(EMAIL);
				strbSql.append(" TEXT,");
				strbSql.append(GENDER);
				strbSql.append(" TEXT,");
				strbSql.append(TYPE);
				strbSql.append(" TEXT");
				strbSql.append(",PRIMARY KEY(");
				strbSql.append(USERID);
				strbSql.append(")");
				strbSql.append(");");
				dbCommon.execSQL(strbSql.toString());
				strbSql.setLength(0);
			} catch (Exception ex) {
				L.e(ex);
			}
		}
	}

	/**
	 * Removes every row but keeps the table and the shared instance.
	 */
	public void deleteAll() {
		L.d("砍掉Content ");
		getDbCommon().execSQL("delete from " + TABLE_NAME);
	}

	/**
	 * Binds userID as an argument; when no row has that USERID, nothing is removed and no error is
	 * raised.
	 */
	public void delete(String userID) {
		L.d("砍掉Content ");
		getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + USERID + "=?", new Object[] { userID });
	}

	/**
	 * pid is written into the SQL as a number; against the TEXT column SQLite compares it as text,
	 * so 42 matches "42" but not "042".
	 */
	public void deleteByPid(int pid) {
		L.d("砍掉Content ");
		getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + USERID + "= " + pid);
	}

	// 堆DB方法時多呼叫此方法
	public ContentValues getFieldValues(GroupUser groupUser) {
		// A column is put only when T.isNullOrEmpty is false for its field, so update keeps the
		// stored values of omitted columns and insert leaves them NULL.
		ContentValues iArgs = new ContentValues();
		if (!T.isNullOrEmpty(groupUser.userID))
			iArgs.put(USERID, groupUser.userID);
		if (!T.isNullOrEmpty(groupUser.pernr))
			iArgs.put(PERNR, groupUser.pernr);
		if (!T.isNullOrEmpty(groupUser.nachn))
			iArgs.put(NACHN, groupUser.nachn);
		if (!T.isNullOrEmpty(groupUser.vorna))
			iArgs.put(VORNA, groupUser.vorna);
		if (!T.isNullOrEmpty(groupUser.telNumber))
			iArgs.put(TELNUMBER, groupUser.telNumber);
		if (!T.isNullOrEmpty(groupUser.telExtens))
			iArgs.put(TELEXTENS, groupUser.telExtens);
		if (!T.isNullOrEmpty(groupUser.faxNumber))
			iArgs.put(FAXNUMBER, groupUser.faxNumber);
		if (!T.isNullOrEmpty(groupUser.faxExtens))
			iArgs.put(FAXEXTENS, groupUser.faxExtens);
		if (!T.isNullOrEmpty(groupUser.mobile))
			iArgs.put(MOBILE, groupUser.mobile);
		if (!T.isNullOrEmpty(groupUser.headShot))
			iArgs.put(HEADSHOT, groupUser.headShot);
		if (!T.isNullOrEmpty(groupUser.email))
			iArgs.put(EMAIL, groupUser.email);
		if (!T.isNullOrEmpty(groupUser.gender))
			iArgs.put(GENDER, groupUser.gender);
		if (!T.isNullOrEmpty(groupUser.type))
			iArgs.put(TYPE, groupUser.type);
		return iArgs;
	}

	/**
	 * Tries update first and calls insert only when update changed no row; exceptions from either
	 * go to L.e instead of the caller.
	 */
	public void save(GroupUser groupUser) {
		try {
			L.d("save " + groupUser);
			int num = update(groupUser);
			if (num <= 0) {
				insert(groupUser);
			}

		} catch (Exception ex) {
			L.e(ex);
		}

	}

	/**
	 * Returns the row id, or -1 when SQLiteDatabase.insert fails, as on a USERID that already
	 * exists.
	 */
	private long insert(GroupUser groupUser) {
		ContentValues cv = getFieldValues(groupUser);
		long mun = getDbCommon().insert(TABLE_NAME, null, cv);
		L.d("insert筆數  " + mun + " " + groupUser);
		return mun;
	}

	/**
	 * userID + "" makes a null key the text "null", which matches only a row storing that text.
	 */
	public int update(GroupUser groupUser) {
		ContentValues cv = getFieldValues(groupUser);
		int mun = getDbCommon().update(TABLE_NAME, cv, USERID + "=?", new String[] { groupUser.userID + "" });
		L.d("update筆數  " + mun + " " + groupUser);
		return mun;
	}

	/**
	 * Reads columns 0 to 12 by position, so the cursor must come from "select *" on this table.
	 */
	public GroupUser getContentBycursor(Cursor cursor) {
		GroupUser groupUser = new GroupUser();
		groupUser.userID = cursor.getString(0);
		groupUser.pernr = cursor.getString(1);
		groupUser.nachn = cursor.getString(2);
		groupUser.vorna = cursor.getString(3);
		groupUser.telNumber = cursor.getString(4);
		groupUser.telExtens = cursor.getString(5);
		groupUser.faxNumber = cursor.getString(6);
		groupUser.faxExtens = cursor.getString(7);
		groupUser.mobile = cursor.getString(8);
		groupUser.headShot = cursor.getString(9);
		groupUser.email = cursor.getString(10);
		groupUser.gender = cursor.getString(11);
		groupUser.type = cursor.getString(12);
		return groupUser;
	}

	/**
	 * Skips any row whose conversion throws and returns an empty list, not null, when the query
	 * fails.
	 */
	public ArrayList<GroupUser> getAllGroupUser() {
		ArrayList<GroupUser> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getDbCommon().rawQuery("select * from " + TABLE_NAME, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						GroupUser groupUser = getContentBycursor(cursor);
						L.d("get " + groupUser);
						arrayList.add(groupUser);

					} catch (Exception ex) {
						L.e(ex);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			L.e(ex);
		} finally {
			close(cursor);
		}
		L.d("getCust count " + arrayList.size());
		return arrayList;
	}
	
	public ArrayList<GroupUser> getGroupUserByType(String type) {
		ArrayList<GroupUser> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			String query = "select * from " + TABLE_NAME + " where " + TYPE + " = ?";
			// String.valueOf turns a null type into the text "null", which matches only rows
			// storing that text.
			cursor = getDbCommon().rawQuery(query, new String[] { String.valueOf(type) });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						GroupUser groupUser = getContentBycursor(cursor);
						L.d("get " + groupUser);
						arrayList.add(groupUser);

					} catch (Exception ex) {
						L.e(ex);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			L.e(ex);
		} finally {
			close(cursor);
		}
		L.d("getCust count " + arrayList.size());
		return arrayList;
	}
	
	public GroupUser getGroupUserByUserID(String userId) {
		GroupUser groupUser = null;
		Cursor cursor = null;
		try {
			String query = "select * from " + TABLE_NAME + " where " + USERID + " = ?";
			cursor = getDbCommon().rawQuery(query, new String[] { String.valueOf(userId) });
			// Keeps the last converted row; since USERID is the primary key, at most one row
			// matches. The result is null when no row matches, the query fails or conversion
			// throws.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						groupUser = getContentBycursor(cursor);
						L.d("get " + groupUser);

					} catch (Exception ex) {
						L.e(ex);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			L.e(ex);
		} finally {
			close(cursor);
		}
		return groupUser;
	}
	
	/**
	 * Returns true when at least one row has TYPE equal to the text '1'; rows that fail conversion
	 * are not counted, and a failed query gives false.
	 */
	public boolean checkGroupUserType() {
		ArrayList<GroupUser> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			String query = "select * from " + TABLE_NAME + " where " + TYPE + " = '1'";
			cursor = getDbCommon().rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						GroupUser groupUser = getContentBycursor(cursor);
						L.d("get " + groupUser);
						arrayList.add(groupUser);

					} catch (Exception ex) {
						L.e(ex);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			L.e(ex);
		} finally {
			close(cursor);
		}
		L.d("getCust count " + arrayList.size());
		return arrayList.size() > 0;
	}

	/**
	 * Empties the table and clears the shared instance under the instance lock; exceptions here
	 * are not caught.
	 */
	@Override
	protected void release(SQLiteDatabase dbCommon) {
		synchronized (this) {
			dbCommon.execSQL("delete from " + TABLE_NAME);
			groupUserTable = null;
		}
	}
}
