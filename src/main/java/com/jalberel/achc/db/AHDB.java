/*
 * Manages one shared SQLite database plus helpers around it. getDbCommon opens the database file
 * lazily and, on each open, asks each listed table class to create its table; subclasses supply
 * createTable and release. Static helpers check whether a table or column exists and close cursors
 * and statements while logging any errors.
 */
package com.jalberel.achc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalberel.achc.Global.D;
import com.jalberel.achc.Global.L;

/**
 * SQLiteDatabase  SQLiteStatement
 *
 */
public abstract class AHDB {
    public static final String EQUAL = "=";
    /**
     * Shared by all callers; it is reopened whenever it is null or has been closed.
     */
    private static SQLiteDatabase dbCommon;

    /**
     * 取得資料庫
     * @return
     */
    public static SQLiteDatabase getDbCommon() {
        try {
            if (dbCommon == null || !dbCommon.isOpen()) {
                // Opens or creates the database at a fixed absolute path. If this throws, the
                // error is logged and the method returns whatever dbCommon already held.
                dbCommon = D.c.openOrCreateDatabase
                        ("/data/data/com.jalberel.achc/achc.db", Context.MODE_PRIVATE, null);

                // These calls run after every reopen, not only the first. If one throws, the
                // remaining tables are skipped and the error is logged, but the opened database is
                // still returned.
                StatusProperty.getInstance().createTable(dbCommon);
                IncoTable.getInstance().createTable(dbCommon);
                PushTable.getInstance().createTable(dbCommon);
                TranSportTable.getInstance().createTable(dbCommon);
                OrderTypeTable.getInstance().createTable(dbCommon);
                GroupUserTable.getInstance().createTable(dbCommon);
                CustTable.getInstance().createTable(dbCommon);
                CartTable.getInstance().createTable(dbCommon);
                MatnrPriceTable.getInstance().createTable(dbCommon);

                L.d("建立資料庫完成");
            }
        } catch (Exception e) {
            L.e(e);
        }
        return dbCommon;
    }

    /**
     * 判斷系統裡面是否存在這個table
     * @param db
     * @param table
     * @return
     * @throws Exception
     */
    public static boolean checkTableExists(SQLiteDatabase db, String table) throws Exception {
        // Counts the sqlite_master rows whose type is table and whose name matches the bound
        // parameter. Any count above zero gives true: for example, 1 for an existing table and 0
        // otherwise.
        boolean result = false;
        // Exceptions from rawQuery propagate to the caller here, unlike in checkColumnExists.
        Cursor cursor = db.rawQuery("select count(0) num from sqlite_master where type='table' and name=?", new String[]{table});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int count = cursor.getInt(0);
                    if (count > 0) { //如果結果大於0，表示該表格已存在
                        result = true;
                    }

                } while (cursor.moveToNext());
            }

            AHDB.close(cursor);
        }

        return result;
    }

    /**
     * 檢測table中是否存在column
     *
     * @param db
     * @param tableName
     * @param columnName
     * @return
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName){
        boolean checkResult = false;
        // The table name is concatenated rather than bound. "limit 0" fetches no rows, but the
        // cursor still reports the column names that getColumnIndex reads.
        String sql = "select * from " + tableName + " limit 0";
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getColumnIndex(columnName) != -1) { //如果返回值是-1表示column不存在
                checkResult = true;
            }
        }
        catch (Exception e)
        {
            // A failed query, for example one on a table that does not exist, leaves the result
            // false.
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return checkResult;
    }

    /**
     * 關閉SQLiteStatement
     * @param statement
     */
    public static void close(SQLiteStatement statement) {
        // Null statements are skipped and close errors are logged, so cleanup code can call this
        // without checks.
        if  (statement != null) {
            try {
                statement.close();
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    /**
     * 關閉Cursor
     * @param cursor
     */
    public static void close(Cursor cursor) {
        try {
            // Null or already-closed cursors are skipped, so calling this twice does no harm.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 建立資料表
     * @param db
     */
    protected abstract void createTable(SQLiteDatabase db);
    /**
     * Subclasses release their resources for the given connection; nothing in this class calls it.
     */
    protected abstract void release(SQLiteDatabase connection);
}
