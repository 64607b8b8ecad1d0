/*
 * Binds a group user to a list row with a remove button that asks, by broadcast, for that row to
 * be removed. inflate builds the row from adapter_groupuser, and setData stores the user and
 * position. reset writes the name and email and attaches the click listener. Nothing is bound
 * while the stored user is null, and reset needs the views from inflate.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.entity.GroupUser;

public class GroupUserHolder implements RTHolder {
    public GroupUser groupUser = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView groupuser_name = null;
    public TextView groupuser_email = null;
    public ImageButton remove = null;
    Activity c;

    public GroupUserHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (groupUser != null) {
            // nachn and vorna are concatenated with no separator between them.
            groupuser_name.setText(groupUser.nachn + groupUser.vorna);
            groupuser_email.setText(groupUser.email);
            // The remove click sends TYPE_GROUPUSER_REMOVE with the row position as the key, not
            // the user ID.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is read when the button is clicked, not when the listener was made,
                    // so the broadcast carries the index from the latest setData call.
                    BroadCastData data = new BroadCastData();
                    data.messageType = ICReceiver.TYPE_GROUPUSER_REMOVE;
                    data.key = String.valueOf(position);
                    T.sendBroadcast(data);
                }
            });
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_groupuser, null);
        groupuser_name = (TextView) relativeLayout.findViewById(R.id.groupuser_name);
        groupuser_email = (TextView) relativeLayout.findViewById(R.id.groupuser_email);
        remove = (ImageButton) relativeLayout.findViewById(R.id.remove);

        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        groupUser = (GroupUser) data;
        position = p;
    }

    @Override
    public void release() {
        // Only the activity reference is cleared; the click listener stays on the button.
        c = null;
    }

}
