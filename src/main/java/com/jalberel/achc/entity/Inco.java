/*
 * Plain holder of an inco code, its bezei text and a type.
 */
package com.jalberel.achc.entity;

/**
 * 交貨條件
 */
public class Inco {
    public String inco = null;
    public String bezei = null;
    public String type = null;
}
