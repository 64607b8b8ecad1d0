/*
 * Binds a Push item to a list row that shows its start date and title. inflate builds the row from
 * adapter_push and setData stores the item and position. After inflate has run, reset copies the
 * two strings into the views when the item is non-null.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.Push;

public class PushHolder implements RTHolder {
    public Push push = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView push_date = null;
    public TextView push_title = null;
    Activity c;

    public PushHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (push != null) {
            // startDate is shown as stored, with no date parsing or formatting.
            push_date.setText(push.startDate);
            push_title.setText(push.title);
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_push, null);
        push_date = (TextView) relativeLayout.findViewById(R.id.push_date);
        push_title = (TextView) relativeLayout.findViewById(R.id.push_title);
        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        push = (Push)data;
        position = p;
    }

    @Override
    public void release() {
        c = null;
    }

}
