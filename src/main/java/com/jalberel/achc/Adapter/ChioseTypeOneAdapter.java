/*
 * Presents GroupUser entries as list rows, with a ChioseTypeOneHolder building and filling each
 * row view. On each getView call the holder receives the item and its position, and reset is then
 * called on it. holders collects every holder created so that release() can release all of them
 * once the owning screen is finished.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.ChioseTypeOneHolder;
import com.jalberel.achc.entity.GroupUser;

import java.util.ArrayList;

/**
 * Adapter for GroupUser rows through ChioseTypeOneHolder; a recycled row keeps its holder.
 */
public class ChioseTypeOneAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public ArrayList<GroupUser> datas = null;
    public ArrayList<ChioseTypeOneHolder> holders = null;

    GroupUser data = null;
    public Activity c = null;

    /**
     * A null datas throws at size() here. The size only reserves capacity, and holders begins with
     * no entries.
     */
    public ChioseTypeOneAdapter(Activity activity, ArrayList<GroupUser> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new ArrayList<ChioseTypeOneHolder>(datas.size());
    }

    /**
     * Drops the context and inflater, then releases stored holders in list order. An exception
     * from any holder stops the loop, leaving later holders unreleased, and is passed to L.e.
     */
    public void release() {
        try {
            c = null;
            inflater = null;

            if (holders != null && holders.size() > 0) {
                for (ChioseTypeOneHolder h : holders) {
                    h.release();
                }
            }
        } catch (RuntimeException e) {
            L.e(e);
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public GroupUser getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id equals its position, so it is not tied to a particular GroupUser.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ChioseTypeOneHolder holder = null;
            if (convertView == null) {
                holder = new ChioseTypeOneHolder(c);
                convertView = holder.inflate(inflater);
                // Only a newly inflated row adds a holder; a recycled row reuses the one in its tag.
                holders.add(holder);
            } else {
                holder = (ChioseTypeOneHolder) convertView.getTag();
            }
            // The holder gets its data before reset, whether the row is new or recycled. A
            // position at or past datas.size() throws IndexOutOfBoundsException, which the catch
            // passes to L.e, and the view is returned unbound.
            data = getItem(position);
            holder.setData(data, position);
            holder.reset();
            convertView.setTag(holder);
            return convertView;
        } catch (Exception e) {
            L.e(e);
        }
        return convertView;
    }

    /**
     * Only replaces the list reference and sends no change notification. A null list throws
     * NullPointerException at size().
     */
    public void setData(ArrayList<GroupUser> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
    }

}
