/*
 * Plain customer record with name, address, phone, fax and sales-area fields, all Strings that
 * start null and carry no behaviour.
 */
package com.jalberel.achc.entity;

/**
 * 客戶
 */
public class Cust {
    public String custID = null;
    public String kunnr = null;
    public String name1 = null;
    public String name2 = null;
    public String city1 = null;
    public String stceg = null;
    public String street = null;
    public String telNumber = null;
    public String telExtens = null;
    public String faxNumber = null;
    public String faxExtens = null;
    public String loevm = null;
    public String lzone = null;
    public String bzirk = null;
    public String bukrs = null;
    public String vkorg = null;
}
