/*
 * Shows OrderList search results in an Android list view, one OrderSearchHolder per row view.
 * getView is the only path that creates holders: it either inflates a row through a new holder and
 * records it, or recovers the holder from a reused row's tag. It then pushes the item at that
 * position into the holder. setData swaps the result list, and release tears down every recorded
 * holder.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.OrderSearchHolder;
import com.jalberel.achc.entity.OrderList;

import java.util.ArrayList;

//訂單搜尋 介面卡
public class OrderSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<OrderList> datas;
    public ArrayList<OrderSearchHolder> holders = null;
    public Activity c;
    OrderList data = null;


    public OrderSearchAdapter(Activity activity, ArrayList<OrderList> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new ArrayList<>(datas.size());
    }

    public void release() {

        try {
            c = null;
            inflater = null;

            if (holders != null && holders.size() > 0) {
                for (OrderSearchHolder holder : holders) {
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
            OrderSearchHolder holder = null;
            if (item == null) {
                holder = new OrderSearchHolder(c);
                item = holder.inflate(inflater);
                holders.add(holder);

            } else {
                holder = (OrderSearchHolder) item.getTag();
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

    public void setData(ArrayList<OrderList> datas) {
        L.d("set data size " + datas.size());
        // Passing an empty list makes getCount return 0, so the list asks for no rows; a null list
        // fails at datas.size() above.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public OrderList getItem(int position) {
        // position comes from the list view and stays below getCount, that is, within datas as
        // last set.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
