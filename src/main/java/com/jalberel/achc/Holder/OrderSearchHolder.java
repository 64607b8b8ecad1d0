/*
 * Binds an OrderList entry to a list row showing a formatted order time, name3, arktx and two
 * quantities. setData stores the entry. reset derives the time from audat and erzet and formats it
 * with the holder's own SimpleDateFormat. It then fills the quantity lines from string resources
 * through Html.fromHtml. reset needs the views from inflate and the activity, so it must run
 * before release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.entity.OrderList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderSearchHolder implements RTHolder {
    public OrderList order = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView ordertime = null;
    public TextView name3 = null;
    public TextView arktx = null;
    public TextView kwmeng = null;
    public TextView fkimg1 = null;

    long orderTime = 0;
    /**
     * The formatter uses the device's default time zone and locale, and each holder has its own
     * instance.
     */
    SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    Activity c;

    public OrderSearchHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (order != null) {
            // Both strings are parsed as doubles, summed, divided by 1000, offset by 28800 and
            // truncated to whole seconds. For example, audat "86400000" and erzet "3600000" give
            // 90000 + 28800 = 118800, which the next lines turn back into 118800000 ms. A
            // non-numeric string throws NumberFormatException out of reset.
            orderTime = (long)((Double.parseDouble(order.audat) + Double.parseDouble(order.erzet)) / 1000 + 28800);
            L.d("orderTime = " + orderTime);
            Date date = new Date();
            date.setTime(orderTime * 1000);
            ordertime.setText(ft.format(date));
            name3.setText(order.name3);
            arktx.setText(order.arktx);
            kwmeng.setText(Html.fromHtml(c.getResources().getString(R.string.number_2, order.kwmeng)));
            fkimg1.setText(Html.fromHtml(c.getResources().getString(R.string.number_1, order.fkimg1)));
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_ordersearch, null);
        ordertime = (TextView) relativeLayout.findViewById(R.id.ordertime);
        name3 = (TextView) relativeLayout.findViewById(R.id.name3);
        arktx = (TextView) relativeLayout.findViewById(R.id.arktx);
        kwmeng = (TextView) relativeLayout.findViewById(R.id.kwmeng);
        fkimg1 = (TextView) relativeLayout.findViewById(R.id.fkimg1);

        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        order = (OrderList)data;
        position = p;
    }

    @Override
    public void release() {
        c = null;
    }

}
