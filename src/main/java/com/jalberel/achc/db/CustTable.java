/*
 * Stores customer records in one SQLite table reached through AHDB's getDbCommon, using a single
 * lazily created instance. createTable defines the columns, and getFieldValues turns a Cust into
 * column values. save writes those values by trying update on CUSTID first and inserting only when
 * no row changed. Every read runs "select *" and passes each row to getContentBycursor, which
 * reads columns by position, so the column order in createTable and the indexes there must stay in
 * step.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Cust;

import java.util.ArrayList;

public class CustTable extends AHDB {
	/**
	 * Stays null until getInstance first runs and is set back to null by release, so the next
	 * getInstance builds a fresh object.
	 */
	public static CustTable custTable;
	public static final String TABLE_NAME = "CustTable";

	// PrimaryKey
	public static final String CUSTID = "CUSTID";

	// Field
	public static final String KUNNR = "KUNNR";
	public static final String NAME1 = "NAME1";
	public static final String NAME2 = "NAME2";
	public static final String CITY1 = "CITY1";
	public static final String STCEG = "STCEG";
	public static final String STREET = "STREET";
	public static final String TELNUMBER = "TELNUMBER";
	public static final String TELEXTENS = "TELEXTENS";
	public static final String FAXNUMBER = "FAXNUMBER";
	public static final String FAXEXTENS = "FAXEXTENS";
	public static final String LOEVM = "LOEVM";
	public static final String LZONE = "LZONE";
	public static final String BZIRK = "BZIRK";
	public static final String BUKRS = "BUKRS";
	public static final String VKORG = "VKORG";

	private CustTable() {
	}

	public static CustTable getInstance() {
		if (custTable == null)
			custTable = new CustTable();
		return custTable;
	}

	/**
	 * Returns early when checkTableExists reports the table, so the CREATE statement runs only
	 * once; any exception goes to L.e and is not rethrown.
	 */
	@Override
	protected void createTable(SQLiteDatabase dbCommon) {
		synchronized (this) {
			try {
				if (checkTableExists(dbCommon, TABLE_NAME))
					return;
				// Every column is TEXT and CUSTID is the primary key; the order appended here is
				// the index order getContentBycursor reads, from CUSTID at 0 through VKORG at 15.
				StringBuilder strbSql = new StringBuilder();
				strbSql.append("CREATE TABLE IF NOT EXISTS ");
				strbSql.append(TABLE_NAME);
				strbSql.append("(");
				strbSql.append(CUSTID);
				strbSql.append(" TEXT,");
				strbSql.append(KUNNR);
				strbSql.append(" TEXT,");
				strbSql.append(NAME1);
				strbSql.append(" TEXT,");
				strbSql.append(NAME2);
				strbSql.append(" TEXT,");
				strbSql.append(CITY1);
				strbSql.append(" TEXT,");
				strbSql.append(STCEG);
				strbSql.append(" TEXT,");
				strbSql.append(STREET);
				strbSql.append(" TEXT,");
				strbSql.append(TELNUMBER);
				strbSql.append(" TEXT,");
				strbSql.append(TELEXTENS);
				strbSql.append(" TEXT,");
				strbSql.append(FAXNUMBER);
				strbSql.append(" TEXT,");
				strbSql.append(FAXEXTENS);
				strbSql.append(" TEXT,");
				strbSql.append(LOEVM);
				strbSql.append(" TEXT,");
				strbSql.append(LZONE);
				strbSql.append(" TEXT,");
				strbSql.append(BZIRK);
				strbSql.append(" TEXT,");
				strbSql.append(BUKRS);
				strbSql.append(" TEXT,");
				strbSql.append(VKORG);
				strbSql.append(" TEXT");
				strbSql.append(",PRIMARY KEY(");
				strbSql.append(CUSTID);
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
	 * Removes every row but keeps both the table and the shared instance, unlike release.
	 */
	public void deleteAll() {
		L.d("砍掉Content ");
		getDbCommon().execSQL("delete from " + TABLE_NAME);
	}

	// 堆DB方法時多呼叫此方法
	public ContentValues getFieldValues(Cust cust) {
		// Puts a column only when T.isNullOrEmpty is false for its field, so update leaves those
		// columns of an existing row unchanged and insert leaves them NULL; a Cust with only
		// custID and name1 set yields just CUSTID and NAME1.
		ContentValues iArgs = new ContentValues();
		if (!T.isNullOrEmpty(cust.custID))
			iArgs.put(CUSTID, cust.custID);// 客戶編號
		if (!T.isNullOrEmpty(cust.kunnr))
			iArgs.put(KUNNR, cust.kunnr);
		if (!T.isNullOrEmpty(cust.name1))
			iArgs.put(NAME1, cust.name1);
		if (!T.isNullOrEmpty(cust.name2))
			iArgs.put(NAME2, cust.name2);
		if (!T.isNullOrEmpty(cust.city1))
			iArgs.put(CITY1, cust.city1);
		if (!T.isNullOrEmpty(cust.stceg))
			iArgs.put(STCEG, cust.stceg);
		if (!T.isNullOrEmpty(cust.street))
			iArgs.put(STREET, cust.street);
		if (!T.isNullOrEmpty(cust.telNumber))
			iArgs.put(TELNUMBER, cust.telNumber);
		if (!T.isNullOrEmpty(cust.telExtens))
			iArgs.put(TELEXTENS, cust.telExtens);
		if (!T.isNullOrEmpty(cust.faxNumber))
			iArgs.put(FAXNUMBER, cust.faxNumber);
		if (!T.isNullOrEmpty(cust.faxExtens))
			iArgs.put(FAXEXTENS, cust.faxExtens);
		if (!T.isNullOrEmpty(cust.loevm))
			iArgs.put(LOEVM, cust.loevm);
		if (!T.isNullOrEmpty(cust.lzone))
			iArgs.put(LZONE, cust.lzone);
		if (!T.isNullOrEmpty(cust.bzirk))
			iArgs.put(BZIRK, cust.bzirk);
		if (!T.isNullOrEmpty(cust.bukrs))
			iArgs.put(BUKRS, cust.bukrs);
		if (!T.isNullOrEmpty(cust.vkorg))
			iArgs.put(VKORG, cust.vkorg);
		return iArgs;
	}

	/**
	 * Works as an upsert: update runs first, and insert runs only when update changed no row;
	 * exceptions from either step go to L.e and are not passed to the caller.
	 */
	public void save(Cust cust) {
		try {
			L.d("save " + cust);
			int num = update(cust);
			if (num <= 0) {
				insert(cust);
			}

		} catch (Exception ex) {
			L.e(ex);
		}

	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, for
	 * example on a CUSTID that already exists.
	 */
	private long insert(Cust cust) {
		ContentValues cv = getFieldValues(cust);
		long mun = getDbCommon().insert(TABLE_NAME, null, cv);
		L.d("insert筆數  " + mun + " " + cust);
		return mun;
	}

	/**
	 * Matches on CUSTID and returns the count of changed rows; custID + "" turns a null key into
	 * the text "null".
	 */
	public int update(Cust cust) {
		ContentValues cv = getFieldValues(cust);
		int mun = getDbCommon().update(TABLE_NAME, cv, CUSTID + "=?",
				new String[] { cust.custID + "" });
		L.d("update筆數  " + mun + " " + cust);
		return mun;
	}

	/**
	 * Reads by column position, so the cursor must come from a "select *" on this table.
	 */
	public Cust getContentBycursor(Cursor cursor) {
		Cust cust = new Cust();
		cust.custID = cursor.getString(0);
		cust.kunnr = cursor.getString(1);
		cust.name1 = cursor.getString(2);
		cust.name2 = cursor.getString(3);
		cust.city1 = cursor.getString(4);
		cust.stceg = cursor.getString(5);
		cust.street = cursor.getString(6);
		cust.telNumber = cursor.getString(7);
		cust.telExtens = cursor.getString(8);
		cust.faxNumber = cursor.getString(9);
		cust.faxExtens = cursor.getString(10);
		cust.loevm = cursor.getString(11);
		cust.lzone = cursor.getString(12);
		cust.bzirk = cursor.getString(13);
		cust.bukrs = cursor.getString(14);
		cust.vkorg = cursor.getString(15);
		return cust;
	}

	/**
	 * Counts by building the full list, so a row whose conversion throws is not counted, and a
	 * failed query gives 0.
	 */
	public int getAllCustSize() {
		ArrayList<Cust> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getDbCommon().rawQuery("select * from " + TABLE_NAME, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						arrayList.add(getContentBycursor(cursor));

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
		return arrayList.size();
	}

	/**
	 * A row that fails in getContentBycursor is skipped while the loop goes on; a failed query
	 * gives an empty list, never null, and finally closes the cursor on every path.
	 */
	public ArrayList<Cust> getAllCust() {
		ArrayList<Cust> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getDbCommon().rawQuery("select * from " + TABLE_NAME, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						Cust cust = getContentBycursor(cursor);
						L.d("get " + cust);
						arrayList.add(cust);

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

	public ArrayList<Cust> getSearchCust(String searchString) {
		ArrayList<Cust> arrayList = new ArrayList<>();
		Cursor cursor = null;
		try {
			// The same pattern is bound to both placeholders, so a row matches when NAME1 or KUNNR
			// contains the text anywhere; "ab" becomes "%ab%", a null searchString becomes
			// "%null%", and % or _ in the input act as LIKE wildcards.
			String query = "select * from " + TABLE_NAME + " where " + NAME1 + " like ? or " + KUNNR + " like ?";
			String pattern = "%" + searchString + "%";
			L.d("SQL = " + query);
			cursor = getDbCommon().rawQuery(query, new String[] { pattern, pattern });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						Cust cust = getContentBycursor(cursor);
						L.d("get " + cust);
						arrayList.add(cust);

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

	/**
	 * Empties the table and clears the shared instance under the instance lock; unlike
	 * createTable, an exception here is not caught.
	 */
	@Override
	protected void release(SQLiteDatabase dbCommon) {
		synchronized (this) {
			dbCommon.execSQL("delete from " + TABLE_NAME);
			custTable = null;
		}
	}
}
