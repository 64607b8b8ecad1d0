/*
 * Stores items under a MATNR key with MAKTX and KBETR text columns, and maps them to and from
 * Matnr objects. save tries update and inserts only when no row matched; both build their values
 * with getFieldValues. Reads use select * and getContentBycursor, which depends on the column
 * order set in createTable. getSearchMatnr adds a LIKE search over MATNR and MAKTX. One instance
 * is shared through a static field, which release clears after emptying the table.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Matnr;

import java.util.ArrayList;

/**
 * 物料對照表
 *
 */
public class MatnrPriceTable extends AHDB {

    public static MatnrPriceTable matnrPriceTable = null;
    public static final String TABLE_NAME = "MatnrPriceTable";
    public static final String MATNR = "MATNR";//號碼
    public static final String MAKTX = "MAKTX";//說明
    /**
     * KBETR is stored as TEXT, so its values sort and compare as strings, not as numbers.
     */
    public static final String KBETR = "KBETR";//價錢
    private MatnrPriceTable() {
    }

    /**
     * Returns the shared instance, creating it on the first call or after release.
     */
    public static MatnrPriceTable getInstance() {
        if (matnrPriceTable == null) {
            matnrPriceTable = new MatnrPriceTable();
        }
        return matnrPriceTable;
    }

    @Override
    protected void createTable(SQLiteDatabase dbCommon) {
        // The table is built only when checkTableExists reports it missing. Exceptions are caught
        // and passed to L.e rather than thrown.
        synchronized (this) {
            try {
                if (!checkTableExists(dbCommon, TABLE_NAME)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("CREATE TABLE IF NOT EXISTS ");
                    sb.append(TABLE_NAME);
                    sb.append("(");
                    sb.append(MATNR);
                    sb.append(" TEXT,");
                    sb.append(MAKTX);
                    sb.append(" TEXT,");
                    sb.append(KBETR);
                    sb.append(" TEXT");
                    sb.append(",PRIMARY KEY(");
                    sb.append(MATNR);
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
        getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + MATNR + "=?", new Object[]{sPid});
    }

    public void deleteByPid(int pid) {
        L.d("砍掉Content ");
        // The int goes into the SQL text unquoted; SQLite applies MATNR's TEXT affinity, so 12
        // matches the text 12.
        getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + MATNR + "= " + pid);
    }

    /**
     * 填充變數
     */
    public ContentValues getFieldValues(Matnr matnr) {
        // Fields for which T.isNullOrEmpty is true are left out, so an update keeps their stored
        // values and an insert leaves them NULL.
        ContentValues cc = new ContentValues();
        if (!T.isNullOrEmpty(matnr.matnr)) {
            cc.put(MATNR, matnr.matnr);
        }
        if (!T.isNullOrEmpty(matnr.maktx)) {
            cc.put(MAKTX, matnr.maktx);
        }
        if (!T.isNullOrEmpty(matnr.kbetr)) {
            cc.put(KBETR, matnr.kbetr);
        }

        return cc;
    }


    public void save(Matnr matnr) {
        try {
            L.d("save " + matnr);
            // A result of 0 updated rows means the key is new, and only then is a row inserted.
            // This keeps one row per MATNR, and errors are caught here.
            int result = update(matnr);
            if (result <= 0) {
                insert(matnr);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 新增
     */
    private long insert(Matnr matnr) {
        ContentValues contentValues = getFieldValues(matnr);
        // Returns the new row id, or -1 if SQLite rejects the row.
        long number = getDbCommon().insert(TABLE_NAME, null, contentValues);
        L.d("insert筆數  " + number + " " + matnr);
        return number;
    }

    /**
     * 更新之
     */
    public int update(Matnr matnr) {
        ContentValues contentValues = getFieldValues(matnr);
        // Matches on MATNR only; columns not present in contentValues stay unchanged.
        int number = getDbCommon().update(TABLE_NAME, contentValues, MATNR + "=?", new String[]{"" + matnr.matnr});
        L.d("update筆數  " + number + " " + matnr);
        return number;
    }

    /**
     * Positions 0 to 2 follow the MATNR, MAKTX, KBETR order from createTable, on which select *
     * relies.
     */
    public Matnr getContentBycursor(Cursor cursor) {
        Matnr rec = new Matnr();
        rec.matnr = cursor.getString(0);
        rec.maktx = cursor.getString(1);
        rec.kbetr = cursor.getString(2);
        return rec;
    }

    public ArrayList<Matnr> getAllMatnr() {
        Cursor cursor = null;
        ArrayList<Matnr> recs = new ArrayList<Matnr>();
        try {
            // There is no ORDER BY, so the list follows whatever order SQLite returns. An empty
            // table yields an empty list.
            String sql = "select * from " + TABLE_NAME;
            cursor = getDbCommon().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        Matnr rec = getContentBycursor(cursor);
                        L.d("get " + rec);
                        recs.add(rec);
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
        return recs;
    }
    /**
     * Substring match on code or description. For example, "AB" becomes the pattern "%AB%" and
     * matches "XABY". A null searchString yields "%null%". The % and _ characters in the input act
     * as wildcards.
     */
    public ArrayList<Matnr> getSearchMatnr(String searchString) {
        Cursor cursor = null;
        ArrayList<Matnr> recs = new ArrayList<Matnr>();
        try {
            // The same pattern is bound to both placeholders, so a row is returned once when
            // either column contains the text. SQLite's LIKE ignores case for ASCII letters by
            // default.
            String sql = "select * from " + TABLE_NAME + " where " + MATNR + " like ?" + " or " + MAKTX + " like ?";
            L.d("SQL = "+ sql);
            String pattern = "%" + searchString + "%";
            cursor = getDbCommon().rawQuery(sql, new String[]{pattern, pattern});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        Matnr rec = getContentBycursor(cursor);
                        L.d("get " + rec);
                        recs.add(rec);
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
        return recs;
    }

    @Override
    protected void release(SQLiteDatabase dbCommon) {
        // Empties the table and clears the shared instance so the next getInstance builds a new
        // one.
        synchronized (this) {
            dbCommon.execSQL("delete from " + TABLE_NAME);
            matnrPriceTable = null;
        }
    }
}
