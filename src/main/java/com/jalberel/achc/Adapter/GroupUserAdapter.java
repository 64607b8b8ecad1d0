/*
 * Binds a list of GroupUser records to an Android list view through GroupUserHolder objects. Row
 * views are created once and then reused. The holder travels in the view's tag, and each getView
 * call rebinds it to the record at the requested position before the view is returned. holders
 * collects every created holder so release can reach them all when the screen is done.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.GroupUserHolder;
import com.jalberel.achc.entity.GroupUser;

import java.util.ArrayList;

//user明細 介面卡
public class GroupUserAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<GroupUser> datas;
    public ArrayList<GroupUserHolder> holders = null;
    public Activity c;
    GroupUser data = null;


    public GroupUserAdapter(Activity activity, ArrayList<GroupUser> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new ArrayList<>(datas.size());
    }

    public void release() {

        try {
            c = null;
            // Clearing the activity and inflater means this adapter cannot create rows afterwards,
            // so release belongs at teardown.
            inflater = null;

            if (holders != null && holders.size() > 0) {
                // holders is not cleared here, so a second call releases the same holders again.
                for (GroupUserHolder holder : holders) {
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
            GroupUserHolder holder = null;
            if (item == null) {
                holder = new GroupUserHolder(c);
                item = holder.inflate(inflater);
                holders.add(holder);

            } else {
                holder = (GroupUserHolder) item.getTag();
            }
            data = getItem(position);
            holder.setData(data, position);
            holder.reset();
            // The tag is set again even for recycled rows, which keeps the holder findable on the
            // next reuse.
            item.setTag(holder);


        } catch (Exception e) {
            L.e(e);
        }


        return item;
    }

    public void setData(ArrayList<GroupUser> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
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
        return position;
    }

}
