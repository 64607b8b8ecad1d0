/*
 * Shows an array of names as list rows, each an adapter_camerachiose layout with the name in its
 * title text. The count and items come straight from the array.
 */
package com.jalberel.achc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalberel.achc.R;

public class ChioseCameraAdapter extends BaseAdapter {
    private LayoutInflater myInflater = null;
    String[] names = null;

    public ChioseCameraAdapter(Context activity, String[] names) {
        this.myInflater = LayoutInflater.from(activity);
        this.names = names;
    }


    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled. The inflate call passes a null parent, so the layout is not attached to any
        // parent.
        View v = myInflater.inflate(R.layout.adapter_camerachiose, null);
        TextView title = (TextView) v.findViewById(R.id.title);

        title.setText(names[position]);
        return v;
    }
}
