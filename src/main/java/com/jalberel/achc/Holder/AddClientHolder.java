/*
 * Builds and fills one customer row. inflate creates the row and finds its two text views, and
 * setData stores the Cust and its position. reset then writes the name, and the customer number
 * after the client_number string, into those views. reset uses the views and the Activity, so it
 * needs inflate first and must not follow release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.Cust;

public class AddClientHolder implements RTHolder {

    Activity activity;

    public AddClientHolder(Activity activity)
    {
        this.activity = activity;
    }

    public Cust cust = null;
    public int position = 0;

    public RelativeLayout relativeLayout = null;
    public TextView add_name = null;
    public TextView add_kunnr = null;

    @Override
    public void reset() {
        // With no Cust set, reset leaves the views untouched, so a reused row keeps its earlier
        // text.
        if (cust != null)
        {
            add_name.setText(cust.name1);
            add_kunnr.setText(activity.getResources().getString(R.string.client_number) + cust.kunnr);
        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        relativeLayout = ((RelativeLayout) inflater.inflate(R.layout.adapter_addclient, null));

        add_name = (TextView) relativeLayout.findViewById(R.id.add_name);
        add_kunnr = (TextView) relativeLayout.findViewById(R.id.add_kunnr);

        return relativeLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.cust = (Cust) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
