/*
 * Stores shopping-cart lines in a local SQLite table keyed by order sequence, one `TEXT` column
 * per `Cart` field. `createTable` builds the table once, and `save` writes a `Cart` as an upsert:
 * `update` runs first and `insert` only when no row matched. Both go through `getFieldValues`,
 * which leaves out empty fields. Reads run `select *` and map each row by column position in
 * `getContentBycursor`, so the column order in `createTable` is a contract for every query.
 * `release` empties the table and drops the shared instance.
 */
package com.jalberel.achc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.entity.Cart;

import java.util.ArrayList;

public class CartTable extends AHDB {

  public static final String TABLE_NAME = "CartTable";
  public static final String ORDERSEQ = "ORDERSEQ";
  public static final String AUART = "AUART";
  public static final String VGBEL = "VGBEL";
  public static final String VKORG = "VKORG";
  public static final String VTWEG = "VTWEG";
  public static final String SPART = "SPART";
  public static final String KUNWE = "KUNWE";
  public static final String KUNWENAME = "KUNWENAME";
  public static final String KUNAG = "KUNAG";
  public static final String BSTKD = "BSTKD";
  public static final String POSNR = "POSNR";
  public static final String MATNR = "MATNR";
  public static final String MATNRNAME = "MATNRNAME";
  public static final String KWMENG = "KWMENG";
  public static final String KBETR = "KBETR";
  public static final String PLANT = "PLANT";
  public static final String BZIRK = "BZIRK";
  public static final String INCO1 = "INCO1";
  public static final String INCO2 = "INCO2";
  public static final String ZTERM = "ZTERM";
  public static final String VSTEL = "VSTEL";
  public static final String ROUTE = "ROUTE";
  public static final String ORDERUSERNAME = "ORDERUSERNAME";
  public static final String MAILLIST = "MAILLIST";
  public static final String STATUS = "STATUS";
  public static final String RETURNMSG = "RETURNMSG";
  public static final String CARNO = "CARNO";
  public static final String REMARK = "REMARK";
  public static final String GROUPUSERMAIL = "GROUPUSERMAIL";
  public static final String ISSENDNOTICE = "ISSENDNOTICE";
  public static final String YSDD = "YSDD";



  /**
   * Shared instance made lazily by `getInstance` and set back to null by `release`, so the next
   * `getInstance` call after a release builds a new object.
   */
  public static CartTable cartTable;

  /**
   * Returns the existing instance or creates one on first call; the constructor is private, so
   * this is the only way to obtain a `CartTable`.
   */
  public static CartTable getInstance() {
    if (cartTable == null) {
      cartTable = new CartTable();
    }
    return cartTable;
  }

  private CartTable() {
  }

  @Override
  protected void createTable(SQLiteDatabase db) {
    // Table creation is serialized on the instance, and any SQL failure is logged rather than
    // thrown, so a failed create leaves no table without reaching the caller.
    synchronized (this) {
      try {
        // Creation happens only when the table is absent, so an existing table keeps its old
        // layout and data.
        if (!checkTableExists(db, TABLE_NAME)) {
          StringBuilder sql = new StringBuilder();
          // Every column is `TEXT`, and `ORDERSEQ` is the primary key, so a second insert with the
          // same sequence fails instead of adding a duplicate line.
          sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
              .append(ORDERSEQ).append(" TEXT,")
              .append(AUART).append(" TEXT,")
              .append(VGBEL).append(" TEXT,")
              .append(VKORG).append(" TEXT,")
              .append(VTWEG).append(" TEXT,")
              .append(SPART).append(" TEXT,")
              .append(KUNWE).append(" TEXT,")
              .append(KUNWENAME).append(" TEXT,")
              .append(KUNAG).append(" TEXT,")
              .append(BSTKD).append(" TEXT,")
              .append(POSNR).append(" TEXT,")
              .append(MATNR).append(" TEXT,")
              .append(MATNRNAME).append(" TEXT,")
              .append(KWMENG).append(" TEXT,")
              .append(KBETR).append(" TEXT,")
              .append(PLANT).append(" TEXT,")
              .append(BZIRK).append(" TEXT,")
              .append(INCO1).append(" TEXT,")
              .append(INCO2).append(" TEXT,")
              .append(ZTERM).append(" TEXT,")
              .append(VSTEL).append(" TEXT,")
              .append(ROUTE).append(" TEXT,")
              .append(ORDERUSERNAME).append(" TEXT,")
              .append(MAILLIST).append(" TEXT,")
              .append(STATUS).append(" TEXT,")
              .append(RETURNMSG).append(" TEXT,")
              .append(CARNO).append(" TEXT,")
              .append(REMARK).append(" TEXT,")
              .append(GROUPUSERMAIL).append(" TEXT,")
              .append(ISSENDNOTICE).append(" TEXT,")
              .append(YSDD).append(" TEXT")
              .append(",PRIMARY KEY(")
              .append(ORDERSEQ).append(")")
              .append(");");
          db.execSQL(sql.toString());
          sql.setLength(0);

          // This check runs only on the branch that has just created the table. A table from
          // before YSDD gains the column in LoginPage's upgrade, after the columns added before it.
          if (!checkColumnExists(db, TABLE_NAME, YSDD)) {
            sql.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ")
                .append(YSDD).append(" TEXT;");
            db.execSQL(sql.toString());
            sql.setLength(0);
          }

        }
      } catch (Exception e) {
        L.e(e);
      }
    }
  }

