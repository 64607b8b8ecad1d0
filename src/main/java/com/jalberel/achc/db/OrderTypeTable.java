/*
 * Stores order-type records with OTCODE as key plus OTNAME, ORDERTYPE and BUKRS text columns, and
 * maps them to and from OrderType objects. save updates by OTCODE and inserts only when no row
 * matched. The two list reads return only rows whose ORDERTYPE is the text 1, while
 * getOrderTypeById looks up any row by code. All reads go through getContentBycursor, which
 * depends on the four-column order from createTable. A single instance lives in a static field,
 * which release clears after deleting all rows.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.OrderType;

import java.util.ArrayList;

public class OrderTypeTable extends AHDB {

    /**
     * Shared instance, reset to null by release.
     */
    public static OrderTypeTable orderTypeTable = null;
    public static final String TABLE_NAME = "OrderTypeTable";
    public static final String OTCODE = "OTCODE";
    public static final String OTNAME = "OTNAME";
    public static final String ORDERTYPE = "ORDERTYPE";
    public static final String BUKRS = "BUKRS";

    private OrderTypeTable() {
    }

    /**
     * Creates the instance on the first call, or the first call after release, and then keeps
     * returning it.
     */
    public static OrderTypeTable getInstance() {
        if (orderTypeTable == null) {
            orderTypeTable = new OrderTypeTable();
        }
        return orderTypeTable;
    }

    @Override
    protected void createTable(SQLiteDatabase dbCommon) {
        // The table is only built when checkTableExists says it is missing. Exceptions are caught
        // and handed to L.e, so the caller never sees them.
        synchronized (this) {
            try {
                if (!checkTableExists(dbCommon, TABLE_NAME)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("CREATE TABLE IF NOT EXISTS ");
                    sb.append(TABLE_NAME);
                    sb.append("(");
                    sb.append(OTCODE);
                    sb.append(" TEXT,");
                    sb.append(OTNAME);
                    sb.append(" TEXT,");
                    sb.append(ORDERTYPE);
                    sb.append(" TEXT,");
                    sb.append(BUKRS);
                    sb.append(" TEXT");
                    // OTCODE is the primary key, so an existing non-null code cannot be inserted
                    // twice.
                    sb.append(",PRIMARY KEY(");
                    sb.append(OTCODE);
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
     * 填充變數
     */
    public ContentValues getFieldValues(OrderType orderType) {
        // Each field is put only when T.isNullOrEmpty is false. For example, an OrderType with an
        // empty bukrs updates the other three columns and leaves the stored BUKRS as it was.
        ContentValues cc = new ContentValues();
        if (!T.isNullOrEmpty(orderType.otCode)) {
            cc.put(OTCODE, orderType.otCode);
        }
        if (!T.isNullOrEmpty(orderType.otName)) {
            cc.put(OTNAME, orderType.otName);
        }
        if (!T.isNullOrEmpty(orderType.orderType)) {
            cc.put(ORDERTYPE, orderType.orderType);
        }
        if (!T.isNullOrEmpty(orderType.bukrs)) {
            cc.put(BUKRS, orderType.bukrs);
        }

        return cc;
    }


    public void save(OrderType orderType) {
        try {
            L.d("save " + orderType);
            // A result of 0 updated rows means the code is new, so only then is a row inserted.
            // Any exception from update or insert is caught here.
            int result = update(orderType);
            if (result <= 0) {
                insert(orderType);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 新增
     */
    private long insert(OrderType type) {
        ContentValues contentValues = getFieldValues(type);
        // Returns the new row id, or -1 if SQLite rejects the row.
        long number = getDbCommon().insert(TABLE_NAME, null, contentValues);
        L.d("insert筆數  " + number + " " + type);
        return number;
    }

    /**
     * 更新之
     */
    public int update(OrderType type) {
        ContentValues contentValues = getFieldValues(type);
        // Matches on OTCODE only; columns omitted by getFieldValues keep their values.
        int number = getDbCommon().update(TABLE_NAME, contentValues, OTCODE + "=?", new String[]{"" + type.otCode});
        L.d("update筆數  " + number + " " + type);
        return number;
    }

    /**
     * Positions 0 to 3 must follow the OTCODE, OTNAME, ORDERTYPE, BUKRS order from createTable,
     * because callers use select *.
     */
    public OrderType getContentBycursor(Cursor cursor) {
        OrderType rec = new OrderType();
        rec.otCode = cursor.getString(0);
        rec.otName = cursor.getString(1);
        rec.orderType = cursor.getString(2);
        rec.bukrs = cursor.getString(3);
        return rec;
    }

    public ArrayList<OrderType> getAll() {
        Cursor cursor = null;
        ArrayList<OrderType> recs = new ArrayList<OrderType>();
        try {
            // Compares ORDERTYPE with the text 1, so rows holding any other value or NULL are left
            // out. There is no ORDER BY.
            String sql = "select * from " + TABLE_NAME + " where ORDERTYPE = '1' ";
            cursor = getDbCommon().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fails to convert is skipped. A query error ends reading and
                    // returns the rows gathered so far, and the list is empty rather than null
                    // when nothing matches.
                    try {
                        OrderType rec = getContentBycursor(cursor);
                        L.d("get " + rec.otName);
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
     * Same filter as getAll, but returns only each row's OTNAME. A NULL name becomes a null entry.
     */
    public ArrayList<String> getAllOrderType() {
        Cursor cursor = null;
        ArrayList<String> recs = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME + " where ORDERTYPE = '1' ";
            cursor = getDbCommon().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        OrderType rec = getContentBycursor(cursor);
                        L.d("get " + rec.otName);
                        recs.add(rec.otName);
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
     * Looks up by OTCODE with no ORDERTYPE filter, so rows hidden from the list reads are still
     * found. Returns null when no row matches.
     */
    public OrderType getOrderTypeById(String otcode) {
        Cursor cursor = null;
        OrderType rec = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where OTCODE = ?";
            cursor = getDbCommon().rawQuery(sql, new String[]{otcode});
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
        // Deletes all rows while keeping the table, then clears the shared instance so getInstance
        // builds a new one.
        synchronized (this) {
            dbCommon.execSQL("delete from " + TABLE_NAME);
            orderTypeTable = null;
        }
    }
}
