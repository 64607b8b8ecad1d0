/*
 * Supplies CustContract rows to an Android list view, with one ContractOrderChioseHolder per
 * inflated row view. A new row is inflated through its holder, and that holder is recorded in
 * holders. A recycled row brings its holder back from the view tag. Either way, the holder is
 * rebound to the item at that position. release then calls release on every recorded holder.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.ContractOrderChioseHolder;
import com.jalberel.achc.entity.CustContract;

import java.util.ArrayList;

//訂單明細 介面卡
public class ContractOrderChioseAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<CustContract> datas;
    public ArrayList<ContractOrderChioseHolder> holders = null;
    public Activity c;
    CustContract data = null;


    public ContractOrderChioseAdapter(Activity activity, ArrayList<CustContract> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // holders ends up with one entry per row view the list actually created, not one per item.
        holders = new ArrayList<>(datas.size());
    }

    public void release() {

        try {
            c = null;
            inflater = null;

            if (holders != null && holders.size() > 0) {
                for (ContractOrderChioseHolder holder : holders) {
                    holder.release();
                }
            }

        } catch (RuntimeException e) {
            L.e(e);
        } catch (Exception e) {
            L.e(e);
        }

    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {

        try {
            ContractOrderChioseHolder holder = null;
            // For example, if the list reuses 8 row views for 30 items, holders holds 8 holders
            // and positions 8 to 29 take the else branch.
            if (item == null) {
                holder = new ContractOrderChioseHolder(c);
                item = holder.inflate(inflater);
                holders.add(holder);

            } else {
                holder = (ContractOrderChioseHolder) item.getTag();
            }
            data = getItem(position);
            holder.setData(data, position);
            holder.reset();
            item.setTag(holder);


        } catch (Exception e) {
            L.e(e);
        }


        return item;
    }

    public void setData(ArrayList<CustContract> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CustContract getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
