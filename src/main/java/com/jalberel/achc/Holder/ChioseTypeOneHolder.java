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

/**
 * Row for a group user with a checkbox. Checking and unchecking are sent out as broadcasts that
 * carry the userID in key.
 */
public class ChioseTypeOneHolder implements RTHolder {

    Activity activity;

    public ChioseTypeOneHolder(Activity activity)
    {
        this.activity = activity;
    }

    public GroupUser groupUser = null;
    public int position = 0;

    public RelativeLayout relativeLayout = null;
    public TextView user_name  = null;
    public TextView user_mail = null;

    public CheckBox check_send = null;

    @Override
    public void reset() {
        if (groupUser != null)
        {
            user_name.setText(groupUser.nachn + groupUser.vorna);
            user_mail.setText(groupUser.email);

            // The box is set both ways, so a recycled row shows this user's isChiose and not its
            // old tick. The listener left over from an earlier reset is removed first, so it
            // sends no broadcast for the previous user.
            check_send.setOnCheckedChangeListener(null);
            check_send.setChecked(!T.isNullOrEmpty(groupUser.isChiose) && groupUser.isChiose.equals("1"));

            // The listener is set after the check state, so showing a row fires no broadcast from
            // this listener.
            check_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        // TYPE_GROUPUSER_CHIOSE means the user was checked and
                        // TYPE_GROUPUSER_CHIOSE_REMOVE means unchecked.
                        BroadCastData broadCastData = new BroadCastData();
                        broadCastData.messageType = ICReceiver.TYPE_GROUPUSER_CHIOSE;
                        broadCastData.key = groupUser.userID;

                        T.sendBroadcast(broadCastData);
                    }
                    else{
                        BroadCastData broadCastData = new BroadCastData();
                        broadCastData.messageType = ICReceiver.TYPE_GROUPUSER_CHIOSE_REMOVE;
                        broadCastData.key = groupUser.userID;

                        T.sendBroadcast(broadCastData);
                    }

                }
            });

        }

    }

    @Override
    public View inflate(LayoutInflater inflater) {
        relativeLayout = ((RelativeLayout) inflater.inflate(R.layout.adapter_chiosetypezero, null));

        user_name = (TextView) relativeLayout.findViewById(R.id.user_name);
        user_mail = (TextView) relativeLayout.findViewById(R.id.user_mail);
        check_send = (CheckBox) relativeLayout.findViewById(R.id.check_send);


        return relativeLayout;
    }

    @Override
    public void setData(Object data, int position) {
        this.groupUser = (GroupUser) data; //存入的value
        this.position = position;
    }

    @Override
    public void release() {
        activity = null;
    }
}
