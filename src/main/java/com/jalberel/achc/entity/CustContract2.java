/*
 * Plain record of one contract with its customer, material, guebg and gueen fields; only kbetr is
 * numeric, a double starting at 0.
 */
package com.jalberel.achc.entity;

/**
 * 客戶合約(合約單)
 */
public class CustContract2 {
    public String vbeln = null;
    public String auart = null;
    public String auarth = null;
    public String vkorg = null;
    public String kunnr = null;
    public String name1 = null;
    public String matnr = null;
    public String maktx = null;
    public String guebg = null;
    public String gueen = null;
    public double kbetr = 0;
}
