/*
 * Data holder pairing a transport ID with its name, both null until set.
 */
package com.jalberel.achc.entity;

/**
 * 運輸方式
 */
public class Trans {
    public String transID = null;
    public String transName = null;
}
