/*
 * Binds a CustContract to a list row of five text views. inflate builds the row from
 * adapter_contractorderchiose, and setData stores the contract and position. reset fills the
 * views, looking up the inco1 name in IncoTable and formatting kbetr and zmeng through string
 * resources. reset needs inflate to have run first and reads resources through the activity, so it
 * must run before release.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.R;
import com.jalberel.achc.db.IncoTable;
import com.jalberel.achc.entity.CustContract;

public class ContractOrderChioseHolder implements RTHolder {
    public CustContract custContract = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView maktx = null;
    public TextView matnr = null;
    public TextView inco1 = null;
    public TextView kbetr = null;
    public TextView zmeng = null;
    Activity c;

    public ContractOrderChioseHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (custContract != null) {
            maktx.setText(custContract.maktx);
            matnr.setText("(" + custContract.matnr + ")");
            // The inco1 code is shown as the bezei of the matching IncoTable entry, not as the raw
            // code.
            inco1.setText(IncoTable.getInstance().getIncoById(custContract.inco1).bezei);
            // The number is converted with String.valueOf and put into the sell_price resource.
            // The result goes through Html.fromHtml, so any markup in that resource is shown as
            // styled text; zmeng below is handled the same way with sell_number.
            kbetr.setText(Html.fromHtml(c.getResources().getString(R.string.sell_price, String.valueOf(custContract.kbetr))));
            zmeng.setText(Html.fromHtml(c.getResources().getString(R.string.sell_number, String.valueOf(custContract.zmeng))));
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_contractorderchiose, null);
        maktx = (TextView) relativeLayout.findViewById(R.id.maktx);
        matnr = (TextView) relativeLayout.findViewById(R.id.matnr);
        inco1 = (TextView) relativeLayout.findViewById(R.id.inco1);
        kbetr = (TextView) relativeLayout.findViewById(R.id.kbetr);
        zmeng = (TextView) relativeLayout.findViewById(R.id.zmeng);
        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        custContract = (CustContract) data;
        position = p;
    }

    @Override
    public void release() {
        c = null;
    }

}
