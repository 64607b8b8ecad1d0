/*
 * Lets the user pick a customer before starting either a normal order or a contract order. On
 * creation it registers an OrderReceiver and posts a clientList request. Parsing that request's
 * response replaces the local customer table and sends a broadcast that ends in update(). Tapping
 * either order panel opens a dialog listing customers from CustTable; the list is filtered as
 * search text changes and can be reloaded through the same request. Picking a row starts the
 * matching order screen with that customer's fields, and onDestroy detaches and unregisters the
 * receiver.
 */
package com.jalberel.achc.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jalberel.achc.Adapter.AddClientListAdapter;
import com.jalberel.achc.Api.ICApi;
import com.jalberel.achc.Custom.BroadCastData;
import com.jalberel.achc.Global.C;
import com.jalberel.achc.Global.L;
import com.jalberel.achc.Global.T;
import com.jalberel.achc.R;
import com.jalberel.achc.Receiver.ICReceiver;
import com.jalberel.achc.Receiver.OrderReceiver;
import com.jalberel.achc.db.AHDB;
import com.jalberel.achc.db.CartTable;
import com.jalberel.achc.db.CustTable;
import com.jalberel.achc.db.StatusProperty;
import com.jalberel.achc.entity.Cust;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

    private LinearLayout normal_order = null;
    private LinearLayout contract_order = null;

    /**
     * Holds a back-reference to this activity through orderActivity; the reference is set in
     * onCreate and cleared in onDestroy before unregistering.
     */
    OrderReceiver orderReceiver = null;

    /**
     * Both are replaced on every dialogClientList call, so the cancel button and row clicks always
     * close the most recently shown dialog.
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;

    /**
     * Kept in step with the adapter's data by dialog opening, search and update, so a clicked
     * position indexes the same customer the row shows.
     */
    ArrayList<Cust> clientList = null;
    AddClientListAdapter addClientListAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findViews();
        initial();
        setListeners();
        // The receiver gets this activity so that, on a TYPE_ORDER_CLIENT broadcast, it can call
        // update(); it listens on ICReceiver.NAME_FILTER only.
        orderReceiver = new OrderReceiver();
        orderReceiver.orderActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ICReceiver.NAME_FILTER);
        registerReceiver(orderReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is emptied on every resume, including first start and every return from an
        // order screen, so each new order starts with no items.
        CartTable.getInstance().deleteAll();
    }

    @Override
    protected void findViews() {
        super.findViews();
        normal_order = (LinearLayout) findViewById(R.id.normal_order);
        contract_order = (LinearLayout) findViewById(R.id.contract_order);
    }

    @Override
    protected void initial() {
        super.initial();
        initToolbar();
        setToolbarTitle(getString(R.string.main_1));
        toolbarTitle.setGravity(Gravity.LEFT);
        setToolbarNavIcon(R.drawable.navigationbar_btn_back);
        initNavigationbar(1);
        // Fetches customers at startup so the table is fresh before the user opens the picker.
        GetClientList();

    }

    @Override
    protected void setListeners() {
        super.setListeners();

        setToolbarNavListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        normal_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code 1 selects NomalOrderActivity in the row click handler.
                dialogClientList(1);

            }
        });

        contract_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any code other than 1 leads to ContractOrderActivity.
                dialogClientList(2);
            }
        });

    }

    /**
     * Builds the JSON {"ApiName":"clientList","Body":{"userID":…}} with the stored user ID and
     * posts it to ICApi.CMS_URL. Volley runs parseNetworkResponse off the main thread, where the
     * table is rewritten, then calls the response listener on the main thread.
     */
    public void GetClientList() {

        Map rootMap = new HashMap<>();

        Map bodyMap = new HashMap();
        bodyMap.put("userID", StatusProperty.getProperty(AHDB.getDbCommon(), "userID"));

        rootMap.put("Body", bodyMap);

        rootMap.put("ApiName", "clientList");


        JSONObject json = new JSONObject(rootMap);

        // Kept in requestBody because the anonymous request below reads it back in getBody when
        // Volley sends.
        requestBody = json.toString();
        L.d("Json = " + json.toString());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ICApi.CMS_URL, new response(0), new error(0)) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body or an encoding failure makes the request go without content.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Starts empty so that, if decoding fails, the success result still carries a
                // non-null string.
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    L.d("responseString = " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    CustTable custTable = CustTable.getInstance();

                    // Only returnCode "00" replaces the table; any other code leaves existing rows
                    // and sends no broadcast, though the listener still sees success.
                    if (jsonObject.getString("returnCode").equals("00")) {

                        // The old rows are deleted first, so if a later customer lacks one of
                        // these keys, getString throws, only the rows saved so far remain and the
                        // broadcast is skipped.
                        custTable.deleteAll();
                        JSONArray custList = jsonObject.getJSONArray("custList");
                        for (int i = 0; i < custList.length(); i++) {
                            JSONObject cJson = custList.getJSONObject(i);
                            Cust cust = new Cust();
                            cust.custID = cJson.getString("custID");
                            cust.kunnr = cJson.getString("kunnr");
                            cust.name1 = cJson.getString("name1");
                            cust.name2 = cJson.getString("name2");
                            cust.city1 = cJson.getString("city1");
                            cust.stceg = cJson.getString("stceg");
                            cust.street = cJson.getString("street");
                            cust.telNumber = cJson.getString("telNumber");
                            cust.telExtens = cJson.getString("telExtens");
                            cust.faxNumber = cJson.getString("faxNumber");
                            cust.faxExtens = cJson.getString("faxExtens");
                            cust.loevm = cJson.getString("loevm");
                            cust.lzone = cJson.getString("lzone");
                            cust.bzirk = cJson.getString("bzirk");
                            cust.bukrs = cJson.getString("bukrs");
                            cust.vkorg = cJson.getString("vkorg");
                            custTable.save(cust);
                        }
                        // TYPE_ORDER_CLIENT is what tells the registered OrderReceiver that the
                        // customer table was refreshed; it then calls update() on this activity.
                        BroadCastData data = new BroadCastData();
                        data.messageType = ICReceiver.TYPE_ORDER_CLIENT;
                        T.sendBroadcast(data);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // Success is returned even after JSON errors, so the error listener only fires for
                // failures Volley raises itself, such as timeouts after the C.HTTPRETRY retries.
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Each attempt waits C.HTTPTIMEOUT; failed attempts are retried C.HTTPRETRY times with
        // Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                C.HTTPTIMEOUT,
                C.HTTPRETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);

    }

    class response implements Response.Listener<String> {

        private int stopkey = 0;

        public response(int key) {
            this.stopkey = key;
        }

        @Override
        public void onResponse(String response) {
            L.d(" response =" + response);
            // Runs after parsing, so the loading view opened by refresh closes whether or not the
            // table changed.
            closeLoading();
        }
    }

    class error implements Response.ErrorListener {
        private int stopkey = 0;

        public error(int key) {
            this.stopkey = key;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The loading view opened by refresh is closed and the alert is shown.
            closeLoading();
            messageAlert(getResources().getString(R.string.error_message));
        }
    }

    /**
     * Builds a fresh picker dialog each time it is called; order is 1 for a normal order and 2 for
     * a contract order.
     */
    private void dialogClientList(final int order) {
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_client, null);
        ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel);
        ImageButton refresh = (ImageButton) view.findViewById(R.id.refresh);
        final EditText search_bar = (EditText) view.findViewById(R.id.search_bar);
        ListView clientlistView = (ListView) view.findViewById(R.id.clientlistView);
        // Shows whatever the last successful refresh saved, even while a newer request is still
        // pending.
        clientList = CustTable.getInstance().getAllCust();
        addClientListAdapter = new AddClientListAdapter(this, clientList);
        clientlistView.setAdapter(addClientListAdapter);
        addClientListAdapter.setData(clientList);
        addClientListAdapter.notifyDataSetChanged();


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoading("");
                // The rows come back through update() once the response has been saved and the
                // broadcast arrives.
                clientList.clear();
                GetClientList();
            }
        });

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke queries CustTable with the whole current text, so deleting
                // characters widens the results again.
                clientList = CustTable.getInstance().getSearchCust(search_bar.getText().toString());
                addClientListAdapter.setData(clientList);
                addClientListAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clientlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                if (order == 1) {
                    intent = new Intent(activity, NomalOrderActivity.class);
                } else {
                    intent = new Intent(activity, ContractOrderActivity.class);
                }
                Bundle bundle = new Bundle();
                // The selected customer's fields are passed as extras; note that pKkber carries
                // bukrs.
                bundle.putString("name", clientList.get(position).name1);
                bundle.putString("pKunnr", clientList.get(position).kunnr);
                bundle.putString("pKkber", clientList.get(position).bukrs);
                bundle.putString("vkorg", clientList.get(position).vkorg);
                bundle.putString("bzirk", clientList.get(position).bzirk);
                intent.putExtras(bundle);
                startActivity(intent);
                // The picker closes after the order screen is started, so returning lands on the
                // two order panels.
                dialog.cancel();
            }
        });


        builder.setView(view);
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Called through OrderReceiver after a broadcast; the list is refreshed only once
     * dialogClientList has run, because addClientListAdapter is null until then.
     */
    public void update() {
        // Runs whether or not the dialog exists, so a loading view is always closed on each
        // customer broadcast.
        closeLoading();
        clientList = CustTable.getInstance().getAllCust();
        if (addClientListAdapter == null) return;
        addClientListAdapter.setData(clientList);
        addClientListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it so destruction continues.
        try {
            if (orderReceiver != null) {
                // The back-reference is cleared first so a late delivery cannot call update() on a
                // destroyed activity.
                orderReceiver.orderActivity = null;
                unregisterReceiver(orderReceiver);
                orderReceiver = null;
            }
        } catch (Exception e) {
            L.e(e);
        }
    }
}
