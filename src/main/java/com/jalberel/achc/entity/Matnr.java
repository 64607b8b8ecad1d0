/*
 * Plain holder for a material row; kbetr is kept as a String here.
 */
package com.jalberel.achc.entity;

/**
 * 物料價格
 */
public class Matnr {
    public String matnr = null;
    public String maktx = null;
    public String kbetr = null;
}
