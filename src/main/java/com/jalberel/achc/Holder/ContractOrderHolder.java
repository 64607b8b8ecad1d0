/*
 * Binds a CustContract2 to a list row of three text views: the auart code, the name for that code
 * from OrderTypeTable, and vbeln. inflate builds the row from adapter_contractorder and setData
 * stores the item and position. reset fills the views when the stored item is non-null.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.db.OrderTypeTable;
import com.jalberel.achc.entity.CustContract2;

public class ContractOrderHolder implements RTHolder {
    public CustContract2 custContract2 = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView auart_name = null;
    public TextView auart = null;
    public TextView vbeln = null;
    Activity c;

    public ContractOrderHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (custContract2 != null) {
            // The name is looked up in the OrderTypeTable singleton by auart, and the next line
            // shows the raw code beside it.
            auart_name.setText(OrderTypeTable.getInstance().getOrderTypeById(custContract2.auart).otName);
            auart.setText(custContract2.auart);
            vbeln.setText(custContract2.vbeln);
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_contractorder, null);
        auart_name = (TextView) relativeLayout.findViewById(R.id.auart_name);
        auart = (TextView) relativeLayout.findViewById(R.id.auart);
        vbeln = (TextView) relativeLayout.findViewById(R.id.vbeln);
        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        // position is stored alongside the item, but reset does not read it.
        custContract2 = (CustContract2) data;
        position = p;
    }

    @Override
    public void release() {
        c = null;
    }

}
