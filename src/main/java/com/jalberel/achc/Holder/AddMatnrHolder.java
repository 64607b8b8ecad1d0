/*
 * Builds and fills one material row. inflate creates the row and finds its two text views, and
 * setData stores the Matnr and its position. reset writes the description, and the material number
 * after the matnr string, into those views. reset relies on the views from inflate and on the
 * Activity, so it must run after inflate and before release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.Matnr;

public class AddMatnrHolder implements RTHolder {

    Activity activity;

    public AddMatnrHolder(Activity activity)
    {
        this.activity = activity;
    }

    public Matnr matnr = null;
    public int position = 0;

    public RelativeLayout relativeLayout = null;
    public TextView add_maktx = null;
    public TextView add_matnr = null;

    @Override
    public void reset() {
        // With no Matnr set, reset changes nothing, so a reused row keeps whatever it showed
        // before.
        if (matnr != null)
        {
            add_maktx.setText(matnr.maktx);
            add_matnr.setText(activity.getResources().getString(R.string.matnr) + matnr.matnr);
        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        relativeLayout = ((RelativeLayout) inflater.inflate(R.layout.adapter_addmatnr, null));

        add_maktx = (TextView) relativeLayout.findViewById(R.id.add_maktx);
        add_matnr = (TextView) relativeLayout.findViewById(R.id.add_matnr);

        return relativeLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.matnr = (Matnr) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
