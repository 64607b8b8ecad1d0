/*
 * Plain row of an order query result. Every field, including kwmeng and the fkimg values, is a
 * String that starts null, so callers parse any numbers themselves.
 */
package com.jalberel.achc.entity;

/**
 * 訂單查詢結果
 */
public class OrderList {
    public String bukrs = null;
    public String name1 = null;
    public String werks = null;
    public String name2 = null;
    public String kunnr = null;
    public String name3 = null;
    public String vbeln = null;
    public String audat = null;
    public String erzet = null;
    public String arktx = null;
    public String cmpre = null;
    public String kwmeng = null;
    public String fkimg = null;
    public String fkimg1 = null;
}
