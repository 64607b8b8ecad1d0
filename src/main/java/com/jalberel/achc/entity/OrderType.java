/*
 * Plain holder for an order type's code, name, orderType and bukrs.
 */
package com.jalberel.achc.entity;

/**
 * 訂單類型
 */
public class OrderType {
    public String otCode = null;
    public String otName = null;
    public String orderType = null;
    public String bukrs = null;
}
