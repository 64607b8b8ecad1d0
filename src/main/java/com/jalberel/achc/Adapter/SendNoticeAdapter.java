/*
 * Fills an Android list view with Cart items, one SendNoticeHolder per row view. getView either
 * inflates a new row through a fresh holder or takes the holder from a recycled row's tag. It then
 * binds the Cart at that position and resets the holder before tagging the view again. release
 * nulls the activity and inflater and calls release on every holder collected along the way, so it
 * belongs at the end of the list's life.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.SendNoticeHolder;
import com.jalberel.achc.entity.Cart;

import java.util.ArrayList;

//broadcastgroup明細 介面卡
public class SendNoticeAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<Cart> datas;
    public ArrayList<SendNoticeHolder> holders = null;
    public Activity c;
    Cart data = null;


    public SendNoticeAdapter(Activity activity, ArrayList<Cart> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // holders grows by one for each inflated row; recycled rows reuse theirs.
        holders = new ArrayList<>(datas.size());
    }

    public void release() {

        try {
            c = null;
            inflater = null;

            // The size check lets an adapter that never drew a row skip the loop.
            if (holders != null && holders.size() > 0) {
                for (SendNoticeHolder holder : holders) {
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
            SendNoticeHolder holder = null;

            if (item == null) {
                holder = new SendNoticeHolder(c);
                item = holder.inflate(inflater);
                // Each inflated row's holder is kept so release() can reach it; a recycled row
                // reuses the holder in its tag.
                holders.add(holder);
            } else {
                holder = (SendNoticeHolder) item.getTag();
            }

            // getItem reads datas directly, so after setData the next bind at, say, position 2
            // shows the new list's third Cart.
            data = getItem(position);
            holder.setData(data, position);
            holder.reset();
            item.setTag(holder);


        } catch (Exception e) {
            L.e(e);
        }


        return item;
    }

    public void setData(ArrayList<Cart> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // getCount follows whatever list setData last stored; with an empty list, no getView calls
        // happen.
        return datas.size();
    }

    @Override
    public Cart getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
