/*
 * Binds one group user to a list row with a selection checkbox and reports changes to that
 * selection as broadcasts. inflate builds the row from adapter_chiosetypezero and keeps its three
 * views. setData stores the user and position. reset then writes the name, email and checked state
 * and attaches the listener. reset needs inflate to have run first, and it does nothing while the
 * stored user is null.
 */
package com.jalberel.achc.Holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Custom.RTHolder;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.entity.GroupUser;

public class ChioseTypeZeroHolder implements RTHolder {
    public GroupUser groupUser = null;
    public int position = 0;
    public RelativeLayout relativeLayout = null;
    public TextView user_name = null;
    public TextView user_mail = null;
    public CheckBox check_send = null;
    Activity c;

    public ChioseTypeZeroHolder(Activity context) {
        c = context;
    }

    @Override
    public void reset() {
        if (groupUser != null) {
            // nachn and vorna are joined with no separator, so "Li" and "Wei" show as "LiWei".
            user_name.setText(groupUser.nachn + groupUser.vorna);
            user_mail.setText(groupUser.email);
            // The null-or-empty check comes first, so a missing flag unchecks the box instead of
            // throwing. The listener of an earlier binding is removed first, so a recycled row
            // sends no broadcast for its previous user.
            check_send.setOnCheckedChangeListener(null);
            check_send.setChecked(!T.isNullOrEmpty(groupUser.isChiose) && groupUser.isChiose.equals("1"));

            // The listener is attached only after setChecked, so the state restored from isChiose
            // sends no broadcast; only later changes to the box do. It reads the groupUser field
            // when it fires, so it reports whichever user setData stored last.
            check_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // TYPE_GROUPUSER_CHIOSE means the user was selected and
                    // TYPE_GROUPUSER_CHIOSE_REMOVE deselected. Both carry the userID as the key.
                    if(b){
                        BroadCastData data = new BroadCastData();
                        data.messageType = ICReceiver.TYPE_GROUPUSER_CHIOSE;
                        data.key = groupUser.userID;
                        T.sendBroadcast(data);
                    }else{
                        BroadCastData data = new BroadCastData();
                        data.messageType = ICReceiver.TYPE_GROUPUSER_CHIOSE_REMOVE;
                        data.key = groupUser.userID;
                        T.sendBroadcast(data);
                    }
                }
            });
        }
    }

    @Override
    public View inflate(LayoutInflater l) {
        relativeLayout = (RelativeLayout) l.inflate(R.layout.adapter_chiosetypezero, null);
        user_name = (TextView) relativeLayout.findViewById(R.id.user_name);
        user_mail = (TextView) relativeLayout.findViewById(R.id.user_mail);
        check_send = (CheckBox) relativeLayout.findViewById(R.id.check_send);
        return relativeLayout;
    }

    @Override
    public void setData(Object data, int p) {
        // The cast assumes the adapter passes GroupUser items; any other type throws
        // ClassCastException here.
        groupUser = (GroupUser) data;
        position = p;
    }

    @Override
    public void release() {
        // Only the activity reference is cleared; the views, the user and the listener stay set.
        c = null;
    }

}
