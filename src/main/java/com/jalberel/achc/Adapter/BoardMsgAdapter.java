/*
 * Fills list rows with BoardMsg entries, each row handled by a BoardMsgHolder. On a fresh row
 * getView creates the holder and inflates its view, and on a recycled row it reads the holder from
 * the view tag. It then binds item and position and resets the holder. Holders are gathered in
 * holders so release() can release every one.
 */
package com.jalberel.achc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberel.achc.Global.L;
import com.jalberel.achc.Holder.BoardMsgHolder;
import com.jalberel.achc.entity.BoardMsg;

import java.util.ArrayList;

public class BoardMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public ArrayList<BoardMsg> datas = null;
    public ArrayList<BoardMsgHolder> holders = null;

    BoardMsg data = null;
    public Activity c = null;

    /**
     * Reading datas.size() requires a non-null list. The value is only an initial capacity, and
     * holders begins empty.
     */
    public BoardMsgAdapter(Activity activity, ArrayList<BoardMsg> datas) {
        this.datas = datas;
        this.c = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new ArrayList<BoardMsgHolder>(datas.size());
    }

    /**
     * The context and inflater are dropped first. Any exception from a holder's release halts the
     * loop and is sent to L.e.
     */
    public void release() {
        try {
            c = null;
            inflater = null;

            if (holders != null && holders.size() > 0) {
                for (BoardMsgHolder h : holders) {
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
    public BoardMsg getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            BoardMsgHolder holder = null;
            if (convertView == null) {
                holder = new BoardMsgHolder(c);
                convertView = holder.inflate(inflater);
                holders.add(holder);
            } else {
                holder = (BoardMsgHolder) convertView.getTag();
            }
            // setData comes before reset on every call. A position at or past the list size throws
            // IndexOutOfBoundsException, and the view is then returned without new data.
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

    public void setData(ArrayList<BoardMsg> datas) {
        L.d("set data size " + datas.size());
        this.datas = datas;
    }

}
