/*
 * Data holder for a shipping point's vkorg, ID and name, all null until set.
 */
package com.jalberel.achc.entity;

/**
 * 出貨點
 */
public class Tvstz {
    public String vkorg = null;
    public String tvstzId = null;
    public String tvstzName = null;
}
