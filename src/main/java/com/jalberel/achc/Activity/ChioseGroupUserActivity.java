/*
 * Lets the user pick group users, starting from a selection passed in under the "groupUserArray"
 * extra and returning the edited selection as the activity result under the same key. initial()
 * loads the type "0" and type "1" users from GroupUserTable, flags those already selected, and
 * binds each list to its own adapter. A receiver registered in onCreate holds a reference to this
 * activity, and add() and remove() change the shared selection list in place.
 */
package com.jalberel.achc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jalberel.achc.Adapter.ChioseTypeOneAdapter;
import com.jalberel.achc.Adapter.ChioseTypeZeroAdapter;
import com.jalberel.achc.Custom.ExpandableHeightListView;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ChioseGroupUserReceiver;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.db.GroupUserTable;
import com.jalberel.achc.entity.GroupUser;

import java.util.ArrayList;

public class ChioseGroupUserActivity extends BaseActivity {
    private ExpandableHeightListView groupUser_type_0 = null;
    private ExpandableHeightListView groupUser_type_1 = null;
    private Button savegroupuser = null;
    /**
     * Working selection: received from the caller, changed in place by add() and remove(), and put
     * back into the result bundle on save.
     */
    private ArrayList<GroupUser> getGroupUserArrayList = null;
    private ArrayList<GroupUser> groupUserArrayList_0 = null;
    private ArrayList<GroupUser> groupUserArrayList_1 = null;
    ChioseTypeZeroAdapter groupUserAdapter_0 = null;
    ChioseTypeOneAdapter groupUserAdapter_1 = null;
    ChioseGroupUserReceiver chioseGroupUserReceiver = null;
    /**
     * Set to true when the save check passes; nothing in this class resets it to false.
     */
    private boolean isHaveTypeOne = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chiosegroupuser);
        // The caller must supply this extra, because initial() iterates it without a null check.
        getGroupUserArrayList = getIntent().getParcelableArrayListExtra("groupUserArray");
        // findViews must run before initial(), which attaches adapters to the list views looked up
        // here.
        findViews();
        initial();
        setListeners();

        // The receiver gets a back-reference to this activity and listens for
        // ICReceiver.NAME_FILTER broadcasts until onDestroy unregisters it.
        chioseGroupUserReceiver = new ChioseGroupUserReceiver();
        chioseGroupUserReceiver.chioseGroupUserActivity = ChioseGroupUserActivity.this;
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(ICReceiver.NAME_FILTER);
        registerReceiver(chioseGroupUserReceiver, receiverFilter);
    }

    @Override
    protected void findViews() {
        super.findViews();
        groupUser_type_0 = (ExpandableHeightListView) findViewById(R.id.groupUser_type_0);
        groupUser_type_1 = (ExpandableHeightListView) findViewById(R.id.groupUser_type_1);
        savegroupuser = (Button) findViewById(R.id.savegroupuser);

        groupUser_type_0.setExpanded(true);
        groupUser_type_1.setExpanded(true);
    }

    @Override
    protected void initial() {
        super.initial();

        initToolbar();
        setToolbarTitle(getString(R.string.sendNofication));
        toolbarTitle.setGravity(Gravity.LEFT);

        setToolbarNavIcon(R.drawable.navigationbar_btn_back);

        groupUserArrayList_0 = GroupUserTable.getInstance().getGroupUserByType("0");
        groupUserArrayList_1 = GroupUserTable.getInstance().getGroupUserByType("1");

        // Sets isChiose to "1" on each loaded user whose userID is in the incoming selection;
        // unmatched users keep the value loaded from the table.
        for(int i = 0; i < getGroupUserArrayList.size(); i++){
            for(int j = 0; j < groupUserArrayList_0.size(); j++){
                if(getGroupUserArrayList.get(i).userID.equals(groupUserArrayList_0.get(j).userID)){
                    groupUserArrayList_0.get(j).isChiose = "1";
                }
            }
            for(int j = 0; j < groupUserArrayList_1.size(); j++){
                if(getGroupUserArrayList.get(i).userID.equals(groupUserArrayList_1.get(j).userID)){
                    groupUserArrayList_1.get(j).isChiose = "1";
                }
            }
        }

        groupUserAdapter_0 = new ChioseTypeZeroAdapter(ChioseGroupUserActivity.this,groupUserArrayList_0);
        groupUser_type_0.setAdapter(groupUserAdapter_0);

        groupUserAdapter_1 = new ChioseTypeOneAdapter(ChioseGroupUserActivity.this,groupUserArrayList_1);
        groupUser_type_1.setAdapter(groupUserAdapter_1);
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

        savegroupuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkGroupUserType() returns true, at least one selected user must have
                // type "1": selected types "0","0","1" stop the loop at index 2 and save, while
                // only "0" entries show the error alert. When it returns false, saving is allowed
                // whatever is selected.
                boolean checkType = GroupUserTable.getInstance().checkGroupUserType();
                if(checkType) {
                    for(int i = 0; i < getGroupUserArrayList.size(); i++){
                        if(getGroupUserArrayList.get(i).type.equals("1")) {
                            isHaveTypeOne = true;
                            break;
                        }
                    }
                }else{
                    isHaveTypeOne = true;
                }

                if(!isHaveTypeOne){
                    messageAlert(getResources().getString(R.string.error_chiose));
                }else {
                    // Hands the selection back under the same "groupUserArray" key it arrived
                    // with.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("groupUserArray", getGroupUserArrayList);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Appends the table's record for this userID to the selection; no duplicate check is made
     * here.
     */
    public void add(String userID){
        getGroupUserArrayList.add(GroupUserTable.getInstance().getGroupUserByUserID(userID));
    }

    /**
     * Removes selection entries whose userID matches.
     */
    public void remove(String userID){
        for(int i = 0; i <getGroupUserArrayList.size(); i++){
            if(getGroupUserArrayList.get(i).userID.equals(userID)){
                getGroupUserArrayList.remove(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (chioseGroupUserReceiver != null) {
                // Clears the receiver's reference to this activity before unregistering; an
                // exception from unregistering is logged instead of propagating.
                chioseGroupUserReceiver.chioseGroupUserActivity = null;
                unregisterReceiver(chioseGroupUserReceiver);
                chioseGroupUserReceiver = null;
            }
        }catch (Exception e){
            L.e(e);
        }
    }
}
