/*
 * Plain record of one contract material for a customer; zmeng and kbetr are primitive doubles
 * starting at 0, and the rest are Strings starting null.
 */
package com.jalberel.achc.entity;

/**
 * 客戶合約(合約物料)
 */
public class CustContract {
    public String kunnr = null;
    public String matnr = null;
    public String maktx = null;
    public double zmeng = 0;
    public String zterm = null;
    public String werks = null;
    public String vstel = null;
    public String route = null;
    public String inco1 = null;
    public String inco2 = null;
    public double kbetr = 0;
    public String bzirk = null;
}
