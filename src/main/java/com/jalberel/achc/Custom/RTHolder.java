/*
 * List row holder; implementations fill the views from inflate with the item from setData.
 */
package com.jalberel.achc.Custom;

import android.view.LayoutInflater;
import android.view.View;

public interface RTHolder {
    void reset();

    View inflate(LayoutInflater inflater);

    void setData(Object data, int position);

    void release();

}
