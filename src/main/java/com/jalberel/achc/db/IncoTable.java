/*
 * Keeps rows of three text columns keyed by INCO in a table created through the AHDB base class,
 * and maps them to and from Inco objects. Writes go through save, which tries update first and
 * falls back to insert; both build their values with getFieldValues. Reads run select * and turn
 * each row into an Inco with getContentBycursor, which depends on the column order fixed in
 * createTable. getInstance hands out one shared instance held in a static field, and release
 * empties the table and clears that field, so the next getInstance call builds a fresh object.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Inco;

import java.util.ArrayList;

public class IncoTable extends AHDB {

    /**
     * Shared instance; release sets it back to null.
     */
    public static IncoTable incoTable = null;
    public static final String TABLE_NAME = "IncoTable";
    public static final String INCO = "INCO";//國貿條件
    public static final String BEZEI = "BEZEI";//國貿條件公式
    public static final String TYPE = "TYPE";//國貿條件Type
    private IncoTable() {
    }

    /**
     * Creates the instance on the first call, or on the first call after release, and returns that
     * same object afterwards.
     */
    public static IncoTable getInstance() {
        if (incoTable == null) {
            incoTable = new IncoTable();
        }
        return incoTable;
    }

    @Override
    protected void createTable(SQLiteDatabase dbCommon) {
        // The table is created only when checkTableExists reports it missing, and IF NOT EXISTS
        // also keeps a repeated run from failing. Any exception is caught and passed to L.e, so a
        // failed create does not reach the caller.
        synchronized (this) {
            try {
                if (!checkTableExists(dbCommon, TABLE_NAME)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("CREATE TABLE IF NOT EXISTS ");
                    sb.append(TABLE_NAME);
                    sb.append("(");
                    sb.append(INCO);
                    sb.append(" TEXT,");
                    sb.append(BEZEI);
                    sb.append(" TEXT,");
                    sb.append(TYPE);
                    sb.append(" TEXT");
                    // INCO is the primary key, so two rows cannot share the same non-null INCO
                    // value.
                    sb.append(",PRIMARY KEY(");
                    sb.append(INCO);
                    sb.append("));");
                    dbCommon.execSQL(sb.toString());
                    sb.setLength(0);
                }
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    /**
     * 刪掉整個Table的Data
     */
    public void deleteAll() {
        L.d("砍掉Content ");
        getDbCommon().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * 刪掉Content
     */
    public void delete(String sPid) {
        L.d("砍掉Content ");
        // The code is bound as a parameter; a code with no matching row deletes nothing.
        getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + INCO + "=?", new Object[]{sPid});
    }

    public void deleteByPid(int pid) {
        L.d("砍掉Content ");
        // The int is written straight into the SQL text, so pid 7 gives "where INCO= 7". SQLite
        // applies the column's TEXT affinity to the number, so it matches a row whose INCO is the
        // text 7.
        getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + INCO + "= " + pid);
    }

    /**
     * 填充變數
     */
    public ContentValues getFieldValues(Inco inco) {
        // Only fields for which T.isNullOrEmpty is false are put. An update therefore leaves the
        // other columns as stored, and an insert leaves them NULL. For example, an Inco with inco
        // A1, an empty bezei and type B writes only INCO and TYPE.
        ContentValues cc = new ContentValues();
        if (!T.isNullOrEmpty(inco.inco)) {
            cc.put(INCO, inco.inco);
        }
        if (!T.isNullOrEmpty(inco.bezei)) {
            cc.put(BEZEI, inco.bezei);
        }
        if (!T.isNullOrEmpty(inco.type)) {
            cc.put(TYPE, inco.type);
        }

        return cc;
    }


    public void save(Inco inco) {
        try {
            L.d("save " + inco);
            // Update runs first. A result of 0 rows means no row has this code, and only then is a
            // new row inserted, so saving the same code twice keeps one row. Exceptions from
            // either step are caught here and not rethrown.
            int result = update(inco);
            if (result <= 0) {
                insert(inco);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 新增
     */
    private long insert(Inco inco) {
        ContentValues contentValues = getFieldValues(inco);
        // Returns the new row id, or -1 when SQLite rejects the row, such as a second row with an
        // existing INCO.
        long number = getDbCommon().insert(TABLE_NAME, null, contentValues);
        L.d("insert筆數  " + number + " " + inco);
        return number;
    }

    /**
     * 更新之
     */
    public int update(Inco inco) {
        // Matches on the key only; columns left out by getFieldValues keep their stored values.
        ContentValues contentValues = getFieldValues(inco);
        // "" + inco.inco turns a null code into the string "null", which then only matches a row
        // whose INCO is literally that text.
        int number = getDbCommon().update(TABLE_NAME, contentValues, INCO + "=?", new String[]{"" + inco.inco});
        L.d("update筆數  " + number + " " + inco);
        return number;
    }

    /**
     * Reads by positions 0 to 2, which follow the INCO, BEZEI, TYPE order of createTable because
     * callers use select *. Reordering the columns would put values into the wrong fields.
     */
    public Inco getContentBycursor(Cursor cursor) {
        Inco rec = new Inco();
        rec.inco = cursor.getString(0);
        rec.bezei = cursor.getString(1);
        rec.type = cursor.getString(2);
        return rec;
    }

    public ArrayList<Inco> getAll() {
        Cursor cursor = null;
        ArrayList<Inco> recs = new ArrayList<Inco>();
        try {
            String sql = "select * from " + TABLE_NAME + " order by " + INCO;
            cursor = getDbCommon().rawQuery(sql, null);
            // An empty table makes moveToFirst return false, so the method returns an empty list,
            // never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fails to convert is skipped and the loop moves on. An error in
                    // the query itself ends reading and returns what was collected so far.
                    try {
                        Inco rec = getContentBycursor(cursor);
                        recs.add(rec);
                    } catch (Exception e) {
                        L.e(e);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            // The cursor is handed to close on every path, including when the query threw.
            close(cursor);
        }
        return recs;
    }

    /**
     * Returns the BEZEI value of each row, not the INCO code, in INCO order. A row whose BEZEI is
     * NULL adds a null entry.
     */
    public ArrayList<String> getAllInco() {
        Cursor cursor = null;
        ArrayList<String> recs = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME + " order by " + INCO;
            cursor = getDbCommon().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        Inco rec = getContentBycursor(cursor);
                        L.d("get " + rec.bezei);
                        recs.add(rec.bezei);
                    } catch (Exception e) {
                        L.e(e);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            close(cursor);
        }
        L.d("getCust count " + recs.size());
        return recs;
    }
    /**
     * TYPE is not a key, so several rows can match. Each match overwrites rec, so the last row the
     * cursor yields is returned, and no ORDER BY fixes which one that is. Null means no row
     * matched.
     */
    public Inco getIncoByType(String type) {
        Cursor cursor = null;
        Inco rec = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where TYPE = ?";
            cursor = getDbCommon().rawQuery(sql, new String[]{type});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        rec = getContentBycursor(cursor);
                        L.d("get " + rec);
                    } catch (Exception e) {
                        L.e(e);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            close(cursor);
        }
        return rec;
    }

    /**
     * INCO is the key, so at most one row with a non-null code matches. Null is returned when none
     * does.
     */
    public Inco getIncoById(String inco) {
        Cursor cursor = null;
        Inco rec = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where INCO = ?";
            cursor = getDbCommon().rawQuery(sql, new String[]{inco});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        rec = getContentBycursor(cursor);
                        L.d("get " + rec);
                    } catch (Exception e) {
                        L.e(e);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            close(cursor);
        }
        return rec;
    }

    @Override
    protected void release(SQLiteDatabase dbCommon) {
        // Deletes every row but keeps the table, then clears the shared instance so a later
        // getInstance creates a new one.
        synchronized (this) {
            dbCommon.execSQL("delete from " + TABLE_NAME);
            incoTable = null;
        }
    }
}
