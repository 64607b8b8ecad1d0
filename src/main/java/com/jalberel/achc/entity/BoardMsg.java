/*
 * Serializable holder for one board post with its author and photo details, plus reply data kept
 * in replyTotal and the string replyList.
 */
package com.jalberel.achc.entity;

import java.io.Serializable;

/**
 * 討論區留言(含回覆)
 */
public class BoardMsg implements Serializable {
    public String msgID = null;
    public String postTime = null;
    public String postContent = null;
    /**
     * -1 表示未知的圖片尺寸
     */
    public int postWidth = -1;
    public int postHeight = -1;
    public String createUser = null;
    public int row = 0;
    public String photoURL = null;
    public String userName = null;
    public String headshot = null;
    public String gender = null;
    public int replyTotal = 0;
    public String replyList = null;
}
