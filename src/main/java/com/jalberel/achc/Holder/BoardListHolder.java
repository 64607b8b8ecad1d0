/*
 * Builds and fills one board row that shows the board's name. inflate creates the row and finds
 * the name view, setData stores the Board and its position, and reset copies boardName into the
 * view. reset needs inflate to have run, since it uses the view without a null check.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.Board;

public class BoardListHolder implements RTHolder {

    Activity activity;

    public BoardListHolder(Activity activity)
    {
        this.activity = activity;
    }

    public Board board = null;
    public int position = 0;

    public RelativeLayout relativeLayout = null;
    public TextView boardName = null;

    @Override
    public void reset() {
        // With no Board set, the name view keeps its earlier text.
        if (board != null)
        {
            boardName.setText(board.boardName);
        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        relativeLayout = ((RelativeLayout) inflater.inflate(R.layout.adapter_boards, null));
        boardName = (TextView) relativeLayout.findViewById(R.id.boardName);


        return relativeLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.board = (Board) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