  public void deleteAll() {
    L.d("砍掉Content ");
    getDbCommon().execSQL("delete from " + TABLE_NAME);
  }

  public void deleteBySeq(String orderSeq) {
    L.d("砍掉Content ");
    // The sequence is passed as a bound argument; a null `orderSeq` becomes the text "null"
    // through `String.valueOf`.
    getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + ORDERSEQ + "= ?",
        new Object[]{String.valueOf(orderSeq)});
  }

  public void deleteByStatus() {
    L.d("砍掉Content ");
    // Removes exactly the rows that `getAllCartByStatus` returns, those whose `STATUS` is 'S'.
    getDbCommon().execSQL("delete from " + TABLE_NAME + " where " + STATUS + "= 'S' ");
  }

  /**
   * Builds the column values for `insert` and `update`. A null or empty field is left out, so an
   * `update` keeps that column's stored value and an `insert` leaves it NULL.
   */
  public ContentValues getFieldValues(Cart cart) {
    ContentValues values = new ContentValues();

    if (!T.isNullOrEmpty(cart.orderSeq)) {
      values.put(ORDERSEQ, cart.orderSeq);
    }
    if (!T.isNullOrEmpty(cart.auart)) {
      values.put(AUART, cart.auart);
    }
    if (!T.isNullOrEmpty(cart.vgbel)) {
      values.put(VGBEL, cart.vgbel);
    }
    if (!T.isNullOrEmpty(cart.vkorg)) {
      values.put(VKORG, cart.vkorg);
    }
    if (!T.isNullOrEmpty(cart.vtweg)) {
      values.put(VTWEG, cart.vtweg);
    }
    if (!T.isNullOrEmpty(cart.spart)) {
      values.put(SPART, cart.spart);
    }
    if (!T.isNullOrEmpty(cart.kunwe)) {
      values.put(KUNWE, cart.kunwe);
    }
    if (!T.isNullOrEmpty(cart.kunweName)) {
      values.put(KUNWENAME, cart.kunweName);
    }
    if (!T.isNullOrEmpty(cart.kunag)) {
      values.put(KUNAG, cart.kunag);
    }
    if (!T.isNullOrEmpty(cart.bstkd)) {
      values.put(BSTKD, cart.bstkd);
    }
    if (!T.isNullOrEmpty(cart.posnr)) {
      values.put(POSNR, cart.posnr);
    }
    if (!T.isNullOrEmpty(cart.matnr)) {
      values.put(MATNR, cart.matnr);
    }
    if (!T.isNullOrEmpty(cart.matnrName)) {
      values.put(MATNRNAME, cart.matnrName);
    }
    if (!T.isNullOrEmpty(cart.kwmeng)) {
      values.put(KWMENG, cart.kwmeng);
    }
    // `kbetr` is skipped when it is 0.0, so a zero price never overwrites a stored price during
    // `update`. The number lands in a `TEXT` column, where SQLite stores it as text, and
    // `getDouble` converts it back when reading.
    if (cart.kbetr.doubleValue() != 0.0) {
      values.put(KBETR, cart.kbetr);
    }
    if (!T.isNullOrEmpty(cart.plant)) {
      values.put(PLANT, cart.plant);
    }
    if (!T.isNullOrEmpty(cart.bzirk)) {
      values.put(BZIRK, cart.bzirk);
    }
    if (!T.isNullOrEmpty(cart.inco1)) {
      values.put(INCO1, cart.inco1);
    }
    if (!T.isNullOrEmpty(cart.inco2)) {
      values.put(INCO2, cart.inco2);
    }
    if (!T.isNullOrEmpty(cart.zterm)) {
      values.put(ZTERM, cart.zterm);
    }
    if (!T.isNullOrEmpty(cart.vstel)) {
      values.put(VSTEL, cart.vstel);
    }
    if (!T.isNullOrEmpty(cart.route)) {
      values.put(ROUTE, cart.route);
    }
    if (!T.isNullOrEmpty(cart.orderUserName)) {
      values.put(ORDERUSERNAME, cart.orderUserName);
    }
    if (!T.isNullOrEmpty(cart.mailList)) {
      values.put(MAILLIST, cart.mailList);
    }
    if (!T.isNullOrEmpty(cart.status)) {
      values.put(STATUS, cart.status);
    }
    if (!T.isNullOrEmpty(cart.returnMsg)) {
      values.put(RETURNMSG, cart.returnMsg);
    }
    if (!T.isNullOrEmpty(cart.carno)) {
      values.put(CARNO, cart.carno);
    }
    if (!T.isNullOrEmpty(cart.remark)) {
      values.put(REMARK, cart.remark);
    }
    if (!T.isNullOrEmpty(cart.groupusermail)) {
      values.put(GROUPUSERMAIL, cart.groupusermail);
    }
    if (!T.isNullOrEmpty(cart.isSendNotice)) {
      values.put(ISSENDNOTICE, cart.isSendNotice);
    }
    if (!T.isNullOrEmpty(cart.ysdd)) {
      values.put(YSDD, cart.ysdd);
    }
    return values;
  }

  /**
   * Upsert: `update` returns the number of rows matched by `ORDERSEQ`. When that is 0, as for a
   * new sequence like "A1", the row is inserted instead. Any exception from either step is logged
   * and not rethrown.
   */
  public void save(Cart cart) {
    try {
      L.d("save " + cart);
      if (update(cart) <= 0) {
        insert(cart);
      }
    } catch (Exception e) {
      L.e(e);
    }
  }

  /**
   * Returns the row ID from `SQLiteDatabase.insert`, or -1 when the insert fails, for example on a
   * duplicate `ORDERSEQ`.
   */
  private long insert(Cart cart) {
    ContentValues values = getFieldValues(cart);
    long insertCount = getDbCommon().insert(TABLE_NAME, null, values);
    L.d("insert筆數  " + insertCount + " " + cart);
    return insertCount;
  }

  public int update(Cart cart) {
    ContentValues values = getFieldValues(cart);
    // The key is the primary key, so at most one row changes. A null `orderSeq` is turned into the
    // string "null" by the concatenation.
    int updateCount = getDbCommon().update(TABLE_NAME, values, ORDERSEQ + "=?",
        new String[]{"" + cart.orderSeq});
    L.d("update筆數  " + updateCount + " " + cart);
    return updateCount;
  }

  /**
   * Reads columns by position: 0 is `ORDERSEQ` and 30 is `YSDD`, matching the order in
   * `createTable` and relying on `select *` returning that order. Adding or reordering a column
   * means updating these indexes. Index 14, `kbetr`, is the only value read as a number.
   */
  public Cart getContentBycursor(Cursor c) {
    Cart cart = new Cart();
    cart.orderSeq = c.getString(0);
    cart.auart = c.getString(1);
    cart.vgbel = c.getString(2);
    cart.vkorg = c.getString(3);
    cart.vtweg = c.getString(4);
    cart.spart = c.getString(5);
    cart.kunwe = c.getString(6);
    cart.kunweName = c.getString(7);
    cart.kunag = c.getString(8);
    cart.bstkd = c.getString(9);
    cart.posnr = c.getString(10);
    cart.matnr = c.getString(11);
    cart.matnrName = c.getString(12);
    cart.kwmeng = c.getString(13);
    cart.kbetr = c.getDouble(14);
    cart.plant = c.getString(15);
    cart.bzirk = c.getString(16);
    cart.inco1 = c.getString(17);
    cart.inco2 = c.getString(18);
    cart.zterm = c.getString(19);
    cart.vstel = c.getString(20);
    cart.route = c.getString(21);
    cart.orderUserName = c.getString(22);
    cart.mailList = c.getString(23);
    cart.status = c.getString(24);
    cart.returnMsg = c.getString(25);
    cart.carno = c.getString(26);
    cart.remark = c.getString(27);
    cart.groupusermail = c.getString(28);
    cart.isSendNotice = c.getString(29);
    cart.ysdd = c.getString(30);
    return cart;
  }

  public ArrayList<Cart> getAllCart() {
    ArrayList<Cart> result = new ArrayList<Cart>();
    Cursor c = null;
    try {
      c = getDbCommon().rawQuery("select * from " + TABLE_NAME, null);
      // `moveToFirst` returning false means the table is empty, and the method then returns an
      // empty list. A row that fails to map is logged and skipped, while the rest are still
      // returned.
      if (c != null && c.moveToFirst()) {
        do {
          try {
            Cart cart = getContentBycursor(c);
            L.d("get " + cart);
            result.add(cart);
          } catch (Exception e) {
            L.e(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      L.e(e);
    } finally {
      // The cursor is closed in `finally` so it is released on both the normal and the exception
      // path.
      close(c);
    }
    L.d("getCust count " + result.size());
    return result;
  }

  /**
   * Returns the mapped row for the sequence, or null when none exists or its mapping failed. Since
   * `ORDERSEQ` is the primary key, the loop sees at most one row.
   */
  public Cart getCartByOrderSeq(String orderSeq) {
    Cart result = null;
    Cursor c = null;
    try {
      c = getDbCommon().rawQuery(
          "select * from " + TABLE_NAME + " where " + ORDERSEQ
              + " = ?", new String[]{String.valueOf(orderSeq)});
      if (c != null && c.moveToFirst()) {
        do {
          try {
            result = getContentBycursor(c);
            L.d("get " + result);
          } catch (Exception e) {
            L.e(e);
          }

        } while (c.moveToNext());
      }
    } catch (Exception e) {
      L.e(e);
    } finally {
      close(c);
    }
    return result;
  }

  /**
   * Totals price times quantity over all rows and returns the sum as text. For example, rows
   * (12.5, "4") and (3.0, "2") give 50 + 6 = "56.0"; an empty table gives "0.0".
   */
  public String getCartAllAmout() {
    double result = 0D;
    Cursor c = null;
    try {
      c = getDbCommon().rawQuery("select * from " + TABLE_NAME, null);
      if (c != null && c.moveToFirst()) {
        do {
          try {
            Cart cart = getContentBycursor(c);
            // `kwmeng` is stored as text, so it is parsed here. A row whose quantity is null or
            // not numeric throws, is logged, and adds nothing to the total.
            result = result + cart.kbetr * Double.parseDouble(cart.kwmeng);
            L.d("get " + cart);
          } catch (Exception e) {
            L.e(e);
          }

        } while (c.moveToNext());
      }
    } catch (Exception e) {
      L.e(e);
    } finally {
      close(c);
    }
    return String.valueOf(result);
  }

  /**
   * Same mapping as `getAllCart` but limited to rows with `STATUS` 'S', the same set
   * `deleteByStatus` deletes.
   */
  public ArrayList<Cart> getAllCartByStatus() {
    ArrayList<Cart> result = new ArrayList<Cart>();
    Cursor c = null;
    try {
      c = getDbCommon().rawQuery("select * from " + TABLE_NAME + " where " + STATUS + " = 'S' ",
          null);
      if (c != null && c.moveToFirst()) {
        do {
          try {
            Cart cart = getContentBycursor(c);
            L.d("get " + cart);
            result.add(cart);
          } catch (Exception e) {
            L.e(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      L.e(e);
    } finally {
      close(c);
    }
    L.d("getCust count " + result.size());
    return result;
  }

  /**
   * Returns the rows whose `ISSENDNOTICE` column holds '1'; rows with any other value or NULL are
   * excluded.
   */
  public ArrayList<Cart> getAllCartByIsSend() {
    ArrayList<Cart> result = new ArrayList<Cart>();
    Cursor c = null;
    try {
      c = getDbCommon()
          .rawQuery("select * from " + TABLE_NAME + " where " + ISSENDNOTICE + " = '1' ",
              null);
      if (c != null && c.moveToFirst()) {
        do {
          try {
            Cart cart = getContentBycursor(c);
            L.d("get " + cart);
            result.add(cart);
          } catch (Exception e) {
            L.e(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      L.e(e);
    } finally {
      close(c);
    }
    L.d("getCust count " + result.size());
    return result;
  }

  @Override
  protected void release(SQLiteDatabase db) {
    // Holds the same lock as `createTable`. It deletes every row while keeping the table, then
    // clears the shared instance, so later callers of `getInstance` get a new object.
    synchronized (this) {
      db.execSQL("delete from " + TABLE_NAME);
      cartTable = null;
    }
  }
}
