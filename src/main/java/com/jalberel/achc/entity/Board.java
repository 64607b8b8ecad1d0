/*
 * Plain holder for a discussion board's ID and display name.
 */
package com.jalberel.achc.entity;

/**
 * 討論區
 */
public class Board {
    public String boardID = null;
    public String boardName = null;
}
