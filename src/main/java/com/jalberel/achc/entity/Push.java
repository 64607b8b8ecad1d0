/*
 * Data holder for one push message: eight public String fields, each null until set, and no logic.
 */
package com.jalberel.achc.entity;

/**
 * 推播訊息
 */
public class Push {
    public String newsId = null;
    public String sourceId = null;
    public String title = null;
    public String uploadImage = null;
    public String content = null;
    public String type = null;
    public String startDate = null;
    public String endDate = null;
}
