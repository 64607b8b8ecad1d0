/*
 * Fills one reply row with the post time, a gender icon, the author, the text and a photo loaded
 * through Glide, all from the BoardMsg given to setData. reset uses the views that inflate found,
 * so inflate must come first. Unlike a post row, it shows no reply count or preview.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.BoardMsg;

public class BoardReplyMsgHolder implements RTHolder {

    Activity activity;

    public BoardReplyMsgHolder(Activity activity)
    {
        this.activity = activity;
    }

    public BoardMsg   boardmsg   = null;
    public int position = 0;

    public LinearLayout linearLayout = null;
    public TextView postTime = null;

    public ImageView gender = null; //性別圖示
    public TextView userName = null;
    public TextView postContent = null;

    public ImageView photoURL = null;




    @Override
    public void reset() {
        if (boardmsg != null)
        {
            postTime.setText(boardmsg.postTime);

            // Only exactly "F" selects the female icon; other values show the male icon, and a
            // null gender throws NullPointerException.
            if(boardmsg.gender.equals("F")){
                gender.setImageResource(R.mipmap.user_female);
            }
            else{
                gender.setImageResource(R.mipmap.user_male);
            }

            userName.setText(boardmsg.userName);
            postContent.setText(boardmsg.postContent);

            // Here -1 means no known size, so Glide fits the image to the view; otherwise the
            // image is decoded at postWidth by postHeight.
            if(boardmsg.postWidth == -1){
                Glide.with(activity).load(boardmsg.photoURL).into(photoURL);
            }
            else{
                Glide.with(activity).load(boardmsg.photoURL).override(boardmsg.postWidth, boardmsg.postHeight).into(photoURL);
            }
        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // The adapter_boardreplymsg layout must hold all five ids looked up below, since
        // findViewById returns null for a missing id and reset would then fail on it.
        linearLayout = ((LinearLayout) inflater.inflate(R.layout.adapter_boardreplymsg, null));
        postTime = (TextView) linearLayout.findViewById(R.id.postTime);

        gender = (ImageView) linearLayout.findViewById(R.id.gender);
        userName = (TextView) linearLayout.findViewById(R.id.userName);
        postContent = (TextView) linearLayout.findViewById(R.id.postContent);

        photoURL = (ImageView) linearLayout.findViewById(R.id.photoURL);

        return linearLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.boardmsg = (BoardMsg) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
