/*
 * Feeds a list of CustContract2 rows to an Android list view, building each row through a
 * ContractOrderHolder. getView inflates a row once, keeps its holder both in the view tag and in
 * holders, and rebinds that holder every time the row is reused. release later walks holders, so
 * it should come after the list stops drawing.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.ContractOrderHolder;
import com.jalberel.achc.entity.CustContract2;

import java.util.ArrayList;

//订单明細 介面卡
public class ContractOrderAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<CustContract2> datas;
    public ArrayList<ContractOrderHolder> holders = null;
    public Activity c;
    CustContract2 data = null;


    public ContractOrderAdapter(Activity activity, ArrayList<CustContract2> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the starting capacity comes from datas; holders itself begins empty. A null list
        // throws here at datas.size().
        holders = new ArrayList<>(datas.size());
    }

    public void release() {

        try {
            // After these nulls, any further getView would build holders with a null activity and
            // inflate with a null inflater.
            c = null;
            inflater = null;

            if (holders != null && holders.size() > 0) {
                for (ContractOrderHolder holder : holders) {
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
            ContractOrderHolder holder = null;
            if (item == null) {
                holder = new ContractOrderHolder(c);
                item = holder.inflate(inflater);
                holders.add(holder);

            } else {
                // A recycled row is expected to carry the holder that setTag stored below.
                holder = (ContractOrderHolder) item.getTag();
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

    public void setData(ArrayList<CustContract2> datas) {
        L.d("set data size " + datas.size());
        // The list is swapped by reference only; the view shows it once the caller notifies the
        // adapter.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CustContract2 getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after setData the same id can name a different record.
        return position;
    }

}
