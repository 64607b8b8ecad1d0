/*
 * Edits the notice recipients of the cart line whose orderSeq arrives as an extra. initial loads
 * that line and rebuilds the recipient list from its comma-separated groupusermail. The choose
 * button hands the current list to ChioseGroupUserActivity and replaces it with the list that
 * comes back. The save button joins the e-mails back into groupusermail, sets isSendNotice to "1",
 * saves the line, broadcasts TYPE_MAKEORDER and closes the page. Removals and new choices exist
 * only in memory until saved.
 */
package com.jalberel.achc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalberel.achc.Adapter.GroupUserAdapter;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.Receiver.SendNoticeReceiver;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.GroupUserTable;
import com.jalberel.achc.entity.Cart;
import com.jalberel.achc.entity.GroupUser;

import java.util.ArrayList;

/**
 * 一張訂單的通知對象：選擇、移除、儲存到 Cart.groupusermail
 */
public class SendNoticeEditActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; results for any other code are ignored.
     */
    private static final int REQUEST_CHIOSE = 1;

    private ListView groupuser_list = null;
    private Button chiose_groupuser = null;
    private Button savegroupuser = null;

    private String orderSeq = null;
    private Cart cart = null;
    private ArrayList<GroupUser> groupUserArrayList = new ArrayList<>();
    GroupUserAdapter groupUserAdapter = null;

    SendNoticeReceiver sendNoticeReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendnoticeedit);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderSeq = extras.getString("orderSeq");
        }
        findViews();
        initial();
        setListeners();
        sendNoticeReceiver = new SendNoticeReceiver();
        sendNoticeReceiver.sendNoticeEditActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ICReceiver.NAME_FILTER);
        registerReceiver(sendNoticeReceiver, intentFilter);
    }

    @Override
    protected void findViews() {
        super.findViews();
        groupuser_list = (ListView) findViewById(R.id.groupuser_list);
        chiose_groupuser = (Button) findViewById(R.id.chiose_groupuser);
        savegroupuser = (Button) findViewById(R.id.savegroupuser);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.sendNofication));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        // 再次開啟時，以已存的 e-mail 對回通知對象
        cart = CartTable.getInstance().getCartByOrderSeq(orderSeq);
        // Each stored e-mail takes the first group user with the same address, in stored order.
        // Addresses not found in GroupUserTable are dropped, so "a,b" with only b known yields a
        // list of one.
        if (cart != null && !T.isNullOrEmpty(cart.groupusermail)) {
            ArrayList<GroupUser> allGroupUser = GroupUserTable.getInstance().getAllGroupUser();
            for (String mail : cart.groupusermail.split(",")) {
                for (GroupUser groupUser : allGroupUser) {
                    if (mail.equals(groupUser.email)) {
                        groupUserArrayList.add(groupUser);
                        break;
                    }
                }
            }
        }

        groupUserAdapter = new GroupUserAdapter(SendNoticeEditActivity.this, groupUserArrayList);
        groupuser_list.setAdapter(groupUserAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chiose_groupuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChioseGroupUserActivity.class);
                // The current selection goes out under the same key the result comes back on.
                intent.putParcelableArrayListExtra("groupUserArray", groupUserArrayList);
                startActivityForResult(intent, REQUEST_CHIOSE);
            }
        });

        savegroupuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no cart line was found for orderSeq, the page closes without saving.
                if (cart == null) {
                    finish();
                    return;
                }
                // At least one recipient is required; after the alert the page stays open.
                if (groupUserArrayList.size() == 0) {
                    messageAlert(getResources().getString(R.string.error_chiose));
                    return;
                }
                // Joined without a trailing comma: users a and b give "a,b", the same form that
                // initial splits.
                StringBuilder mails = new StringBuilder();
                for (GroupUser groupUser : groupUserArrayList) {
                    if (mails.length() > 0) {
                        mails.append(",");
                    }
                    mails.append(groupUser.email);
                }
                cart.groupusermail = mails.toString();
                cart.isSendNotice = "1";
                CartTable.getInstance().save(cart);
                BroadCastData data = new BroadCastData();
                data.messageType = ICReceiver.TYPE_MAKEORDER;
                T.sendBroadcast(data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHIOSE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<GroupUser> chiose = data.getParcelableArrayListExtra("groupUserArray");
            if (chiose != null) {
                // The returned list replaces the selection outright instead of merging with it,
                // and setData points the adapter at the new object.
                groupUserArrayList = chiose;
                setData();
            }
        }
    }

    /**
     * 移除第 position 個通知對象
     */
    public void remove(int position) {
        // Only the list changes here. The adapter is not refreshed, so the caller must call
        // setData, and nothing is stored until the save button.
        groupUserArrayList.remove(position);
    }

    public void setData() {
        groupUserAdapter.setData(groupUserArrayList);
        groupUserAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (sendNoticeReceiver != null) {
                sendNoticeReceiver.sendNoticeEditActivity = null;
                unregisterReceiver(sendNoticeReceiver);
                sendNoticeReceiver = null;
            }
        } catch (Exception e) {
            L.e(e);
        }
    }
}
