/*
 * Shows one cart line: the material name, an incoterm description from IncoTable, the unit price,
 * the quantity and the line total. After an order attempt, a colored bar also shows the status and
 * its message. setData stores the Cart, inflate finds the views, and reset fills them, so reset
 * needs both to have run and must not follow release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.IncoTable;
import com.jalberel.achc.entity.Cart;

public class CartHolder implements RTHolder {

    Activity activity;

    public CartHolder(Activity activity)
    {
        this.activity = activity;
    }

    public Cart cart = null;
    public int position = 0;

    public RelativeLayout relativeLayout = null;
    public TextView maktx = null;
    public TextView inco1 = null;
    public TextView kbetr = null;

    public TextView count = null;
    public TextView total_amout = null;

    public LinearLayout status_area = null;
    public TextView status = null;
    public TextView returnMsg = null;

    @Override
    public void reset() {
        if (cart != null)
        {
            maktx.setText(cart.matnrName);
            // The text shown is the bezei field of the IncoTable entry returned for cart.inco1.
            inco1.setText(IncoTable.getInstance().getIncoById(cart.inco1).bezei);

            // The sell_price string is parsed as HTML, so the resource can wrap the price in
            // markup such as bold.
            kbetr.setText(Html.fromHtml( activity.getResources().getString(R.string.sell_price, String.valueOf(cart.kbetr)) ));
            count.setText("X " + cart.kwmeng);

            // kwmeng is a string parsed as a double, so a non-numeric value throws
            // NumberFormatException and null throws NullPointerException. For example, kbetr 12.5
            // and kwmeng "3" give 37.5, which df_price formats as "37.5".
            total_amout.setText(activity.getResources().getString(R.string.total_amout, C.df_price.format( cart.kbetr * Double.parseDouble(cart.kwmeng)) ));

            // Visibility is set in both branches, so a reused row never shows an earlier cart's
            // status bar.
            if(!T.isNullOrEmpty(cart.status)){
                status_area.setVisibility(View.VISIBLE);
                // Only "S" counts as success: the bar turns blue and returnMsg is shown as the
                // order number. Any other non-empty status turns the bar red, with returnMsg shown
                // as it is.
                if(cart.status.equals("S")){
                    status.setText(activity.getResources().getString(R.string.order_success));
                    status_area.setBackgroundColor(Color.parseColor("#2B76D8"));
                    returnMsg.setText(activity.getResources().getString(R.string.order_number,cart.returnMsg));
                }
                else{
                    status_area.setBackgroundColor(Color.parseColor("#C30007"));
                    status.setText(activity.getResources().getString(R.string.order_error));
                    returnMsg.setText(cart.returnMsg);
                }
            }
            else{
                status_area.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        relativeLayout = ((RelativeLayout) inflater.inflate(R.layout.adapter_cart, null));

        maktx = (TextView) relativeLayout.findViewById(R.id.maktx);
        inco1 = (TextView) relativeLayout.findViewById(R.id.inco1);
        kbetr = (TextView) relativeLayout.findViewById(R.id.kbetr);

        count = (TextView) relativeLayout.findViewById(R.id.count);
        total_amout = (TextView) relativeLayout.findViewById(R.id.total_amout);

        status_area = (LinearLayout) relativeLayout.findViewById(R.id.status_area);
        status = (TextView) relativeLayout.findViewById(R.id.status);
        returnMsg = (TextView) relativeLayout.findViewById(R.id.returnMsg);

        return relativeLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.cart = (Cart) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
