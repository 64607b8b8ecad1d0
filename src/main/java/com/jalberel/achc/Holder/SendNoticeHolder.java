/*
 * Binds a Cart to a list row with a checkbox that marks whether a notice is sent. reset shows the
 * order number, sets the box from isSendNotice and attaches two listeners. A row click or a check
 * opens SendNoticeEditActivity with the cart's orderSeq. An uncheck sets isSendNotice to "0" and
 * saves the cart through CartTable. inflate must run before reset, and the listeners need the
 * activity until release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Activity.SendNoticeEditActivity;
import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.entity.Cart;

public class SendNoticeHolder implements RTHolder {
    public Cart cart = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView orderSeq = null;
    public TextView inco1 = null;
    public CheckBox check_send = null;
    public ImageButton edit_send = null;
    Activity c;

    public SendNoticeHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (cart != null) {
            // The label is the order_number resource filled with returnMsg, not with orderSeq.
            orderSeq.setText(c.getResources().getString(R.string.order_number, cart.returnMsg));
            // A recycled row drops its previous order's listener before the box is set both ways,
            // so the rebind neither opens the editor nor saves the previous order.
            check_send.setOnCheckedChangeListener(null);
            // Only the exact string "1" checks the box; "0", null or empty leave it unchecked.
            check_send.setChecked(!T.isNullOrEmpty(cart.isSendNotice) && cart.isSendNotice.equals("1"));
        }
        // The row listener reads the cart field when it is clicked, so it opens the editor for the
        // cart last given to setData. The orderSeq extra is the only data passed to the editor.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, SendNoticeEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderSeq", cart.orderSeq);
                intent.putExtras(bundle);
                c.startActivity(intent);
            }
        });

        check_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking does not change isSendNotice here; it only opens the editor for this
                // order. Unchecking writes "0" and saves the cart at once.
                if (b) {
                    Intent intent = new Intent(c, SendNoticeEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderSeq", cart.orderSeq);
                    intent.putExtras(bundle);
                    c.startActivity(intent);
                } else {
                    cart.isSendNotice = "0";
                    CartTable.getInstance().save(cart);
                }
            }
        });
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_sendnotice, null);
        orderSeq = (TextView) relativeLayout.findViewById(R.id.orderSeq);
        inco1 = (TextView) relativeLayout.findViewById(R.id.inco1);
        check_send = (CheckBox) relativeLayout.findViewById(R.id.check_send);
        edit_send = (ImageButton) relativeLayout.findViewById(R.id.edit_send);
        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        cart = (Cart) data;
        position = p;
    }

    @Override
    public void release() {
        c = null;
    }

}
