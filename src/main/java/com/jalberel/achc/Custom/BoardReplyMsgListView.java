/*
 * Makes a ListView measure the full height of all its rows, so a scrolling parent scrolls it as
 * one block instead of the list scrolling on its own.
 */
package com.jalberel.achc.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 讓ListView在scrollView中完整展開，解決滑動問題
 */

public class BoardReplyMsgListView extends ListView{

    public BoardReplyMsgListView(Context context) {
        super(context);
    }

    public BoardReplyMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardReplyMsgListView(Context context, AttributeSet attsr, int defStyleAttr) {
        super(context, attsr, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bound is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits; AT_MOST with this huge size lets every row be measured.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
