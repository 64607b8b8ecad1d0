/*
 * Lists Push records in an Android list view, with a PushHolder managing each row view. getView
 * reuses rows the list hands back, taking their holder from the tag. Otherwise it inflates a fresh
 * row through a new holder, which is also appended to holders. The holder is then given the record
 * and position and reset. release must follow the last getView, since it clears the activity and
 * inflater those calls rely on.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.PushHolder;
import com.jalberel.achc.entity.Push;

import java.util.ArrayList;

//推播明細 介面卡
public class PushAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<Push> datas;
    public ArrayList<PushHolder> holders = null;
    public Activity c;
    /**
     * Overwritten on every getView, this holds only the item of the row bound most recently.
     */
    Push data = null;


    public PushAdapter(Activity activity, ArrayList<Push> datas) {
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
                for (PushHolder holder : holders) {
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
            PushHolder holder = null;
            if (item == null) {
                holder = new PushHolder(c);
                item = holder.inflate(inflater);
                holders.add(holder);

            } else {
                holder = (PushHolder) item.getTag();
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

    public void setData(ArrayList<Push> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Push getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions: position 3 always reports id 3, whatever record sits there.
        return position;
    }

}
