/*
 * Lists push messages held in PushTable. When pushList is still null, onResume shows a loading
 * indicator and posts loadDBToSetData one second later; otherwise it goes straight to callApi. The
 * runnable loads the table into pushList, gives PushAdapter a copy and then calls callApi. callApi
 * acts only when T.isNetworkOK returns false: it closes loading and, if pushList is null or empty,
 * swaps the list for the noMessageData view.
 */
package com.jalberel.achc.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberel.achc.Adapter.PushAdapter;
import com.jalberel.achc.Global.D;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.db.PushTable;
import com.jalberel.achc.entity.Push;

import java.util.ArrayList;

public class PushActivity extends BaseActivity {

    /**
     * Starts on emptyData and receives a copy of pushList each time setData runs.
     */
    PushAdapter pushAdapter = null;
    public ArrayList<Push> emptyData = new ArrayList<Push>(0);
    public TextView noMessageData = null;
    public ListView listView = null;
    public ItemClickListener click = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        findViews();
        initial();
        setListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();

        listView = findViewById(R.id.pushlist);
        noMessageData = (TextView) findViewById(R.id.noMessageData);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.menu3));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);

        pushAdapter = new PushAdapter(PushActivity.this, emptyData);
        listView.setAdapter(pushAdapter);
        click = new ItemClickListener();
        listView.setOnItemClickListener(click);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        setToolbarNavListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Registered in initial; its handler body is empty, so tapping a row has no effect.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> viewList, View view, int i, long l) {
        }
    }

    /**
     * Runs on the handler after a one-second delay. Loading is closed here when pushList ended up
     * non-null, and by loadTable when the table failed to load.
     */
    public Runnable loadDBToSetData = new Runnable() {

        @Override
        public void run() {
            // An exception in any step is logged and skips the steps after it.
            try {
                loadTable();
                setData();

                callApi();

            } catch (Exception e) {
                L.e(e);
            } finally {
                if (pushList != null) {
                    closeLoading();
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When pushList is already non-null, the delayed reload is skipped and only callApi
            // runs.
            if (pushList != null) {
                callApi();
            } else {
                openLoading("");
                handler.postDelayed(loadDBToSetData, 1000);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public void callApi() {
        // When T.isNetworkOK(D.c) returns true this method does nothing.
        if (!T.isNetworkOK(D.c)) {
            if (pushList != null && pushList.size() != 0) {
                closeLoading();
            } else {
                closeLoading();
                noMessageData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public void loadTable() {
        try {
            // On failure pushList keeps its previous value, and loading is closed here.
            pushTable = PushTable.getInstance();
            pushList = pushTable.getAllPush();
        } catch (Exception e) {
            L.e(e);
            closeLoading();
        }
    }

    public void setData() {
        try {
            if (pushList != null) {
                // ArrayList.clone gives the adapter a shallow copy, so adding or removing items in
                // pushList does not reach the adapter until setData runs again.
                ArrayList<Push> listTemp = (ArrayList<Push>) pushList.clone();
                pushAdapter.setData(listTemp);
                pushAdapter.notifyDataSetChanged();
                // An empty list hides the ListView; showing noMessageData is left to callApi.
                if (pushList.size() == 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                L.d("no data ");
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops the adapter reference when the activity is destroyed.
            if (pushAdapter != null) {
                pushAdapter = null;
            }
        } catch (Exception e) {
            L.e(e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
