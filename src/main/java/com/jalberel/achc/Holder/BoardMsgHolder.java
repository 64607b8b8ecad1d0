/*
 * Fills one board post row. It shows the time, a gender icon, the author, the text, a photo loaded
 * through Glide, and either a reply count with a preview of the first reply or a no-comment
 * message. inflate finds the views, setData supplies the BoardMsg, and reset fills the views, so
 * reset needs both to have run.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardMsgHolder implements RTHolder {

    Activity activity;

    public BoardMsgHolder(Activity activity)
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

    public TextView replyTotal = null;
    public TextView replyList = null;

    public TextView comment = null;

    @Override
    public void reset() {
        if (boardmsg != null)
        {
            postTime.setText(boardmsg.postTime);

            // Only exactly "F" gives the female icon; any other value, including an empty one,
            // shows the male icon, and a null gender throws NullPointerException here.
            if(boardmsg.gender.equals("F")){
                gender.setImageResource(R.mipmap.user_female);
            }
            else{
                gender.setImageResource(R.mipmap.user_male);
            }

            userName.setText(boardmsg.userName);
            postContent.setText(boardmsg.postContent);

            // A postWidth of -1 lets Glide size the image to the view; any other value makes Glide
            // decode it at postWidth by postHeight, for example 640 by 480.
            if(boardmsg.postWidth == -1){
                Glide.with(activity).load(boardmsg.photoURL).into(photoURL);
            }
            else{
                Glide.with(activity).load(boardmsg.photoURL).override(boardmsg.postWidth, boardmsg.postHeight).into(photoURL);
            }

            // replyList is read as a JSON array of objects and only element 0 is shown. For
            // example, [{"userName":"A","postContent":"hi"}] shows as "A:hi", and comment_count
            // gets the total as its format argument.
            if(boardmsg.replyTotal > 0){
                replyTotal.setText(activity.getResources().getString(R.string.comment_count, boardmsg.replyTotal));

                try {
                    JSONArray jsonArray = new JSONArray(boardmsg.replyList);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    replyList.setText(jsonObject.getString("userName") + ":" + jsonObject.getString("postContent"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else{
                // When replyTotal is zero or negative, the count is cleared and replyList is not
                // parsed at all.
                replyTotal.setText("");
                replyList.setText(activity.getResources().getString(R.string.no_comment));

            }

        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        linearLayout = ((LinearLayout) inflater.inflate(R.layout.adapter_boardmsg, null));
        postTime = (TextView) linearLayout.findViewById(R.id.postTime);

        gender = (ImageView) linearLayout.findViewById(R.id.gender);
        userName = (TextView) linearLayout.findViewById(R.id.userName);
        postContent = (TextView) linearLayout.findViewById(R.id.postContent);

        photoURL = (ImageView) linearLayout.findViewById(R.id.photoURL);

        replyTotal = (TextView) linearLayout.findViewById(R.id.replyTotal);
        replyList = (TextView) linearLayout.findViewById(R.id.replyList);

        comment = (TextView) linearLayout.findViewById(R.id.comment);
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
